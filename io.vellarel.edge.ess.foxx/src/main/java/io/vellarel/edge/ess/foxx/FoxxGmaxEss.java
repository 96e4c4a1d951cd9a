/*
 * Declares the channels of a battery storage system and the default methods that read and write
 * them. Each channel is named by a ChannelId constant whose Doc fixes its value type, unit,
 * display text and, for commands, write-only access. Every accessor resolves its channel through
 * the channel(...) lookup inherited from VellarelComponent, so the interface itself holds no
 * state. Each write-only _TARGET channel has a _READOUT partner, which keeps the command that is
 * sent apart from the value that is reported back. Read helpers unwrap the current channel value
 * as an enum or a string, while the state machine channel is updated through setNextValue rather
 * than setNextWriteValue.
 */
package io.vellarel.edge.ess.foxx;

import static io.vellarel.common.channel.Unit.DEGREE_CELSIUS;
import static io.vellarel.common.channel.Unit.MILLIAMPERE;
import static io.vellarel.common.channel.Unit.MILLIVOLT;
import static io.vellarel.common.channel.Unit.NONE;
import static io.vellarel.common.channel.Unit.PERCENT;
import static io.vellarel.common.channel.Unit.WATT;
import static io.vellarel.common.channel.Unit.WATT_HOURS;
import static io.vellarel.common.types.VellarelType.INTEGER;
import static io.vellarel.common.types.VellarelType.LONG;
import static io.vellarel.common.types.VellarelType.STRING;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.PersistencePriority;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.EnumReadChannel;
import io.vellarel.edge.common.channel.EnumWriteChannel;
import io.vellarel.edge.common.channel.IntegerReadChannel;
import io.vellarel.edge.common.channel.IntegerWriteChannel;
import io.vellarel.edge.common.channel.StringReadChannel;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.ess.foxx.enums.BatteryStatus;
import io.vellarel.edge.ess.foxx.enums.ClusterStatus;
import io.vellarel.edge.ess.foxx.enums.ControlSource;
import io.vellarel.edge.ess.foxx.enums.FaultSeverity;
import io.vellarel.edge.ess.foxx.enums.GridMode;
import io.vellarel.edge.ess.foxx.enums.StackStatus;
import io.vellarel.edge.ess.foxx.enums.SystemStartStopCommand;
import io.vellarel.edge.ess.foxx.enums.SystemStatus;
import io.vellarel.edge.ess.foxx.statemachine.FoxxState;

/**
 * All methods here are defaults built on channel(...), so the interface declares no abstract
 * method of its own and adds only the ChannelId set below to its component.
 */
public interface FoxxGmaxEss extends VellarelComponent {

