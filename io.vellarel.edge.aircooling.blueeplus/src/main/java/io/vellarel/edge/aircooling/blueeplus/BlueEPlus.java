/*
 * Declares the channels of a Modbus-connected cooling unit, plus typed shortcuts for its one
 * writable channel. Each ChannelId constant carries a Doc that fixes its type, unit and access
 * mode. Implementations pass BlueEPlus.ChannelId.values() to their base class, as
 * DummyBlueeplusImpl does, so there is one channel per constant. The default methods below look
 * the setpoint channel up by its ID and read or write through it. Status channels hold
 * StatusValues options rather than plain integers, so their raw codes map to named states.
 */
package io.vellarel.edge.aircooling.blueeplus;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.bridge.modbus.api.ModbusComponent;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.IntegerWriteChannel;
import io.vellarel.edge.common.channel.value.Value;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * Extending both VellarelComponent and ModbusComponent means an implementation must also provide
 * retryModbusCommunication, as the dummy's empty override shows.
 */
public interface BlueEPlus extends VellarelComponent, ModbusComponent {
    /**
     * Each constant's Doc is built once, when the enum is initialised, and doc() returns that same
     * object every time. Adding a constant adds a channel to every implementation that registers
     * BlueEPlus.ChannelId.values().
     */
    public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {

        /**
         * Each temperature group has set points and a hysteresis, all integer channels in degrees
         * Celsius, and ends with a category channel that declares no unit.
         */
        INTERNAL_TEMPERATURE_SET_PT_HIGH_FAULT(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        INTERNAL_TEMPERATURE_SET_PT_HIGH_WARNING(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        INTERNAL_TEMPERATURE_SET_PT_LOW_WARNING(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        INTERNAL_TEMPERATURE_SET_PT_LOW_FAULT(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        INTERNAL_TEMPERATURE_HYSTERESIS(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        INTERNAL_TEMPERATURE_CATEGORY(Doc.of(VellarelType.INTEGER)),

        AMBIENT_TEMPERATURE_SET_PT_HIGH_ALARM(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        AMBIENT_TEMPERATURE_SET_PT_HIGH_WARNING(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        AMBIENT_TEMPERATURE_SET_PT_LOW_WARNING(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        AMBIENT_TEMPERATURE_SET_PT_LOW_ALARM(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        AMBIENT_TEMPERATURE_HYSTERESIS(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        AMBIENT_TEMPERATURE_CATEGORY(Doc.of(VellarelType.INTEGER)),

        EXTERNAL_TEMPERATURE_SENSOR_SET_PT_HIGH_ALARM(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        EXTERNAL_TEMPERATURE_SENSOR_SET_PT_HIGH_WARNING(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        EXTERNAL_TEMPERATURE_SENSOR_SET_PT_LOW_WARNING(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        EXTERNAL_TEMPERATURE_SENSOR_SET_PT_LOW_ALARM(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        EXTERNAL_TEMPERATURE_SENSOR_HYSTERESIS(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        EXTERNAL_TEMPERATURE_SENSOR_CATEGORY(Doc.of(VellarelType.INTEGER)),

        /**
         * The monitoring categories are plain integers with no unit, one per monitored subsystem,
         * and each pairs with a same-named status channel further down.
         */
        MONITORING_COOLING_CATEGORY(Doc.of(VellarelType.INTEGER)),
        MONITORING_INTERNAL_AIR_CIRCUIT_CATEGORY(Doc.of(VellarelType.INTEGER)),
        MONITORING_EXTERNAL_AIR_CIRCUIT_CATEGORY(Doc.of(VellarelType.INTEGER)),
        MONITORING_INTERNAL_FAN_CATEGORY(Doc.of(VellarelType.INTEGER)),
        MONITORING_EXTERNAL_FAN_CATEGORY(Doc.of(VellarelType.INTEGER)),
        MONITORING_COMPRESSOR_CATEGORY(Doc.of(VellarelType.INTEGER)),
        MONITORING_EEV_CATEGORY(Doc.of(VellarelType.INTEGER)),
        MONITORING_FILTER_CATEGORY(Doc.of(VellarelType.INTEGER)),
        MONITORING_DOOR_CATEGORY(Doc.of(VellarelType.INTEGER)),
        MONITORING_ELECTRONICS_CATEGORY(Doc.of(VellarelType.INTEGER)),
        MONITORING_CONDENSATE_CATEGORY(Doc.of(VellarelType.INTEGER)),
        MONITORING_SYSTEM_MESSAGES_CATEGORY(Doc.of(VellarelType.INTEGER)),

        SETUP_MODE(Doc.of(VellarelType.INTEGER)),
        SETUP_ALARM_TOLERANCE_FILTER(Doc.of(VellarelType.INTEGER)),
        /**
         * This is the only channel declared READ_WRITE and the only one with accessors below;
         * unlike the outlet setpoint, it declares no unit.
         */
        SETUP_STANDARD_CONTROL_SETPOINT(Doc.of(VellarelType.INTEGER).accessMode(AccessMode.READ_WRITE)),
        SETUP_STANDARD_CONTROL_ALARM_THRESHOLD(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        SETUP_OUTLET_TEMPERATURE_SETPOINT(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        SETUP_OUTLET_TEMPERATURE_ALARM_THRESHOLD(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),

        REMOTE_DOOR_COMMAND(Doc.of(VellarelType.INTEGER)),
        REMOTE_DOOR_TIMEOUT(Doc.of(VellarelType.INTEGER)),
        REMOTE_DOOR_TIMEOUT_REQUIRED(Doc.of(VellarelType.INTEGER)),
        REMOTE_DOOR_CATEGORY(Doc.of(VellarelType.INTEGER)),

        REMOTE_TEMPERATURE_VALUE(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS)),
        REMOTE_TEMPERATURE_TIMEOUT(Doc.of(VellarelType.INTEGER)),
        REMOTE_TEMPERATURE_TIMEOUT_REQUIRED(Doc.of(VellarelType.INTEGER)),
        REMOTE_TEMPERATURE_CATEGORY(Doc.of(VellarelType.INTEGER)),

        /**
         * These channels take their options from StatusValues, whose getUndefined names UNDEFINED
         * (-1) as the option for a value without a known code. MONITORING_ERROR_LIST_STATUS is the
         * only status channel without a matching category channel.
         */
        INTERNAL_TEMPERATURE_STATUS(Doc.of(StatusValues.values())),
        AMBIENT_TEMPERATURE_STATUS(Doc.of(StatusValues.values())),
        EXTERNAL_TEMPERATURE_SENSOR_STATUS(Doc.of(StatusValues.values())),
        MONITORING_COOLING_STATUS(Doc.of(StatusValues.values())),
        MONITORING_INTERNAL_AIR_CIRCUIT_STATUS(Doc.of(StatusValues.values())),
        MONITORING_EXTERNAL_AIR_CIRCUIT_STATUS(Doc.of(StatusValues.values())),
        MONITORING_INTERNAL_FAN_STATUS(Doc.of(StatusValues.values())),
        MONITORING_EXTERNAL_FAN_STATUS(Doc.of(StatusValues.values())),
        MONITORING_COMPRESSOR_STATUS(Doc.of(StatusValues.values())),
        MONITORING_EEV_STATUS(Doc.of(StatusValues.values())),
        MONITORING_FILTER_STATUS(Doc.of(StatusValues.values())),
        MONITORING_DOOR_STATUS(Doc.of(StatusValues.values())),
        MONITORING_ELECTRONICS_STATUS(Doc.of(StatusValues.values())),
        MONITORING_CONDENSATE_STATUS(Doc.of(StatusValues.values())),
        MONITORING_SYSTEM_MESSAGES_STATUS(Doc.of(StatusValues.values())),
        MONITORING_ERROR_LIST_STATUS(Doc.of(StatusValues.values())),
        REMOTE_DOOR_STATUS(Doc.of(StatusValues.values())),
        REMOTE_TEMPERATURE_STATUS(Doc.of(StatusValues.values()));

        private final Doc doc;

        private ChannelId(Doc doc) {
            this.doc = doc;
        }

        @Override
        public Doc doc() {
            return this.doc;
        }
    }

    /**
     * The channel is looked up by its ID on every call, so no reference is cached that could go
     * stale.
     */
    public default IntegerWriteChannel getSetupStandardControlSetpointChannel() {
        return this.channel(ChannelId.SETUP_STANDARD_CONTROL_SETPOINT);
    }

    /**
     * Returns the value in the channel's current process image; a value set with setNextValue
     * shows up here only after nextProcessImage, as the dummy's with-method shows.
     */
    public default Value<Integer> getSetupStandardControlSetpoint() {
        return this.getSetupStandardControlSetpointChannel().value();
    }

    /**
     * Sets the channel's next write value, which is a different slot from the next value the dummy
     * sets, and passes the checked VellarelNamedException from setNextWriteValue up to the caller.
     */
    public default void setSetupStandardControlSetpoint(int value) throws VellarelError.VellarelNamedException {
        this.getSetupStandardControlSetpointChannel().setNextWriteValue(value);
    }

}
