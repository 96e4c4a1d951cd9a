/*
 * Declares the channels of a combined heat and power unit and typed accessors for them. Each enum
 * constant pairs a channel id with a Doc giving its value type, unit and access mode. Each default
 * method looks up its channel through channel() from the inherited contract, and the value getters
 * then read that channel's current value. Implementations must register every id here so these
 * lookups find a channel.
 */
package io.vellarel.edge.chp.wolf.api;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.chp.device.api.ChpBasic;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.IntegerReadChannel;
import io.vellarel.edge.common.channel.IntegerWriteChannel;
import io.vellarel.edge.common.channel.StringReadChannel;
import io.vellarel.edge.common.channel.value.Value;

public interface ChpWolfChannel extends ChpBasic {
    /**
     * Most constant names begin with the holding register number they map to, such as HR6358 or
     * HR32, followed by the meaning of that register.
     */
    public enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
        /**
         * The three setpoints are the only READ_WRITE channels. Every other constant is READ_ONLY.
         */
        HR6358_POWER_SETPOINT(Doc.of(VellarelType.INTEGER)
                .unit(Unit.KILOWATT)
                .accessMode(AccessMode.READ_WRITE)),
        HR6359_EINSPEISEMANAGEMENT_SETPOINT(Doc.of(VellarelType.INTEGER)
                .accessMode(AccessMode.READ_WRITE)),
        HR6360_RESERVE_SETPOINT(Doc.of(VellarelType.INTEGER)
                .accessMode(AccessMode.READ_WRITE)),
        /**
         * HR2_STATUS_BITS1 and HR11_STATUS_BITS2 are raw bit fields, so they use Unit.NONE and
         * carry no scaling.
         */
        HR2_STATUS_BITS1(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_ONLY)),
        HR11_STATUS_BITS2(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_ONLY)),
        /**
         * WARNING_MESSAGE is the only STRING channel, and its name carries no register number.
         */
        WARNING_MESSAGE(Doc.of(VellarelType.STRING)
                .accessMode(AccessMode.READ_ONLY)),
        /**
         * The tank temperatures are in tenths of a degree, so a raw value of 655 means 65.5 °C.
         */
        HR32_BUFFERTANK_TEMP_UPPER(Doc.of(VellarelType.INTEGER)
                .unit(Unit.DEZIDEGREE_CELSIUS)
                .accessMode(AccessMode.READ_ONLY)),
        HR33_BUFFERTANK_TEMP_MIDDLE(Doc.of(VellarelType.INTEGER)
                .unit(Unit.DEZIDEGREE_CELSIUS)
                .accessMode(AccessMode.READ_ONLY)),
        HR34_BUFFERTANK_TEMP_LOWER(Doc.of(VellarelType.INTEGER)
                .unit(Unit.DEZIDEGREE_CELSIUS)
                .accessMode(AccessMode.READ_ONLY)),
        HR314_RPM(Doc.of(VellarelType.INTEGER)
                .unit(Unit.ROTATION_PER_MINUTE)
                .accessMode(AccessMode.READ_ONLY)),
        HR3588_RUNTIME(Doc.of(VellarelType.INTEGER)
                .unit(Unit.HOUR)
                .accessMode(AccessMode.READ_ONLY)),
        HR3590_ENGINE_STARTS(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_ONLY)),
        HR3596_ELECTRICAL_WORK(Doc.of(VellarelType.INTEGER)
                .unit(Unit.KILOWATT_HOURS)
                .accessMode(AccessMode.READ_ONLY));

        /**
         * Holds the type, unit and access mode that the channel framework reads through doc().
         */
        private final Doc doc;

        private ChannelId(Doc doc) {
            this.doc = doc;
        }

        public Doc doc() {
            return this.doc;
        }
    }

    /**
     * Setpoint accessors return write channels and have no matching value getter. The declared
     * channel type must stay in step with the Doc type, so INTEGER pairs with an Integer channel.
     */
    public default IntegerWriteChannel setPowerSetpointChannel() {
        return this.channel(ChannelId.HR6358_POWER_SETPOINT);
    }

    public default IntegerWriteChannel setEinspeisemanagementSetpointChannel() {
        return this.channel(ChannelId.HR6359_EINSPEISEMANAGEMENT_SETPOINT);
    }

    public default IntegerWriteChannel setReserveSetpointChannel() {
        return this.channel(ChannelId.HR6360_RESERVE_SETPOINT);
    }

    /**
     * The 40003 in this name and the HR2 in the id differ by 40001. The same offset links 40012 to
     * HR11.
     */
    public default IntegerReadChannel getStatusBits40003Channel() {
        return this.channel(ChannelId.HR2_STATUS_BITS1);
    }

    /**
     * Value getters return the channel's current Value wrapper rather than a plain int, so callers
     * must handle a value that is not yet defined.
     */
    public default Value<Integer> getStatusBits40003() {
        return this.getStatusBits40003Channel().value();
    }

    public default IntegerReadChannel getStatusBits40012Channel() {
        return this.channel(ChannelId.HR11_STATUS_BITS2);
    }

    public default Value<Integer> getStatusBits40012() {
        return this.getStatusBits40012Channel().value();
    }

    /**
     * Returns a StringReadChannel because WARNING_MESSAGE is the only channel declared as STRING.
     */
    public default StringReadChannel getWarningMessageChannel() {
        return this.channel(ChannelId.WARNING_MESSAGE);
    }

    public default Value<String> getWarningMessage() {
        return this.getWarningMessageChannel().value();
    }

    public default IntegerReadChannel getBufferTankTempUpperChannel() {
        return this.channel(ChannelId.HR32_BUFFERTANK_TEMP_UPPER);
    }

    public default Value<Integer> getBufferTankTempUpper() {
        return this.getBufferTankTempUpperChannel().value();
    }

    public default IntegerReadChannel getBufferTankTempMiddleChannel() {
        return this.channel(ChannelId.HR33_BUFFERTANK_TEMP_MIDDLE);
    }

    public default Value<Integer> getBufferTankTempMiddle() {
        return this.getBufferTankTempMiddleChannel().value();
    }

    public default IntegerReadChannel getBufferTankTempLowerChannel() {
        return this.channel(ChannelId.HR34_BUFFERTANK_TEMP_LOWER);
    }

    public default Value<Integer> getBufferTankTempLower() {
        return this.getBufferTankTempLowerChannel().value();
    }

    public default IntegerReadChannel getRpmChannel() {
        return this.channel(ChannelId.HR314_RPM);
    }

    public default Value<Integer> getRpm() {
        return this.getRpmChannel().value();
    }

    public default IntegerReadChannel getRuntimeChannel() {
        return this.channel(ChannelId.HR3588_RUNTIME);
    }

    public default Value<Integer> getRuntime() {
        return this.getRuntimeChannel().value();
    }

    /**
     * Engine starts is a plain count, which is why it uses Unit.NONE.
     */
    public default IntegerReadChannel getEngineStartsChannel() {
        return this.channel(ChannelId.HR3590_ENGINE_STARTS);
    }

    public default Value<Integer> getEngineStarts() {
        return this.getEngineStartsChannel().value();
    }

    /**
     * Electrical work is an INTEGER in kilowatt hours, so the getter yields whole kilowatt hours.
     */
    public default IntegerReadChannel getElectricalWorkChannel() {
        return this.channel(ChannelId.HR3596_ELECTRICAL_WORK);
    }

    public default Value<Integer> getElectricalWork() {
        return this.getElectricalWorkChannel().value();
    }
}