    /**
     * Each constant carries one Doc, and the accessors below must agree with it: an enum Doc is
     * read through an Enum channel getter, INTEGER or LONG through an Integer channel getter,
     * STRING through a String channel getter, and a WRITE_ONLY Doc through a Write channel getter.
     * Change a Doc's type and the matching getter's return type together.
     */
    public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {

        /**
         * Built from FoxxState.values(), so this channel holds a FoxxState constant. Persistence
         * priority is lowered to LOW, and this is the only id in the enum that sets no text.
         */
        STATE_MACHINE(Doc.of(FoxxState.values())
                .persistencePriority(PersistencePriority.LOW)),

        // Device Information
        BMS_DEVICE_SERIAL(Doc.of(STRING).unit(NONE)
                .text("BMS Device Serial Number")),
        /**
         * Pack serials one to four each need their own constant and their own getter pair below,
         * because no loop or index derives them; a fifth pack would need both added by hand.
         */
        BMS_PACK_SN_1(Doc.of(STRING).unit(NONE)
                .text("Battery Pack Serial Number 1")),
        BMS_PACK_SN_2(Doc.of(STRING).unit(NONE)
                .text("Battery Pack Serial Number 2")),
        BMS_PACK_SN_3(Doc.of(STRING).unit(NONE)
                .text("Battery Pack Serial Number 3")),
        BMS_PACK_SN_4(Doc.of(STRING).unit(NONE)
                .text("Battery Pack Serial Number 4")),
        /**
         * Version, manufacturer and date fields are all STRING with unit NONE, so they are carried
         * as text and never parsed into numbers or dates here.
         */
        BMS_SOFTWARE_VERSION(Doc.of(STRING).unit(NONE)
                .text("BMS Software Version")),
        BMS_HARDWARE_VERSION(Doc.of(STRING).unit(NONE)
                .text("BMS Hardware Version")),
        BMS_MANUFACTURER(Doc.of(STRING).unit(NONE)
                .text("Battery Manufacturer Name")),
        BMS_DATE_OF_MANUFACTURE(Doc.of(STRING).unit(NONE)
                .text("Battery Pack Manufacturing Date")),
        /**
         * PCS identity strings follow the same STRING and NONE shape as the BMS strings above, and
         * each has a getter pair below.
         */
        PCS_SOFTWARE_VERSION(Doc.of(STRING).unit(NONE)
                .text("PCS Software Version")),
        PCS_SYSTEM_ID(Doc.of(STRING).unit(NONE)
                .text("PCS System Identifier")),
        PCS_SYSTEM_MODEL(Doc.of(STRING).unit(NONE)
                .text("PCS System Model Name")),
        PCS_SYSTEM_VERSION(Doc.of(STRING).unit(NONE)
                .text("PCS System Version")),
        PCS_CPLD_VERSION(Doc.of(STRING).unit(NONE)
                .text("PCS CPLD Firmware Version")),
        PCS_DSP1_VERSION(Doc.of(STRING).unit(NONE)
                .text("PCS DSP1 Firmware Version")),
        PCS_DEV_NAME(Doc.of(STRING).unit(NONE)
                .text("PCS Device Name")),

        /**
         * Enum Doc, so the channel holds a SystemStatus constant; it is read only through
         * getSystemStatus, which has no separate channel getter.
         */
        SYSTEM_STATUS(Doc.of(SystemStatus.values())
                .text("System Status")),

        /**
         * The readout carries the grid mode the device reports, and the WRITE_ONLY target carries
         * the mode to be sent. Both use GridMode, so any constant written to the target can also
         * appear in the readout.
         */
        SYSTEM_GRID_MODE_READOUT(Doc.of(GridMode.values())
                .text("System grid mode feedback")),
        SYSTEM_GRID_MODE_TARGET(Doc.of(GridMode.values())
                .accessMode(AccessMode.WRITE_ONLY)
                .text("System grid mode target")),

        /**
         * Start and stop share SystemStartStopCommand between feedback and target; the target is
         * written through setSystemStartStopTarget below.
         */
        SYSTEM_START_STOP_READOUT(Doc.of(SystemStartStopCommand.values())
                .text("Total start and stop command feedback")),
        SYSTEM_START_STOP_TARGET(Doc.of(SystemStartStopCommand.values())
                .accessMode(AccessMode.WRITE_ONLY)
                .text("Total start and stop command target")),

        /**
         * This and the other mode settings below are plain INTEGER with no enum, so no enum limits
         * the codes: any int fits the Doc, and the caller has to know which codes are valid.
         */
        AUTOMATIC_MODE_SWITCHING_READOUT(Doc.of(INTEGER)
                .text("Schedule automatic mode switching (feedback)")),
        AUTOMATIC_MODE_SWITCHING_TARGET(Doc.of(INTEGER)
                .accessMode(AccessMode.WRITE_ONLY)
                .text("Schedule automatic mode switching (target)")),

        SUBSYSTEM_CONTROL_MODE_1_READOUT(Doc.of(INTEGER)
                .text("Subsystem control mode 1 (feedback)")),
        SUBSYSTEM_CONTROL_MODE_1_TARGET(Doc.of(INTEGER)
                .accessMode(AccessMode.WRITE_ONLY)
                .text("Subsystem control mode 1 (target)")),

        SUBSYSTEM_CONTROL_MODE_0_READOUT(Doc.of(INTEGER)
                .text("Subsystem control mode 0 (feedback)")),
        SUBSYSTEM_CONTROL_MODE_0_TARGET(Doc.of(INTEGER)
                .accessMode(AccessMode.WRITE_ONLY)
                .text("Subsystem control mode 0 (target)")),

        /**
         * The unit stays NONE, so only the text marks this value as seconds; a timeout of 30 s is
         * written and read as 30.
         */
        MODBUS_DISCONNECT_TIMEOUT_READOUT(Doc.of(INTEGER)
                .unit(NONE)
                .text("modbus disconnect timeout [s] (feedback)")),
        MODBUS_DISCONNECT_TIMEOUT_TARGET(Doc.of(INTEGER)
                .unit(NONE)
                .accessMode(AccessMode.WRITE_ONLY)
                .text("modbus disconnect timeout [s] (target)")),

        /**
         * A bare INTEGER with no enum or unit; its pair is reachable only through the Integer
         * channel getters at the end of the file.
         */
        MODBUS_FAULT_RECOVERY_READOUT(Doc.of(INTEGER)
                .text("Modbus fault recovery (feedback)")),
        MODBUS_FAULT_RECOVERY_TARGET(Doc.of(INTEGER)
                .accessMode(AccessMode.WRITE_ONLY)
                .text("Modbus fault recovery (target)")),

        /**
         * An enable setting held as INTEGER rather than as a boolean type, so any int value passes
         * the Doc.
         */
        MODBUS_TCP_LOSS_STRATEGY_ENABLE_READOUT(Doc.of(INTEGER)
                .text("ModbusTCP communication loss strategy enable (feedback)")),
        MODBUS_TCP_LOSS_STRATEGY_ENABLE_TARGET(Doc.of(INTEGER)
                .accessMode(AccessMode.WRITE_ONLY)
                .text("ModbusTCP communication loss strategy enable (target)")),

        INSTRUCTION_MODE_READOUT(Doc.of(INTEGER)
                .text("Instruction mode (feedback)")),
        INSTRUCTION_MODE_TARGET(Doc.of(INTEGER)
                .accessMode(AccessMode.WRITE_ONLY)
                .text("Instruction mode (target)")),

        /**
         * Spelled fully qualified although ControlSource is imported; both names refer to the same
         * enum, and setControlSourceTarget writes constants of that type.
         */
        CONTROL_SOURCE_READOUT(Doc.of(io.vellarel.edge.ess.foxx.enums.ControlSource.values())
                .text("Control source (feedback)")),
        CONTROL_SOURCE_TARGET(Doc.of(io.vellarel.edge.ess.foxx.enums.ControlSource.values())
                .accessMode(AccessMode.WRITE_ONLY)
                .text("Control source (target)")),

        /**
         * Active power command in watts. The target has no typed setter, so values reach it
         * through the IntegerWriteChannel returned by getTotalActivePowerCommandTargetChannel.
         */
        TOTAL_ACTIVE_POWER_COMMAND_READOUT(Doc.of(INTEGER)
                .unit(Unit.WATT)
                .text("Total active power command (feedback)")),
        TOTAL_ACTIVE_POWER_COMMAND_TARGET(Doc.of(INTEGER)
                .unit(Unit.WATT)
                .accessMode(AccessMode.WRITE_ONLY)
                .text("Total active power command (target)")),

        /**
         * Reactive counterpart of the active pair, with unit VOLT_AMPERE_REACTIVE and the same
         * readout and write-only target split.
         */
        TOTAL_REACTIVE_POWER_COMMAND_READOUT(Doc.of(INTEGER)
                .unit(Unit.VOLT_AMPERE_REACTIVE)
                .text("Total reactive power command (feedback)")),
        TOTAL_REACTIVE_POWER_COMMAND_TARGET(Doc.of(INTEGER)
                .unit(Unit.VOLT_AMPERE_REACTIVE)
                .accessMode(AccessMode.WRITE_ONLY)
                .text("Total reactive power command (target)")),

        /**
         * The PCS's actual total active power, read-only, as opposed to the command readout above,
         * which reports what was commanded.
         */
        PCS_ACTIVE_POWER_SUMMARY(Doc.of(INTEGER)
                .unit(Unit.WATT)
                .text("PCS actual total active power (summary)")),

        PCS_REACTIVE_POWER_SUMMARY(Doc.of(INTEGER)
                .unit(Unit.VOLT_AMPERE_REACTIVE)
                .text("PCS actual total reactive power (summary)")),

        // ==== Summary Data ====
        TOTAL_VOLTAGE_SUMMARY(Doc.of(INTEGER)
                .unit(Unit.MILLIVOLT)
                .text("Total voltage (summary)")),
        /**
         * Current in milliamperes as a whole number, so 12.5 A is held as 12500.
         */
        TOTAL_CURRENT_SUMMARY(Doc.of(INTEGER)
                .unit(Unit.MILLIAMPERE)
                .text("Total current (summary)")),
        /**
         * State of charge in whole percent; the INTEGER Doc cannot hold fractions, so 87.6 percent
         * cannot appear as such.
         */
        TOTAL_SOC_SUMMARY(Doc.of(INTEGER)
                .unit(Unit.PERCENT)
                .text("Total state of charge (summary)")),
        /**
         * Enum channel holding a BatteryStatus, unwrapped by getBatteryStatusSummary.
         */
        BATTERY_STATUS_SUMMARY(Doc.of(io.vellarel.edge.ess.foxx.enums.BatteryStatus.values())
                .text("Battery status")),
        /**
         * A count with unit NONE; it has no getter in this interface and is read through
         * channel(...) directly.
         */
        BATTERY_COUNT_SUMMARY(Doc.of(INTEGER)
                .unit(Unit.NONE)
                .text("Total number of batteries (summary)")),
        /**
         * Temperatures are INTEGER in degrees Celsius, so the Doc only holds whole degrees.
         */
        BATTERY_TEMPERATURE_AVG(Doc.of(INTEGER)
                .unit(Unit.DEGREE_CELSIUS)
                .text("Average battery temperature (summary)")),
        BATTERY_TEMPERATURE_DIFF_MAX(Doc.of(INTEGER)
                .unit(Unit.DEGREE_CELSIUS)
                .text("Maximum battery temperature difference (summary)")),
        /**
         * Cell voltages in millivolts: 3.35 V is held as 3350, and the gap between this id and
         * CELL_VOLTAGE_MIN_SUMMARY gives the cell spread, for example 3350 minus 3290 is 60 mV.
         */
        CELL_VOLTAGE_MAX_SUMMARY(Doc.of(INTEGER)
                .unit(Unit.MILLIVOLT)
                .text("Maximum single cell voltage (summary)")),
        CELL_VOLTAGE_MIN_SUMMARY(Doc.of(INTEGER)
                .unit(Unit.MILLIVOLT)
                .text("Minimum single cell voltage (summary)")),

        /**
         * An INTEGER with unit NONE and no accessor here; its value has no enum meaning attached
         * in this interface.
         */
        HEARTBEAT(Doc.of(INTEGER)
                .unit(NONE)
                .text("Heartbeat value")),

        /**
         * Stack-level ids start here; each holds one value for the stack and is declared read-only
         * by default.
         */
        STACK_SOC(Doc.of(INTEGER)
                .unit(PERCENT)
                .text("Stack SoC")),

        HEAP_SOH(Doc.of(INTEGER)
                .unit(PERCENT)
                .text("Heap SoH")),

        /**
         * Enum channel holding a StackStatus, unwrapped by getStackStatus.
         */
        STACK_STATUS(Doc.of(StackStatus.values())
                .text("Stack status")),

        /**
         * Millivolts in an int reach up to 2,147,483,647, about 2.1 MV, so INTEGER covers stack
         * voltages with room to spare.
         */
        STACK_VOLTAGE(Doc.of(INTEGER)
                .unit(MILLIVOLT)
                .text("Stack voltage")),

        /**
         * Milliamperes in an int reach about 2,147 kA before overflow, so INTEGER is enough for
         * stack current.
         */
        STACK_CURRENT(Doc.of(INTEGER)
                .unit(MILLIAMPERE)
                .text("Stack current")),

        /**
         * Per-cell extremes at stack level, in millivolts, separate from the summary ids
         * CELL_VOLTAGE_MAX_SUMMARY and CELL_VOLTAGE_MIN_SUMMARY declared above.
         */
        BMS_CELL_VOLTAGE_MAX(Doc.of(INTEGER)
                .unit(MILLIVOLT)
                .text("Maximum single cell voltage")),

        BMS_CELL_VOLTAGE_MIN(Doc.of(INTEGER)
                .unit(MILLIVOLT)
                .text("Minimum single cell voltage")),

        /**
         * Temperature extremes in whole degrees Celsius, paired with the position ids further
         * down.
         */
        MONOMER_TEMPERATURE_MAX(Doc.of(INTEGER)
                .unit(DEGREE_CELSIUS)
                .text("Maximum monomer temperature")),

        MONOMER_TEMPERATURE_MIN(Doc.of(INTEGER)
                .unit(DEGREE_CELSIUS)
                .text("Minimum monomer temperature")),

        /**
         * Cell SoC extremes in whole percent.
         */
        CELL_SOC_MAX(Doc.of(INTEGER)
                .unit(PERCENT)
                .text("Maximum single cell SoC value")),

        CELL_SOC_MIN(Doc.of(INTEGER)
                .unit(PERCENT)
                .text("Minimum single cell SoC value")),

        /**
         * Position ids are plain numbers with unit NONE, and each is meant to be read together
         * with its partner: the cluster number with MAX_CELL_VOLT_CELL_NO locates one value.
         */
        MAX_CELL_VOLT_CLUSTER_NO(Doc.of(INTEGER)
                .unit(NONE)
                .text("Maximum cell voltage cluster number")),

        MAX_CELL_VOLT_CELL_NO(Doc.of(INTEGER)
                .unit(NONE)
                .text("Maximum cell voltage cell number")),

        MIN_CELL_VOLT_CLUSTER_NO(Doc.of(INTEGER)
                .unit(NONE)
                .text("Minimum cell voltage cluster number")),

        MIN_CELL_VOLT_CELL_NO(Doc.of(INTEGER)
                .unit(NONE)
                .text("Minimum cell voltage cell number")),

        /**
         * Temperature position ids follow the same pairing: a cluster number with a monomer
         * number.
         */
        MAX_CELL_TEMP_CLUSTER_NO(Doc.of(INTEGER)
                .unit(NONE)
                .text("Maximum cell temperature cluster number")),

        MAX_MONOMER_TEMP_MONOMER_NO(Doc.of(INTEGER)
                .unit(NONE)
                .text("Maximum monomer temperature monomer number")),

        MIN_CELL_TEMP_CLUSTER_NO(Doc.of(INTEGER)
                .unit(NONE)
                .text("Minimum cell temperature cluster number")),

        MIN_MONOMER_TEMP_MONOMER_NO(Doc.of(INTEGER)
                .unit(NONE)
                .text("Minimum monomer temperature monomer number")),

        /**
         * Two auxiliary currents in milliamperes with no getters here; they are read through
         * channel(...).
         */
        STACK_CURRENT_AUX1(Doc.of(INTEGER)
                .unit(MILLIAMPERE)
                .text("Aux current 1")),

        STACK_CURRENT_AUX2(Doc.of(INTEGER)
                .unit(MILLIAMPERE)
                .text("Aux current 2")),

        /**
         * Despite "pressure" in the text, the unit is MILLIVOLT, so the value is held in
         * millivolts.
         */
        MONOMER_PRESSURE_DIFF_MAX_MV(Doc.of(INTEGER)
                .unit(MILLIVOLT)
                .text("Maximum pressure difference of monomer")),

        /**
         * Stack power in watts as INTEGER, which holds up to 2,147,483,647 W.
         */
        STACK_POWER(Doc.of(INTEGER)
                .unit(WATT)
                .text("Stack power")),

        /**
         * Energy counters are LONG because a count above 2,147,483,647 Wh, for example
         * 3,000,000,000 Wh, would not fit an int.
         */
        CUM_CLUSTER_CHARGE_WH(Doc.of(LONG)
                .unit(WATT_HOURS)
                .text("Cumulative cluster charging capacity")),

        CUM_CLUSTER_DISCHARGE_WH(Doc.of(LONG)
                .unit(WATT_HOURS)
                .text("Cumulative cluster discharging capacity")),

        /**
         * Rechargeable and dischargeable capacity also use LONG in watt-hours, so they share the
         * counters' range.
         */
        RECHARGEABLE_CAPACITY_WH(Doc.of(LONG)
                .unit(WATT_HOURS)
                .text("Rechargeable capacity")),

        DISCHARGEABLE_CAPACITY_WH(Doc.of(LONG)
                .unit(WATT_HOURS)
                .text("Dischargeable capacity")),

        /**
         * Cluster-level ids mirror the stack-level ones above, with "(cluster)" in their texts to
         * keep the two sets apart on display.
         */
        CLUSTER_SOC(Doc.of(INTEGER)
                .unit(PERCENT)
                .text("Cluster SoC")),

        CLUSTER_SOH(Doc.of(INTEGER)
                .unit(PERCENT)
                .text("Cluster SoH")),

        /**
         * Enum channel holding a ClusterStatus, unwrapped by getClusterStatus.
         */
        CLUSTER_STATUS(Doc.of(ClusterStatus.values())
                .text("Cluster status")),
        CLUSTER_VOLTAGE(Doc.of(INTEGER)
                .unit(MILLIVOLT)
                .text("Cluster voltage")),
        CLUSTER_CURRENT(Doc.of(INTEGER)
                .unit(MILLIAMPERE)
                .text("Cluster current")),
        CLUSTER_CELL_VOLTAGE_MAX(Doc.of(INTEGER)
                .unit(MILLIVOLT)
                .text("Maximum single cell voltage (cluster)")),
        CLUSTER_CELL_VOLTAGE_MIN(Doc.of(INTEGER)
                .unit(MILLIVOLT)
                .text("Minimum single cell voltage (cluster)")),
        CLUSTER_MONOMER_TEMPERATURE_MAX(Doc.of(INTEGER)
                .unit(DEGREE_CELSIUS)
                .text("Maximum monomer temperature (cluster)")),
        CLUSTER_MONOMER_TEMPERATURE_MIN(Doc.of(INTEGER)
                .unit(DEGREE_CELSIUS)
                .text("Minimum monomer temperature (cluster)")),
        CLUSTER_CELL_SOC_MAX(Doc.of(INTEGER)
                .unit(PERCENT)
                .text("Maximum single cell SoC value (cluster)")),
        CLUSTER_CELL_SOC_MIN(Doc.of(INTEGER)
                .unit(PERCENT)
                .text("Minimum single cell SoC value (cluster)")),
        /**
         * Unlike the stack-level position ids, these set no unit at all instead of NONE.
         */
        CLUSTER_MAX_CELL_VOLT_CELL_NO(Doc.of(INTEGER)
                .text("Maximum cell voltage cell number (cluster)")),
        CLUSTER_MIN_CELL_VOLT_CELL_NO(Doc.of(INTEGER)
                .text("Minimum cell voltage cell number (cluster)")),
        CLUSTER_MAX_MONOMER_TEMP_MONOMER_NO(Doc.of(INTEGER)
                .text("Maximum monomer temperature monomer number (cluster)")),
        CLUSTER_MIN_MONOMER_TEMP_MONOMER_NO(Doc.of(INTEGER)
                .text("Minimum monomer temperature monomer number (cluster)")),
        CLUSTER_CURRENT_AUX1(Doc.of(INTEGER)
                .unit(MILLIAMPERE)
                .text("Reserve current 1 (cluster)")),
        CLUSTER_CURRENT_AUX2(Doc.of(INTEGER)
                .unit(MILLIAMPERE)
                .text("Reserve current 2 (cluster)")),
        /**
         * Counts with no unit; a value of 0 is stored as is, with no check made here.
         */
        CLUSTER_BATTERY_COUNT(Doc.of(INTEGER)
                .text("Number of cluster batteries")),
        CLUSTER_TEMPERATURE_COUNT(Doc.of(INTEGER)
                .text("Number of cluster temperatures")),
        CLUSTER_PRESSURE_DIFF_MAX_MV(Doc.of(INTEGER)
                .unit(MILLIVOLT)
                .text("Maximum pressure difference of monomer (cluster)")),
        CLUSTER_POWER(Doc.of(INTEGER)
                .unit(WATT)
                .text("Cluster power")),
        /**
         * The two reserved ids are plain INTEGER channels with no unit and no getter.
         */
        CLUSTER_RESERVED_2225(Doc.of(INTEGER)
                .text("Reserved register 2225")),
        CLUSTER_RESERVED_2226(Doc.of(INTEGER)
                .text("Reserved register 2226")),
        /**
         * This id has the same text as CUM_CLUSTER_CHARGE_WH and its discharge partner repeats
         * CUM_CLUSTER_DISCHARGE_WH's text, so only the id names tell the two pairs apart.
         */
        CLUSTER_CUM_CHARGE_WH(Doc.of(LONG)
                .unit(WATT_HOURS)
                .text("Cumulative cluster charging capacity")),
        CLUSTER_CUM_DISCHARGE_WH(Doc.of(LONG)
                .unit(WATT_HOURS)
                .text("Cumulative cluster discharging capacity")),
        /**
         * The last constant ends the list with a semicolon; a new id goes before it with a comma,
         * or the semicolon has to move.
         */
        LIQUID_COOLING_COMMUNICATION_FAULT(Doc.of(FaultSeverity.values())
                .text("Liquid cooling unit communication failure severity"));

        /**
         * Final, so each constant's Doc is fixed when the enum is initialised.
         */
        private final Doc doc;

        // Constructor
        ChannelId(Doc doc) {
            // Runs once per constant, storing the Doc built in that constant's parentheses.
            this.doc = doc;
        }
      //getter  
        public Doc doc() {
            // Returns the stored instance itself on every call, not a new Doc.
            return this.doc;
        }
        }

