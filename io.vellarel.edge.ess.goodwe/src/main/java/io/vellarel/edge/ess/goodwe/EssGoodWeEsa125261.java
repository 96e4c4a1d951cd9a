/*
 * Declares the channel catalogue for a battery storage system as a single enum. Each constant
 * pairs a name with a Doc that records the value type, unit, persistence priority, access mode or
 * explanatory text. The constants fall into five groups: enumerated status readings; scaled AC,
 * backup, bus and battery measurements; energy counters; raw fault registers with their decoded
 * text and level channels; and remote-control readouts with matching write-only setpoints. Every
 * Doc is built once, when the enum class initialises, and doc() hands it back unchanged.
 */
package io.vellarel.edge.ess.goodwe;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.Level;
import io.vellarel.common.channel.PersistencePriority;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.ess.goodwe.enums.BatteryWorkingStatus;
import io.vellarel.edge.ess.goodwe.enums.CommunicationStatus;
import io.vellarel.edge.ess.goodwe.enums.EnableDisable;
import io.vellarel.edge.ess.goodwe.enums.OpenClose;
import io.vellarel.edge.ess.goodwe.enums.PcsWorkingStatus;
import io.vellarel.edge.ess.goodwe.enums.RemoteControlObject;
import io.vellarel.edge.ess.goodwe.enums.WorkingStatus;

/**
 * The interface holds only the nested enum and declares no methods, so implementing it adds no
 * abstract methods.
 */
public interface EssGoodWeEsa125261 {

