/*
 * Declares the channels of a component that is at once a managed PV inverter, an electricity
 * meter, an OSGi event handler and a Modbus slave, and gives default accessors over them. Each
 * ChannelId constant carries a Doc with a value type, a unit and usually an access mode. The
 * component's channel(...) lookup turns an id into its typed channel, and the accessors hand that
 * channel out as a read view or a write view. The _set... helpers request writes through
 * setNextWriteValue. For the three ids with an onInit hook, each requested write is also copied
 * into the channel's own next value.
 */
package io.vellarel.edge.pvinverter.smartdog;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.PersistencePriority;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.IntegerReadChannel;
import io.vellarel.edge.common.channel.IntegerWriteChannel;
import io.vellarel.edge.common.channel.LongReadChannel;
import io.vellarel.edge.common.channel.value.Value;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.modbusslave.ModbusSlave;
import io.vellarel.edge.meter.api.ElectricityMeter;
import io.vellarel.edge.pvinverter.api.ManagedSymmetricPvInverter;

import org.osgi.service.event.EventHandler;

public interface SmartDog extends ManagedSymmetricPvInverter, ElectricityMeter, VellarelComponent, EventHandler, ModbusSlave {
    /**
     * Each constant carries its own Doc. The VellarelType chosen here fixes which typed channel
     * class the accessors below must cast to.
     */
    public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {

        /**
         * Declares only a type and a unit in seconds, with no access mode, unlike most constants
         * below.
         */
        LAST_UPDATE_TIME(Doc.of(VellarelType.INTEGER)
            .unit(Unit.SECONDS)),
        ACTIVE_FEED(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_ONLY)),
        ACTIVE_PRODUCTION_POWER(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_ONLY)),
        RATED_POWER_OF_THE_PLANT(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_ONLY)),
        /**
         * The only power limit here that is writable; the limits from direct marketing and from
         * utilities below are read-only. MEDIUM persistence priority is set only on writable ids.
         */
        MAXIMAL_ALLOWD_POWER(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_WRITE)
                .persistencePriority(PersistencePriority.MEDIUM)
                .onInit(channel -> {
                    //on each Write to the channel -> set the Value tho the element
                    ((IntegerWriteChannel) channel).onSetNextWrite(value -> {
                        // Runs each time a write is set and copies it into the channel's next
                        // value, so reads see the request. For example,
                        // _setMaximalAllowdPower(5000) makes 5000 the next value returned through
                        // getMaximalAllowdPowerPower.
                        channel.setNextValue(value);
                    });
                })
                ),
        /**
         * Read-only, so values arrive from the device side rather than through the _set helpers.
         */
        MAXIMAL_ALLOWD_POWER_FROM_DIRECT_MARKETING(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_ONLY)
                ),
        MAXIMAL_ALLOWD_POWER_FROM_UTILITIES(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_ONLY)
                ),

        CONTROL_VALUE_COS_PHI_FROM_UTILITIES(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_ONLY)
                ),
        PRESENT_COS_PHI(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_ONLY)
                ),

        RATED_POWER(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_ONLY)
                ),
        /**
         * Read-only, while its utilities counterpart POWER_STATUS_FROM_UTILITIES below is
         * writable.
         */
        POWER_STATUS_FROM_DIRECT_MARKETING(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_ONLY)
                ),
        /**
         * Same write-mirroring hook as MAXIMAL_ALLOWD_POWER, so _setActivateDirectMarketing values
         * also become the next value.
         */
        ACTIVATE_DIRECT_MARKETING_POWER(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_WRITE)
                .persistencePriority(PersistencePriority.MEDIUM)
                .onInit(channel -> {
                    //on each Write to the channel -> set the Value tho the element
                    ((IntegerWriteChannel) channel).onSetNextWrite(value -> {
                        // Mirrors the requested activation flag into the channel value.
                        channel.setNextValue(value);
                    });
                })
                ),
        /**
         * Writable with the same mirroring hook, although no accessor or _set helper in this
         * interface targets it.
         */
        POWER_STATUS_FROM_UTILITIES(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_WRITE)
                .persistencePriority(PersistencePriority.MEDIUM)
                .onInit(channel -> {
                    //on each Write to the channel -> set the Value tho the element
                    ((IntegerWriteChannel) channel).onSetNextWrite(value -> {
                        // Mirrors each requested status write into the channel value.
                        channel.setNextValue(value);
                    });
                })
                ),
        /**
         * Writable but without onInit or a persistence priority, so writes from
         * _setActivateUtilities are not copied into the next value by this enum.
         */
        ACTIVATE_UTILITIES_POWER(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_WRITE)
                ),

        COS_PHI_STATUS_FROM_UTILITIES(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_ONLY)
                ),
        
        PRESENT_AWAILABLE_POWER(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_ONLY)
                ),
        PRESENT_COS_PHI_ON_TRANSFER_POINT(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_ONLY)
                ),
        POWER_FROM_GRID(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_ONLY)
                ),
        TOTAL_CONSUMPTION(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_ONLY)
                ),
        SELF_CONSUMPTION(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_ONLY)
                ),

        //Self consumption in percent for day, month, year
        PRIVATE_CONSUMPTION_DAY(Doc.of(VellarelType.INTEGER)
            .unit(Unit.PERCENT)
            .accessMode(AccessMode.READ_ONLY)
        ),
        PRIVATE_CONSUMPTION_MONTH(Doc.of(VellarelType.INTEGER)
                .unit(Unit.PERCENT)
                .accessMode(AccessMode.READ_ONLY)
        ),
        PRIVATE_CONSUMPTION_YEAR(Doc.of(VellarelType.INTEGER)
                .unit(Unit.PERCENT)
                .accessMode(AccessMode.READ_ONLY)
        ),
        
        /**
         * Battery charge power in watts; BATTERY_SOC next to it is a percentage.
         */
        BATTERY_CHARGE(Doc.of(VellarelType.INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.READ_ONLY)
                ),
        BATTERY_SOC(Doc.of(VellarelType.INTEGER)
                .unit(Unit.PERCENT)
                .accessMode(AccessMode.READ_ONLY)
                ),

       
        /**
         * SOLAR_RADIATION and BRIGHTNESS carry Unit.NONE, so values are stored without a unit
         * attached.
         */
        SOLAR_RADIATION(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_ONLY)
                ),
        BRIGHTNESS(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_ONLY)
                ),
        MODUL_TEMPERATURE(Doc.of(VellarelType.INTEGER)
                .unit(Unit.DEGREE_CELSIUS)
                .accessMode(AccessMode.READ_ONLY)
                ),
        AMBIENT_TEMPERATURE(Doc.of(VellarelType.INTEGER)
                .unit(Unit.DEGREE_CELSIUS)
                .accessMode(AccessMode.READ_ONLY)
                ),

       
        /**
         * The reactive power ids here use volt-ampere reactive and are all read-only.
         */
        REACTIVE_POWER_PLANT(Doc.of(VellarelType.INTEGER)
                .unit(Unit.VOLT_AMPERE_REACTIVE)
                .accessMode(AccessMode.READ_ONLY)
                ),
        REACTIVE_POWER_ON_FEED_POINT(Doc.of(VellarelType.INTEGER)
                .unit(Unit.VOLT_AMPERE_REACTIVE)
                .accessMode(AccessMode.READ_ONLY)
                ),

        PRESENT_COS_PHI_ON_FEED_POINT(Doc.of(VellarelType.INTEGER)
                .unit(Unit.NONE)
                .accessMode(AccessMode.READ_ONLY)
                ),

        REACTIVE_POWER_OVER_EXCITED(Doc.of(VellarelType.INTEGER)
                .unit(Unit.VOLT_AMPERE_REACTIVE)
                .accessMode(AccessMode.READ_ONLY)
                ),

        REACTIVE_POWER_UNDER_EXCITED(Doc.of(VellarelType.INTEGER)
                .unit(Unit.VOLT_AMPERE_REACTIVE)
                .accessMode(AccessMode.READ_ONLY)
                ),


       //Target Reactive Value
       TARGET_VALUE_REACTIVE_POWER(Doc.of(VellarelType.INTEGER)
               .unit(Unit.VOLT_AMPERE_REACTIVE)),

       /**
        * Like TARGET_VALUE_REACTIVE_POWER, declares no access mode.
        */
       TARGET_STATUS_REACTIVE_POWER_FROM_UTILITIES(Doc.of(VellarelType.INTEGER)
                .unit(Unit.VOLT_AMPERE_REACTIVE)),

        //Use getter only to read the values
        CHP_ACTIVE_POWER(Doc.of(VellarelType.INTEGER)
            .unit(Unit.WATT)
            ),
        /**
         * Shares the getter-only rule noted above CHP_ACTIVE_POWER; its accessor returns a read
         * view only.
         */
        CHP_REACTIVE_POWER(Doc.of(VellarelType.INTEGER)
                .unit(Unit.VOLT_AMPERE_REACTIVE)
                ),
                
        /**
         * Total apparent power in volt-amperes, with no access mode and no accessor in this
         * interface.
         */
        APPARENT_POWER_TOTAL(Doc.of(VellarelType.INTEGER)
                .unit(Unit.VOLT_AMPERE)
                ),
        /**
         * The only LONG id, which is why its accessors use LongReadChannel instead of the Integer
         * types.
         */
        MEASURED_CYCLE_TIME(Doc.of(VellarelType.LONG)
                .unit(Unit.MILLISECONDS)),
        /**
         * The lone semicolon ends the constant list so the enum can declare its field and
         * constructor.
         */
        ;


        /**
         * Set once per constant from the Doc built above and returned unchanged by doc().
         */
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
     * channel(...) is generic, so the declared return type picks the channel type the lookup
     * result is cast to.
     */
    default IntegerReadChannel getRatedPowerOfThePlantChannel() {
        return this.channel(SmartDog.ChannelId.RATED_POWER_OF_THE_PLANT);
    }
    /**
     * Same lookup as the read accessor above, typed as a write channel.
     */
    default IntegerWriteChannel setRatedPowerOfThePlantChannel() {
        return this.channel(SmartDog.ChannelId.RATED_POWER_OF_THE_PLANT);
    }
    /**
     * Returns the channel's current Value wrapper rather than a bare Integer.
     */
    default Value<Integer> getRatedPowerOfThePlant() {
        return this.getRatedPowerOfThePlantChannel().value();
    }

    /**
     * Read view of the activation flag that the _setActivateDirectMarketing helpers write to.
     */
    default IntegerReadChannel getActivateDirectMarketingPowerChannel() {
        return this.channel(SmartDog.ChannelId.ACTIVATE_DIRECT_MARKETING_POWER);
    }
    /**
     * Write view used by both _setActivateDirectMarketing overloads.
     */
    default IntegerWriteChannel setActivateDirectMarketingPowerChannel() {
        return this.channel(SmartDog.ChannelId.ACTIVATE_DIRECT_MARKETING_POWER);
    }
    default Value<Integer> getActivateDirectMarketingPower() {
        return this.getActivateDirectMarketingPowerChannel().value();
    }

    default IntegerReadChannel getActivateUtilitiesPowerChannel() {
        return this.channel(SmartDog.ChannelId.ACTIVATE_UTILITIES_POWER);
    }
    /**
     * Write view used by both _setActivateUtilities overloads.
     */
    default IntegerWriteChannel setActivateUtilitiesPowerChannel() {
        return this.channel(SmartDog.ChannelId.ACTIVATE_UTILITIES_POWER);
    }
    /**
     * Reads the current value. Because this id has no mirroring hook, a write request does not
     * show up here by way of this enum.
     */
    default Value<Integer> getActivateUtilitiesPower() {
        return this.getActivateUtilitiesPowerChannel().value();
    }

    default IntegerReadChannel getMaximalAllowdPowerChannel() {
        return this.channel(SmartDog.ChannelId.MAXIMAL_ALLOWD_POWER);
    }
    /**
     * Write view used by both _setMaximalAllowdPower overloads.
     */
    default IntegerWriteChannel setMaximalAllowdPowerChannel() {
        return this.channel(SmartDog.ChannelId.MAXIMAL_ALLOWD_POWER);
    }
    /**
     * After _setMaximalAllowdPower the onInit hook has already copied the request, so this returns
     * the requested limit as the next value once it becomes current.
     */
    default Value<Integer> getMaximalAllowdPowerPower() {
        return this.getMaximalAllowdPowerChannel().value();
    }

    /**
     * Read-only production power; no write view is offered for it.
     */
    default IntegerReadChannel getActiveProductionPowerChannel() {
        return this.channel(SmartDog.ChannelId.ACTIVE_PRODUCTION_POWER);
    }

    default Value<Integer> getActiveProductionPower() {
        return this.getActiveProductionPowerChannel().value();
    }
    /**
     * Read view only, matching the getter-only rule for the CHP ids.
     */
    default IntegerReadChannel getChpActivePowerChannel() {
        return this.channel(SmartDog.ChannelId.CHP_ACTIVE_POWER);
    }
    default Value<Integer> getChpActivePower() {
        return this.getChpActivePowerChannel().value();
    }
    default IntegerReadChannel getChpReactivePowerChannel() {
        return this.channel(SmartDog.ChannelId.CHP_REACTIVE_POWER);
    }
    default Value<Integer> getChpReactivePower() {
        return this.getChpReactivePowerChannel().value();
    }
    /**
     * Typed as LongReadChannel because MEASURED_CYCLE_TIME is the only LONG id.
     */
    default LongReadChannel getMeasuredCycleTimeChannel() {
        return this.channel(SmartDog.ChannelId.MEASURED_CYCLE_TIME);
    }
    default Value<Long> getMeasuredCycleTime() {
        return this.getMeasuredCycleTimeChannel().value();
    }
    /**
     * Sets the next value directly instead of requesting a write, so no onSetNextWrite callback is
     * involved. For example, setMeasuredCycleTime(250) makes 250 ms the next cycle-time value.
     */
    public default void setMeasuredCycleTime(long value) {
        this.getMeasuredCycleTimeChannel().setNextValue(value);
    }

    /**
     * Requests a write of the utilities activation flag. A VellarelNamedException is caught and
     * only printed, so the caller gets no return value or exception to tell whether the write
     * request was taken.
     */
    public default void _setActivateUtilities(int pActivateUtilities){
        try {
            setActivateUtilitiesPowerChannel().setNextWriteValue(pActivateUtilities);
        } catch (VellarelError.VellarelNamedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chosen over the int overload when a boxed Integer is passed, including a null reference;
     * failures are handled in the same print-only way.
     */
    public default void _setActivateUtilities(Integer pActivateUtilities){
        try {
            setActivateUtilitiesPowerChannel().setNextWriteValue(pActivateUtilities);
        } catch (VellarelError.VellarelNamedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a write of the direct-marketing flag. Through the onInit hook on
     * ACTIVATE_DIRECT_MARKETING_POWER the value also becomes the channel's next value.
     */
    public default void _setActivateDirectMarketing(int pActivateDirectMarketing){
        try {
            setActivateDirectMarketingPowerChannel().setNextWriteValue(pActivateDirectMarketing);
        } catch (VellarelError.VellarelNamedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Boxed overload of the direct-marketing write; a caught exception is printed and otherwise
     * swallowed.
     */
    public default void _setActivateDirectMarketing(Integer pActivateDirectMarketing){
        try {
            setActivateDirectMarketingPowerChannel().setNextWriteValue(pActivateDirectMarketing);
        } catch (VellarelError.VellarelNamedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new power limit. For example, passing 5000 sets a 5000 W write, which the onInit
     * hook copies into the next value.
     */
    public default void _setMaximalAllowdPower(int pMaximalAllowdPower){
        try {
            setMaximalAllowdPowerChannel().setNextWriteValue(pMaximalAllowdPower);
        } catch (VellarelError.VellarelNamedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Boxed overload of the power-limit write; exceptions are printed and not rethrown, so the
     * caller continues either way.
     */
    public default void _setMaximalAllowdPower(Integer pMaximalAllowdPower){
        try {
            setMaximalAllowdPowerChannel().setNextWriteValue(pMaximalAllowdPower);
        } catch (VellarelError.VellarelNamedException e) {
            e.printStackTrace();
        }
    }
}