    // ==== Channel Accessors ====
    public default EnumReadChannel getStateMachineChannel() {
        // Read-only enum channel; the value is changed through _setStateMachine, not through a
        // write value.
        return this.channel(ChannelId.STATE_MACHINE);
    }

    public default FoxxState getStateMachine() {
        // asEnum turns the stored value into a FoxxState, because the Doc was built from
        // FoxxState.values().
        return this.getStateMachineChannel().value().asEnum();
    }

    public default void _setStateMachine(FoxxState value) {
        // Uses setNextValue, not setNextWriteValue, so unlike the target setters it declares no
        // VellarelNamedException.
        this.getStateMachineChannel().setNextValue(value);
    }

    // Device Information Accessors
    public default StringReadChannel getBmsDeviceSerialChannel() {
        // Every string id has the same pair: a channel getter typed StringReadChannel and a value
        // getter that unwraps it.
        return this.channel(ChannelId.BMS_DEVICE_SERIAL);
    }

    public default String getBmsDeviceSerial() {
        // orElse(null) hands back null as the fallback instead of a wrapper, so callers must check
        // for null.
        return this.getBmsDeviceSerialChannel().value().orElse(null);
    }

    public default StringReadChannel getBmsPackSn1Channel() {
        return this.channel(ChannelId.BMS_PACK_SN_1);
    }