	/**
	 * Implements the ChannelId contract by supplying doc(). Java derives each constant's name()
	 * from its identifier and its ordinal() from its declaration position, so inserting a constant
	 * in the middle shifts the ordinal of every later one.
	 */
	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {

		/**
		 * Status channels receive the full values() array of their enum when this class
		 * initialises. Adding or reordering constants in that enum therefore changes what is
		 * passed here without any edit to this file.
		 */
		WORKING_STATUS(Doc.of(WorkingStatus.values()) //
				.persistencePriority(PersistencePriority.HIGH)), //
		PCS_WORKING_STATUS(Doc.of(PcsWorkingStatus.values()) //
				.persistencePriority(PersistencePriority.HIGH)), //
		BATTERY_WORKING_STATUS(Doc.of(BatteryWorkingStatus.values()) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * The BMS and meter link states both draw on CommunicationStatus, so any change to that
		 * enum affects the two channels together.
		 */
		BMS_COMMUNICATION_STATUS(Doc.of(CommunicationStatus.values()) //
				.persistencePriority(PersistencePriority.HIGH)), //
		METER_COMMUNICATION_STATUS(Doc.of(CommunicationStatus.values()) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * The model designation is typed as a string rather than an enum, so it carries no fixed
		 * list of values here.
		 */
		EQUIPMENT_MODEL(Doc.of(VellarelType.STRING) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Voltages are integers in millivolts, so a 230 V phase reads 230000. Integer typing means
		 * the resolution is 1 mV, with no fractional part.
		 */
		AC_VOLTAGE_L1(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		AC_VOLTAGE_L2(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		AC_VOLTAGE_L3(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Currents use milliamperes, so 12.5 A appears as 12500.
		 */
		AC_CURRENT_L1(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIAMPERE) //
				.persistencePriority(PersistencePriority.HIGH)), //
		AC_CURRENT_L2(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIAMPERE) //
				.persistencePriority(PersistencePriority.HIGH)), //
		AC_CURRENT_L3(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIAMPERE) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Frequencies are in millihertz, so 50 Hz is stored as 50000 and 49.98 Hz as 49980.
		 */
		AC_FREQUENCY_L1(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIHERTZ) //
				.persistencePriority(PersistencePriority.HIGH)), //
		AC_FREQUENCY_L2(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIHERTZ) //
				.persistencePriority(PersistencePriority.HIGH)), //
		AC_FREQUENCY_L3(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIHERTZ) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * The total active power is followed by one channel per phase, all as integer watts. The
		 * per-phase channels are declared separately from the total, so nothing in this enum ties
		 * the total to their sum.
		 */
		AC_ACTIVE_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		AC_ACTIVE_POWER_L1(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		AC_ACTIVE_POWER_L2(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		AC_ACTIVE_POWER_L3(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Reactive power is the only channel in VOLT_AMPERE_REACTIVE, and it has no per-phase
		 * split.
		 */
		AC_REACTIVE_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.VOLT_AMPERE_REACTIVE) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Backup output voltages use the same millivolt scale as the grid-side AC voltages above.
		 */
		BACKUP_OUTPUT_VOLTAGE_L1(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		BACKUP_OUTPUT_VOLTAGE_L2(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		BACKUP_OUTPUT_VOLTAGE_L3(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Backup output power is declared for L1 and L2, in whole watts.
		 */
		BACKUP_OUTPUT_POWER_L1(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		BACKUP_OUTPUT_POWER_L2(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Temperatures are integer channels in degrees Celsius, so a reading can only hold whole
		 * degrees. The same unit is reused for the battery and rack cell temperatures below.
		 */
		PCS_ENVIRONMENTAL_TEMPERATURE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.DEGREE_CELSIUS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		PCS_INTERNAL_TEMPERATURE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.DEGREE_CELSIUS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * BUS_VOLTAGE and NBUS_VOLTAGE are both millivolt integers. The largest value an int can
		 * hold, 2147483647 mV, is about 2147 kV.
		 */
		BUS_VOLTAGE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		NBUS_VOLTAGE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Battery voltage, current and power are declared independently, so nothing in this enum
		 * derives one from the others. As a scale check, 800000 mV and 25000 mA correspond to 800
		 * V × 25 A = 20000 W.
		 */
		BATTERY_VOLTAGE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		BATTERY_CURRENT(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIAMPERE) //
				.persistencePriority(PersistencePriority.HIGH)), //
		BATTERY_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		BATTERY_TEMPERATURE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.DEGREE_CELSIUS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * State of charge is an integer percentage, so it moves in one-percent steps; SOH below
		 * uses the same unit.
		 */
		BATTERY_SOC(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.PERCENT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * The rack extremes pair max and min cell temperature in degrees Celsius with max and min
		 * cell voltage in millivolts, so a cell at 3.325 V reads 3325.
		 */
		RACK_MAX_CELL_TEMPERATURE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.DEGREE_CELSIUS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		RACK_MIN_CELL_TEMPERATURE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.DEGREE_CELSIUS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		RACK_MAX_CELL_VOLTAGE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		RACK_MIN_CELL_VOLTAGE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		SOH(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.PERCENT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * The charge and discharge current limits share the milliampere scale of BATTERY_CURRENT.
		 * A 100 A limit is therefore 100000 and compares directly with that channel's value.
		 */
		CHARGE_CURRENT_LIMIT(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIAMPERE) //
				.persistencePriority(PersistencePriority.HIGH)), //
		DISCHARGE_CURRENT_LIMIT(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIAMPERE) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Capacity is in ampere-hours, not watt-hours, so it must be multiplied by a voltage to
		 * give energy: 280 Ah at 800 V is 224000 Wh.
		 */
		BATTERY_CAPACITY(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.AMPERE_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * The charge and discharge voltage bounds use millivolts like BATTERY_VOLTAGE, so they
		 * compare with it without conversion.
		 */
		MAX_CHARGE_VOLTAGE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		MIN_DISCHARGE_VOLTAGE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Insulation impedance is in kilohms, so 1.5 MΩ reads 1500.
		 */
		INSULATION_IMPEDANCE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.KILOOHM) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Energy counters come in pairs: each TOTAL_ channel is a LONG in cumulated watt-hours,
		 * and each DAILY_ channel is an INTEGER in plain watt-hours. A long lets a lifetime total
		 * pass 2147483647 Wh (about 2.1 GWh), which an int cannot hold.
		 */
		TOTAL_SOLD_ENERGY(Doc.of(VellarelType.LONG) //
				.unit(Unit.CUMULATED_WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		DAILY_SOLD_ENERGY(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		TOTAL_PURCHASED_ENERGY(Doc.of(VellarelType.LONG) //
				.unit(Unit.CUMULATED_WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		DAILY_PURCHASED_ENERGY(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		TOTAL_LOAD_ENERGY(Doc.of(VellarelType.LONG) //
				.unit(Unit.CUMULATED_WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		DAILY_LOAD_ENERGY(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		TOTAL_BATTERY_CHARGE_ENERGY(Doc.of(VellarelType.LONG) //
				.unit(Unit.CUMULATED_WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		DAILY_BATTERY_CHARGE_ENERGY(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		TOTAL_BATTERY_DISCHARGE_ENERGY(Doc.of(VellarelType.LONG) //
				.unit(Unit.CUMULATED_WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		DAILY_BATTERY_DISCHARGE_ENERGY(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Running time is a LONG counted in whole hours.
		 */
		TOTAL_DURATION(Doc.of(VellarelType.LONG) //
				.unit(Unit.HOUR) //
				.persistencePriority(PersistencePriority.HIGH)), //

		/**
		 * The fault block follows a pattern: each raw register is an INTEGER with high persistence
		 * priority, often followed by a _TEXT string channel and a Level channel. The _TEXT and
		 * Level entries set no persistence priority, unlike the raw value. Not every register has
		 * both companions, so check the neighbouring constants before assuming a pair exists.
		 */
		FAULT_GRID_END_INFORMATION_1(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32000, Table 8-2: Fault Information 1 at the Grid End") //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * The decoded string is a separate channel from the raw integer, so the number and its
		 * readable form sit side by side.
		 */
		FAULT_GRID_END_INFORMATION_1_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-2 active grid-end faults")), //
		/**
		 * This Level.FAULT channel drops the naming used by the later table channels: it is
		 * FAULT_GRID_END rather than FAULT_GRID_END_INFORMATION_1_FAULT.
		 */
		FAULT_GRID_END(Doc.of(Level.FAULT) //
				.text("Table 8-2 reports at least one grid-end fault")), //
		/**
		 * This register has a raw value only, with no _TEXT or Level companion.
		 */
		FAULT_GRID_END_INFORMATION_2(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32001: Grid End reserve") //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * From here, each table register follows the three-part layout of raw integer, _TEXT
		 * string and _FAULT level.
		 */
		FAULT_SYSTEM_INFORMATION_1(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32002, Table 8-3") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_SYSTEM_INFORMATION_1_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-3 active system faults")), //
		FAULT_SYSTEM_INFORMATION_1_FAULT(Doc.of(Level.FAULT) //
				.text("Table 8-3 reports at least one system fault")), //
		FAULT_SYSTEM_INFORMATION_2(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32003, Table 8-4") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_SYSTEM_INFORMATION_2_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-4 active system faults")), //
		FAULT_SYSTEM_INFORMATION_2_FAULT(Doc.of(Level.FAULT) //
				.text("Table 8-4 reports at least one system fault")), //
		FAULT_EQUIPMENT_INFORMATION_1(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32004, Table 8-5") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_EQUIPMENT_INFORMATION_1_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-5 active equipment faults")), //
		FAULT_EQUIPMENT_INFORMATION_1_FAULT(Doc.of(Level.FAULT) //
				.text("Table 8-5 reports at least one equipment fault")), //
		FAULT_EQUIPMENT_INFORMATION_2(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32005, Table 8-6") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_EQUIPMENT_INFORMATION_2_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-6 active equipment faults")), //
		FAULT_EQUIPMENT_INFORMATION_2_FAULT(Doc.of(Level.FAULT) //
				.text("Table 8-6 reports at least one equipment fault")), //
		FAULT_DC_INFORMATION_1(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32006, Table 8-7") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_DC_INFORMATION_1_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-7 active DC faults")), //
		FAULT_DC_INFORMATION_1_FAULT(Doc.of(Level.FAULT) //
				.text("Table 8-7 reports at least one DC fault")), //
		/**
		 * The two registers labelled reserved keep only a raw integer channel, with no decoded
		 * text or level.
		 */
		FAULT_BAT_SIDE_INFORMATION_1(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32009: reserved") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_BAT_SIDE_INFORMATION_2(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32010: reserved") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_INTERNAL_INFORMATION_1(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32012, Table 8-8") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_INTERNAL_INFORMATION_1_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-8 active internal faults")), //
		FAULT_INTERNAL_INFORMATION_1_FAULT(Doc.of(Level.FAULT) //
				.text("Table 8-8 reports at least one internal fault")), //
		FAULT_INTERNAL_INFORMATION_2(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32013, Table 8-9") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_INTERNAL_INFORMATION_2_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-9 active internal faults")), //
		FAULT_INTERNAL_INFORMATION_2_FAULT(Doc.of(Level.FAULT) //
				.text("Table 8-9 reports at least one internal fault")), //
		FAULT_INTERNAL_INFORMATION_4(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32015, Table 8-10") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_INTERNAL_INFORMATION_4_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-10 active internal faults")), //
		FAULT_INTERNAL_INFORMATION_4_FAULT(Doc.of(Level.FAULT) //
				.text("Table 8-10 reports at least one internal fault")), //
		/**
		 * The alarm register follows the same three-part layout, but its level channel is a
		 * warning rather than a fault.
		 */
		FAULT_ALARM_INFORMATION_1(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32016, Table 8-11") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_ALARM_INFORMATION_1_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-11 active alarms")), //
		/**
		 * This channel uses Level.WARNING instead of Level.FAULT, and its suffix is _WARNING to
		 * match.
		 */
		FAULT_ALARM_INFORMATION_1_WARNING(Doc.of(Level.WARNING) //
				.text("Table 8-11 reports at least one alarm")), //
		/**
		 * The voltage and frequency protection subcodes carry raw, _TEXT and _FAULT channels,
		 * while the subcodes further down carry at most raw and _TEXT.
		 */
		FAULT_POWER_GRID_VOLTAGE_PROTECTION_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32030, Table 8-12") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_POWER_GRID_VOLTAGE_PROTECTION_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-12 power grid voltage protection subcode")), //
		FAULT_POWER_GRID_VOLTAGE_PROTECTION_SUBCODE_FAULT(Doc.of(Level.FAULT) //
				.text("Table 8-12 reports a power grid voltage protection subcode")), //
		FAULT_POWER_GRID_FREQUENCY_PROTECTION_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32031, Table 8-13") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_POWER_GRID_FREQUENCY_PROTECTION_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-13 power grid frequency protection subcode")), //
		FAULT_POWER_GRID_FREQUENCY_PROTECTION_SUBCODE_FAULT(Doc.of(Level.FAULT) //
				.text("Table 8-13 reports a power grid frequency protection subcode")), //
		/**
		 * This subcode and the next one are raw-only channels, with no decoded text or level.
		 */
		FAULT_INTERNAL_COMMUNICATION_MODULE_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32032: internal communication module subcode") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_SENSOR_ABNORMAL_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32033: abnormal sensor subcode") //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * From here to the end of the fault block, the table-backed registers have a raw integer
		 * and a _TEXT channel but no Level channel of their own.
		 */
		FAULT_RELAY_ABNORMAL_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32034, Table 8-14") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_RELAY_ABNORMAL_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-14 relay abnormal subcode")), //
		FAULT_INTERNAL_FAN_FAULT_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32035, Table 8-15") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_INTERNAL_FAN_FAULT_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-15 internal fan fault subcode")), //
		FAULT_EXTERNAL_FAN_FAULT_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32036, Table 8-16") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_EXTERNAL_FAN_FAULT_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-16 external fan fault subcode")), //
		FAULT_MODULE_TEMPERATURE_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32037: module temperature subcode") //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Registers in the 32200 range follow the raw plus _TEXT layout, except the two labelled
		 * reserved.
		 */
		FAULT_EXTERNAL_SHUTDOWN_FAULT(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32200, Table 8-17") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_EXTERNAL_SHUTDOWN_FAULT_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-17 external shutdown fault")), //
		FAULT_FLASH_MALFUNCTION(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32201, Table 8-18") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_FLASH_MALFUNCTION_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-18 flash malfunction")), //
		FAULT_COMMUNICATION_MALFUNCTION_1(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32203, Table 8-20") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_COMMUNICATION_MALFUNCTION_1_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-20 communication malfunction 1")), //
		FAULT_FIRST_BMS_FAULT_1(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32208, Table 8-21") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_FIRST_BMS_FAULT_1_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-21 first BMS fault 1")), //
		FAULT_FIRST_BMS_FAULT_2(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32209, Table 8-22") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_FIRST_BMS_FAULT_2_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-22 first BMS fault 2")), //
		/**
		 * The second-BMS registers labelled reserved carry only the raw value.
		 */
		FAULT_SECOND_BMS_FAULT_1(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32210: reserved") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_SECOND_BMS_FAULT_2(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32211: reserved") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_CABINET_FAILURE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32213, Table 8-23") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_CABINET_FAILURE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-23 cabinet failure")), //
		/**
		 * The battery protection subcodes for voltage, current, temperature and imbalance each
		 * pair a raw integer with a decoded string.
		 */
		FAULT_BATTERY_VOLTAGE_PROTECTION_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32220, Table 8-24") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_BATTERY_VOLTAGE_PROTECTION_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-24 battery voltage protection subcode")), //
		FAULT_BATTERY_CURRENT_PROTECTION_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32221, Table 8-25") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_BATTERY_CURRENT_PROTECTION_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-25 battery current protection subcode")), //
		FAULT_BATTERY_TEMPERATURE_PROTECTION_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32222, Table 8-26") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_BATTERY_TEMPERATURE_PROTECTION_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-26 battery temperature protection subcode")), //
		FAULT_BATTERY_IMBALANCE_PROTECTION_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32223, Table 8-27") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_BATTERY_IMBALANCE_PROTECTION_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-27 battery imbalance protection subcode")), //
		FAULT_INSULATION_RESISTANCE_ACQUISITION_LINE_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32224, Table 8-28") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_INSULATION_RESISTANCE_ACQUISITION_LINE_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-28 insulation resistance/acquisition line subcode")), //
		FAULT_BMS1_OTHER_FAULT_SUBCODE_1(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32225, Table 8-29") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_BMS1_OTHER_FAULT_SUBCODE_1_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-29 BMS1 other fault subcode 1")), //
		FAULT_BMS1_OTHER_FAULT_3_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32242, Table 8-30") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_BMS1_OTHER_FAULT_3_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-30 BMS1 other fault 3 subcode")), //
		FAULT_LIQUID_COOLING_1_ALARM_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32243, Table 8-31") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_LIQUID_COOLING_1_ALARM_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-31 liquid cooling 1 alarm subcode")), //
		FAULT_LIQUID_COOLING_FAULT_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32245, Table 8-33") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_LIQUID_COOLING_FAULT_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-33 liquid cooling fault subcode")), //
		FAULT_APOLLO_CABINET_EQUIPMENT_FAULT_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32246, Table 8-34") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_APOLLO_CABINET_EQUIPMENT_FAULT_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-34 Apollo cabinet equipment fault subcode")), //
		FAULT_AIR_CONDITIONING_FAULT_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32253, Table 8-35") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_AIR_CONDITIONING_FAULT_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-35 air conditioning fault subcode")), //
		FAULT_FIRE_FAULT_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32255, Table 8-36") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_FIRE_FAULT_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-36 fire fault subcode")), //
		FAULT_BMS1_INTERNAL_FAULT_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32257, Table 8-37") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_BMS1_INTERNAL_FAULT_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-37 BMS1 internal fault subcode")), //
		FAULT_LIQUID_COOLING_3_ALARM_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32261, Table 8-38") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_LIQUID_COOLING_3_ALARM_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-38 liquid cooling 3 alarm subcode")), //
		FAULT_LIQUID_COOLING_4_ALARM_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32262, Table 8-39") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_LIQUID_COOLING_4_ALARM_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-39 liquid cooling 4 alarm subcode")), //
		FAULT_LIQUID_COOLING_5_ALARM_SUBCODE(Doc.of(VellarelType.INTEGER) //
				.text("Raw value of register 32263, Table 8-40") //
				.persistencePriority(PersistencePriority.HIGH)), //
		FAULT_LIQUID_COOLING_5_ALARM_SUBCODE_TEXT(Doc.of(VellarelType.STRING) //
				.text("Decoded Table 8-40 liquid cooling 5 alarm subcode")), //
		/**
		 * This single string channel has no persistence priority set and no paired raw register.
		 */
		FAULT_OVERVIEW(Doc.of(VellarelType.STRING) //
				.text("Raw alarm/fault register overview")), //

		/**
		 * The remote-control readouts use enums and high persistence priority, while their SET_
		 * counterparts below are write-only integers with no persistence priority.
		 */
		ENABLE_REMOTE_ADJUSTMENT_MODE(Doc.of(EnableDisable.values()) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Reads back the currently selected control object, drawn from every RemoteControlObject
		 * constant.
		 */
		REMOTE_CONTROL_OBJECT(Doc.of(RemoteControlObject.values()) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * The commanded active power as read back, an INTEGER in watts.
		 */
		TOTAL_ACTIVE_POWER_COMMAND_READOUT(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * This write-only setter takes a plain integer, not the EnableDisable enum its readout
		 * uses, so the caller supplies the numeric code directly.
		 */
		SET_ENABLE_REMOTE_ADJUSTMENT_MODE(Doc.of(VellarelType.INTEGER) //
				.accessMode(AccessMode.WRITE_ONLY)), //
		/**
		 * Likewise this takes a plain integer code, where REMOTE_CONTROL_OBJECT reports the enum
		 * form.
		 */
		SET_REMOTE_CONTROL_OBJECT(Doc.of(VellarelType.INTEGER) //
				.accessMode(AccessMode.WRITE_ONLY)), //
		/**
		 * The write-only active power target is in watts and typed LONG, while the readout
		 * TOTAL_ACTIVE_POWER_COMMAND_READOUT is an INTEGER.
		 */
		SET_ACTIVE_POWER_TARGET(Doc.of(VellarelType.LONG) //
				.unit(Unit.WATT) //
				.accessMode(AccessMode.WRITE_ONLY)), //
		/**
		 * The backup supply state uses OpenClose rather than EnableDisable. It is the last
		 * constant, so the semicolon after it ends the constant list and starts the enum body.
		 */
		ENABLE_BACKUP_POWER_SUPPLY(Doc.of(OpenClose.values()) //
				.persistencePriority(PersistencePriority.HIGH)); //

		/**
		 * Set once per constant during enum initialisation and never reassigned, since it is
		 * final.
		 */
		private final Doc doc;

		/**
		 * Enum constructors are implicitly private; each call receives the Doc built in that
		 * constant's initialiser.
		 */
		private ChannelId(Doc doc) {
			this.doc = doc;
		}

		/**
		 * Returns the stored Doc itself, so every caller for a given constant gets the same
		 * instance.
		 */
		@Override
		public Doc doc() {
			return this.doc;
		}
	}

}