    public default String getBmsPackSn1() {
        // Same null fallback as the serial getter above; the serial getters for the other packs
        // repeat it.
        return this.getBmsPackSn1Channel().value().orElse(null);
    }

    public default StringReadChannel getBmsPackSn2Channel() {
        return this.channel(ChannelId.BMS_PACK_SN_2);
    }

    public default String getBmsPackSn2() {
        return this.getBmsPackSn2Channel().value().orElse(null);
    }

    public default StringReadChannel getBmsPackSn3Channel() {
        return this.channel(ChannelId.BMS_PACK_SN_3);
    }

    public default String getBmsPackSn3() {
        return this.getBmsPackSn3Channel().value().orElse(null);
    }

    public default StringReadChannel getBmsPackSn4Channel() {
        return this.channel(ChannelId.BMS_PACK_SN_4);
    }

    public default String getBmsPackSn4() {
        return this.getBmsPackSn4Channel().value().orElse(null);
    }

    public default StringReadChannel getBmsSoftwareVersionChannel() {
        return this.channel(ChannelId.BMS_SOFTWARE_VERSION);
    }

    public default String getBmsSoftwareVersion() {
        // Version strings are returned unchanged, with no parsing or comparison done here.
        return this.getBmsSoftwareVersionChannel().value().orElse(null);
    }

    public default StringReadChannel getBmsHardwareVersionChannel() {
        return this.channel(ChannelId.BMS_HARDWARE_VERSION);
    }

    public default String getBmsHardwareVersion() {
        return this.getBmsHardwareVersionChannel().value().orElse(null);
    }

    public default StringReadChannel getBmsManufacturerChannel() {
        return this.channel(ChannelId.BMS_MANUFACTURER);
    }

    public default String getBmsManufacturer() {
        return this.getBmsManufacturerChannel().value().orElse(null);
    }

    public default StringReadChannel getBmsDateOfManufactureChannel() {
        return this.channel(ChannelId.BMS_DATE_OF_MANUFACTURE);
    }

    public default String getBmsDateOfManufacture() {
        return this.getBmsDateOfManufactureChannel().value().orElse(null);
    }

    public default StringReadChannel getPcsSoftwareVersionChannel() {
        return this.channel(ChannelId.PCS_SOFTWARE_VERSION);
    }

    public default String getPcsSoftwareVersion() {
        return this.getPcsSoftwareVersionChannel().value().orElse(null);
    }

    public default StringReadChannel getPcsSystemIdChannel() {
        return this.channel(ChannelId.PCS_SYSTEM_ID);
    }

    public default String getPcsSystemId() {
        return this.getPcsSystemIdChannel().value().orElse(null);
    }

    public default StringReadChannel getPcsSystemModelChannel() {
        return this.channel(ChannelId.PCS_SYSTEM_MODEL);
    }

    public default String getPcsSystemModel() {
        return this.getPcsSystemModelChannel().value().orElse(null);
    }

    public default StringReadChannel getPcsSystemVersionChannel() {
        return this.channel(ChannelId.PCS_SYSTEM_VERSION);
    }

    public default String getPcsSystemVersion() {
        return this.getPcsSystemVersionChannel().value().orElse(null);
    }

    public default StringReadChannel getPcsCpldVersionChannel() {
        return this.channel(ChannelId.PCS_CPLD_VERSION);
    }

    public default String getPcsCpldVersion() {
        return this.getPcsCpldVersionChannel().value().orElse(null);
    }

    public default StringReadChannel getPcsDsp1VersionChannel() {
        return this.channel(ChannelId.PCS_DSP1_VERSION);
    }

    public default String getPcsDsp1Version() {
        return this.getPcsDsp1VersionChannel().value().orElse(null);
    }

    public default StringReadChannel getPcsDevNameChannel() {
        return this.channel(ChannelId.PCS_DEV_NAME);
    }

    public default String getPcsDevName() {
        return this.getPcsDevNameChannel().value().orElse(null);
    }

    /**
     * The grid mode pair splits across two channel types: EnumReadChannel for the readout and
     * EnumWriteChannel for the write-only target.
     */
    public default EnumReadChannel getSystemGridModeReadoutChannel() {
        return this.channel(ChannelId.SYSTEM_GRID_MODE_READOUT);
    }

    public default EnumWriteChannel getSystemGridModeTargetChannel() {
        return this.channel(ChannelId.SYSTEM_GRID_MODE_TARGET);
    }

    public default GridMode getSystemGridModeReadout() {
        // Reads the reported mode, which can differ from the last value written to the target.
        return this.getSystemGridModeReadoutChannel().value().asEnum();
    }

    public default void setSystemGridModeTarget(GridMode mode) throws VellarelNamedException {
        // The target's write value goes through setNextWriteValue, whose VellarelNamedException
        // passes straight to the caller, so a rejected mode is not swallowed here.
        this.getSystemGridModeTargetChannel().setNextWriteValue(mode);
    }

    public default EnumReadChannel getSystemStartStopReadoutChannel() {
        return this.channel(ChannelId.SYSTEM_START_STOP_READOUT);
    }

    public default EnumWriteChannel getSystemStartStopTargetChannel() {
        return this.channel(ChannelId.SYSTEM_START_STOP_TARGET);
    }

    /**
     * Reads the start or stop state the device reports, not the command last sent.
     */
    public default SystemStartStopCommand getSystemStartStopReadout() {
        return this.getSystemStartStopReadoutChannel().value().asEnum();
    }

    public default void setSystemStartStopTarget(SystemStartStopCommand cmd) throws VellarelNamedException {
        // Same write path and exception as setSystemGridModeTarget, with a SystemStartStopCommand.
        this.getSystemStartStopTargetChannel().setNextWriteValue(cmd);
    }

    // ==== Register Convenience Methods ====
    public default SystemStatus getSystemStatus() {
        // No channel getter exists for this id; the channel is looked up inline and the enum type
        // is inferred from the return type.
        return this.channel(ChannelId.SYSTEM_STATUS).value().asEnum();
    }

    public default BatteryStatus getBatteryStatusSummary() {
        // Inline lookup as in getSystemStatus; the result type comes from the BatteryStatus Doc.
        return this.channel(ChannelId.BATTERY_STATUS_SUMMARY).value().asEnum();
    }

    public default StackStatus getStackStatus() {
        // Inline lookup yielding a StackStatus from the STACK_STATUS Doc.
        return this.channel(ChannelId.STACK_STATUS).value().asEnum();
    }

    public default io.vellarel.edge.ess.foxx.enums.ClusterStatus getClusterStatus() {
        // Fully qualified ClusterStatus, the same type as the import; the lookup is inline.
        return this.channel(ChannelId.CLUSTER_STATUS).value().asEnum();
    }

    public default EnumReadChannel getLiquidCoolingCommunicationFaultChannel() {
        // The only fault id with a getter pair; it is typed through FaultSeverity.
        return this.channel(ChannelId.LIQUID_COOLING_COMMUNICATION_FAULT);
    }

    public default FaultSeverity getLiquidCoolingCommunicationFault() {
        // Unwraps the severity as a FaultSeverity constant.
        return this.getLiquidCoolingCommunicationFaultChannel().value().asEnum();
    }

    // ==== Power Control Methods ====
    public default IntegerReadChannel getTotalActivePowerCommandReadoutChannel() {
        // Returns the readout channel only; there is no typed value getter, so callers read
        // value() themselves.
        return this.channel(ChannelId.TOTAL_ACTIVE_POWER_COMMAND_READOUT);
    }

    /**
     * There is no typed setter for the power targets. Callers write through this channel's
     * setNextWriteValue, which throws VellarelNamedException when the value is rejected.
     */
    public default IntegerWriteChannel getTotalActivePowerCommandTargetChannel() {
        return this.channel(ChannelId.TOTAL_ACTIVE_POWER_COMMAND_TARGET);
    }

    public default IntegerReadChannel getTotalReactivePowerCommandReadoutChannel() {
        // Readout for the reactive command, in VOLT_AMPERE_REACTIVE as set by its Doc.
        return this.channel(ChannelId.TOTAL_REACTIVE_POWER_COMMAND_READOUT);
    }

    public default IntegerWriteChannel getTotalReactivePowerCommandTargetChannel() {
        // Like the active target, there is no typed setter, so writes go through this
        // IntegerWriteChannel.
        return this.channel(ChannelId.TOTAL_REACTIVE_POWER_COMMAND_TARGET);
    }

    // ==== Control/Advanced Methods ====
    public default IntegerReadChannel getInstructionModeReadoutChannel() {
        // Instruction mode is exposed only as raw channels: no enum and no typed getter or setter.
        return this.channel(ChannelId.INSTRUCTION_MODE_READOUT);
    }

    public default IntegerWriteChannel getInstructionModeTargetChannel() {
        // WRITE_ONLY target; the resulting mode is read from the readout channel above.
        return this.channel(ChannelId.INSTRUCTION_MODE_TARGET);
    }

    // ==== Control Source Methods ====
    public default EnumReadChannel getControlSourceReadoutChannel() {
        return this.channel(ChannelId.CONTROL_SOURCE_READOUT);
    }

    public default ControlSource getControlSourceReadout() {
        // Unwraps the reported source as a ControlSource.
        return this.getControlSourceReadoutChannel().value().asEnum();
    }

    public default EnumWriteChannel getControlSourceTargetChannel() {
        // Write-only target for the control source, written through setControlSourceTarget.
        return this.channel(ChannelId.CONTROL_SOURCE_TARGET);
    }

    public default void setControlSourceTarget(ControlSource controlSource) throws VellarelNamedException {
        // Passes the given constant to setNextWriteValue and rethrows its VellarelNamedException
        // unchanged.
        this.getControlSourceTargetChannel().setNextWriteValue(controlSource);
    }

    /**
     * From here to the end, each integer setting gets only a readout and target channel getter, so
     * callers read value() and call setNextWriteValue themselves.
     */
    public default IntegerReadChannel getAutomaticModeSwitchingReadoutChannel() {
        return this.channel(ChannelId.AUTOMATIC_MODE_SWITCHING_READOUT);
    }

    public default IntegerWriteChannel getAutomaticModeSwitchingTargetChannel() {
        return this.channel(ChannelId.AUTOMATIC_MODE_SWITCHING_TARGET);
    }

    /**
     * Mode 1 and mode 0 are separate channel pairs; writing one does not touch the other.
     */
    public default IntegerReadChannel getSubsystemControlMode1ReadoutChannel() {
        return this.channel(ChannelId.SUBSYSTEM_CONTROL_MODE_1_READOUT);
    }

    public default IntegerWriteChannel getSubsystemControlMode1TargetChannel() {
        return this.channel(ChannelId.SUBSYSTEM_CONTROL_MODE_1_TARGET);
    }

    public default IntegerReadChannel getSubsystemControlMode0ReadoutChannel() {
        return this.channel(ChannelId.SUBSYSTEM_CONTROL_MODE_0_READOUT);
    }

    public default IntegerWriteChannel getSubsystemControlMode0TargetChannel() {
        return this.channel(ChannelId.SUBSYSTEM_CONTROL_MODE_0_TARGET);
    }

    /**
     * The timeout channels carry seconds as raw ints, since their unit is NONE.
     */
    public default IntegerReadChannel getModbusDisconnectTimeoutReadoutChannel() {
        return this.channel(ChannelId.MODBUS_DISCONNECT_TIMEOUT_READOUT);
    }

    public default IntegerWriteChannel getModbusDisconnectTimeoutTargetChannel() {
        return this.channel(ChannelId.MODBUS_DISCONNECT_TIMEOUT_TARGET);
    }

    /**
     * Fault recovery is a plain integer pair with no enum.
     */
    public default IntegerReadChannel getModbusFaultRecoveryReadoutChannel() {
        return this.channel(ChannelId.MODBUS_FAULT_RECOVERY_READOUT);
    }

    public default IntegerWriteChannel getModbusFaultRecoveryTargetChannel() {
        return this.channel(ChannelId.MODBUS_FAULT_RECOVERY_TARGET);
    }

    public default IntegerReadChannel getModbusTcpLossStrategyEnableReadoutChannel() {
        return this.channel(ChannelId.MODBUS_TCP_LOSS_STRATEGY_ENABLE_READOUT);
    }

    public default IntegerWriteChannel getModbusTcpLossStrategyEnableTargetChannel() {
        // The last accessor; its target is WRITE_ONLY like every _TARGET id, and its readout holds
        // what the device reports.
        return this.channel(ChannelId.MODBUS_TCP_LOSS_STRATEGY_ENABLE_TARGET);
    }
}
