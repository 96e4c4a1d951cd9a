/*
 * Defines the channel set and typed accessors for an energy storage component that has a power
 * conversion side (PCS) and a battery management side (BMS). Each channel is declared once in the
 * nested ChannelId enum. Its Doc fixes the value type, unit, access mode and persistence priority,
 * and for alarm flags also a level and a label. The default methods look channels up by those ids
 * through channel(...) and read or set them, so an implementing class supplies the channel storage
 * while callers use typed getters and setters. Values meant for the device go through write-only
 * channels with setNextWriteValue, and the state machine position is kept in its own enum channel.
 */
package io.vellarel.edge.ess.sunaffairs;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.Level;
import io.vellarel.common.channel.PersistencePriority;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.DoubleWriteChannel;
import io.vellarel.edge.common.channel.EnumReadChannel;
import io.vellarel.edge.common.channel.EnumWriteChannel;
import io.vellarel.edge.common.channel.IntegerReadChannel;
import io.vellarel.edge.common.channel.IntegerWriteChannel;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.ess.api.ManagedSymmetricEss;
import io.vellarel.edge.ess.api.SymmetricEss;
import io.vellarel.edge.ess.sunaffairs.statemachine.SunaffairsState;
import io.vellarel.edge.timedata.api.TimedataProvider;

import org.osgi.service.event.EventHandler;

/**
 * Combines the managed and plain symmetric storage contracts with the component, OSGi event
 * handler and timedata provider roles, so a single implementing class answers to all of them; the
 * members below only add this device's channels and helpers.
 */
public interface EssSunaffairsExc241 extends ManagedSymmetricEss, SymmetricEss, VellarelComponent, EventHandler, TimedataProvider {

	/**
	 * Each constant keeps the Doc built in its initializer and returns it from doc(). The getters
	 * below return these channels as a class that has to match that Doc: INTEGER Docs pair with
	 * Integer channels, DOUBLE Docs with Double channels, and Docs built from enum values with
	 * Enum channels. Changing a type here therefore means changing the matching getter too.
	 */
	public enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {

		/**
		 * Grid-side AC measurements. Apparent power is in volt-amperes and frequency in hertz,
		 * while the per-phase voltages and currents use milli units, so 230 V is held as 230000.
		 */
		APPARENT_POWER(Doc.of(VellarelType.INTEGER).unit(Unit.VOLT_AMPERE)),
		VOLTAGE_L1(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIVOLT).persistencePriority(PersistencePriority.HIGH)),
		VOLTAGE_L2(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIVOLT).persistencePriority(PersistencePriority.HIGH)),
		VOLTAGE_L3(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIVOLT).persistencePriority(PersistencePriority.HIGH)),
		CURRENT_L1(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIAMPERE).persistencePriority(PersistencePriority.HIGH)),
		CURRENT_L2(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIAMPERE).persistencePriority(PersistencePriority.HIGH)),
		CURRENT_L3(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIAMPERE).persistencePriority(PersistencePriority.HIGH)),
		FREQUENCY(Doc.of(VellarelType.INTEGER).unit(Unit.HERTZ)),
		POWER_FACTOR(Doc.of(VellarelType.DOUBLE)),

		/**
		 * Battery-side readings. State of charge and health are DOUBLE percentages, the DC charge
		 * and discharge limits are currents in milliamperes rather than powers, and cell
		 * temperatures are whole degrees Celsius.
		 */
		BMS_RACK_VOLTAGE(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIVOLT).persistencePriority(PersistencePriority.HIGH)),
		BMS_STATE_OF_CHARGE(Doc.of(VellarelType.DOUBLE).unit(Unit.PERCENT)),
		BMS_STATE_OF_HEALTH(Doc.of(VellarelType.DOUBLE).unit(Unit.PERCENT)),
		DC_MAXIMUM_CHARGE_LIMIT(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIAMPERE)),
		DC_MAXIMUM_DISCHARGE_LIMIT(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIAMPERE)),
		/**
		 * A plain INTEGER with no enum attached, so its raw number is kept without named states.
		 */
		BMS_CHARGE_DISCHARGE_STATE(Doc.of(VellarelType.INTEGER)),
		BMS_INSULATION_RESISTANCE(Doc.of(VellarelType.INTEGER).unit(Unit.KILOOHM)),
		BMS_MAX_CELL_VOLTAGE(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIVOLT).persistencePriority(PersistencePriority.HIGH)),
		BMS_AVERAGE_CELL_VOLTAGE(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIVOLT).persistencePriority(PersistencePriority.HIGH)),
		BMS_MIN_CELL_VOLTAGE(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIVOLT).persistencePriority(PersistencePriority.HIGH)),
		BMS_MAX_CELL_TEMPERATURE(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS).persistencePriority(PersistencePriority.HIGH)),
		BMS_AVERAGE_CELL_TEMPERATURE(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS).persistencePriority(PersistencePriority.HIGH)),
		BMS_MIN_CELL_TEMPERATURE(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS).persistencePriority(PersistencePriority.HIGH)),

		/**
		 * Status reported by the PCS; getPcsStatus reads it back as a PcsStatusDisplay.
		 */
		PCS_STATUS_DISPLAY(Doc.of(PcsStatusDisplay.values())),
		/**
		 * Write-only, so it is reached only through getPcsStartStopCommandChannel and
		 * setPcsStartStopCommand; no method in this interface reads it.
		 */
		PCS_START_STOP_CMD(Doc.of(PcsStartStopCommand.values()).accessMode(AccessMode.WRITE_ONLY)),
		/**
		 * PCS_OPERATION_MODE is the readable mode and PCS_MODE_FIELD_SETTING_CMD its write-only
		 * counterpart. Both draw on PcsOperationMode, so a mode written through the command is
		 * expressed in the same enum as the mode read back.
		 */
		PCS_OPERATION_MODE(Doc.of(PcsOperationMode.values())),
		PCS_MODE_FIELD_SETTING_CMD(Doc.of(PcsOperationMode.values()).accessMode(AccessMode.WRITE_ONLY)),
		/**
		 * Readable active power in watts, kept apart from the write-only PCS_ACTIVE_POWER_SETPOINT
		 * below; nothing in this interface copies a written setpoint into this channel.
		 */
		PCS_ACTIVE_POWER_DISPLAY(Doc.of(VellarelType.INTEGER).unit(Unit.WATT)),
		PCS_ACTIVE_POWER_SETPOINT(Doc.of(VellarelType.INTEGER).unit(Unit.WATT).accessMode(AccessMode.WRITE_ONLY)),
		/**
		 * Power factor control: the mode is a PcsPowerFactorMode and the setpoint a unitless
		 * DOUBLE. Both are write-only and are set through setPcsPowerFactorMode and
		 * setPcsPowerFactorSetpoint.
		 */
		PCS_POWER_FACTOR_MODE(Doc.of(PcsPowerFactorMode.values()).accessMode(AccessMode.WRITE_ONLY)),
		PCS_POWER_FACTOR_SETPOINT(Doc.of(VellarelType.DOUBLE).accessMode(AccessMode.WRITE_ONLY)),
		PCS_REACTIVE_POWER_SETPOINT(Doc.of(VellarelType.INTEGER).unit(Unit.VOLT_AMPERE_REACTIVE).accessMode(AccessMode.WRITE_ONLY)),
		PCS_L1_CURRENT(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIAMPERE).persistencePriority(PersistencePriority.HIGH)),
		PCS_L2_CURRENT(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIAMPERE).persistencePriority(PersistencePriority.HIGH)),
		PCS_L3_CURRENT(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIAMPERE).persistencePriority(PersistencePriority.HIGH)),
		/**
		 * Current setpoint in milliamperes, the same unit as the per-phase PCS currents above, so
		 * a 10 A target is written as 10000.
		 */
		PCS_CURRENT_MODE_SETPOINT(Doc.of(VellarelType.INTEGER).unit(Unit.MILLIAMPERE).accessMode(AccessMode.WRITE_ONLY)),
		PCS_INVERTER_MODULE_TEMPERATURE(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS).persistencePriority(PersistencePriority.HIGH)),
		PCS_INVERTER_AMBIENT_TEMPERATURE(Doc.of(VellarelType.INTEGER).unit(Unit.DEGREE_CELSIUS).persistencePriority(PersistencePriority.HIGH)),

		/**
		 * The text of each alarm flag names one bit of a device register, here bit0 of PCS alarm
		 * register 1. All PCS alarm flags are Level.FAULT; the first four of register 1 get HIGH
		 * persistence priority and the rest get LOW.
		 */
		PCS_ALARM1_DC_BUS_OVERVOLTAGE(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.HIGH)
				.text("PCS Alarm 1 bit0: DC Bus overvoltage")),
		PCS_ALARM1_DC_BUS_UNDERVOLTAGE(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.HIGH)
				.text("PCS Alarm 1 bit1: DC Bus undervoltage")),
		PCS_ALARM1_AC_CURRENT_IMBALANCE(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.HIGH)
				.text("PCS Alarm 1 bit2: AC current imbalance (ingrid only)")),
		PCS_ALARM1_BATTERY_INSULATION_ABNORMALITY(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.HIGH)
				.text("PCS Alarm 1 bit3: Battery insulation abnormality")),
		PCS_ALARM1_BATTERY_OVERVOLTAGE(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit4: Battery overvoltage")),
		PCS_ALARM1_BATTERY_UNDERVOLTAGE(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit5: Battery undervoltage")),
		PCS_ALARM1_BATTERY_REVERSE_CONNECTION(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit6: Battery reverse connection")),
		PCS_ALARM1_RMS_OVERCURRENT(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit7: RMS overcurrent")),
		PCS_ALARM1_GRID_INVERTER_OVERCURRENT(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit8: Grid-connected inverter overcurrent")),
		PCS_ALARM1_GRID_OVERVOLTAGE(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit9: Grid overvoltage")),
		PCS_ALARM1_GRID_UNDERVOLTAGE(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit10: Grid undervoltage")),
		PCS_ALARM1_GRID_OVERFREQUENCY(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit11: Grid overfrequency")),
		PCS_ALARM1_GRID_UNDERFREQUENCY(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit12: Grid underfrequency")),
		PCS_ALARM1_PHASE_SEQUENCE_ERROR(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit13: Phase sequence error")),
		PCS_ALARM1_MODE_ERROR(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit14: Mode error")),
		PCS_ALARM1_AC_BUS_VOLTAGE_UNBALANCE(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 1 bit15: AC bus voltage unbalance")),

		/**
		 * Second PCS alarm register: only bits 0 to 3 have flags, all faults with LOW persistence
		 * priority.
		 */
		PCS_ALARM2_DC_OVERCURRENT(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 2 bit0: DC overcurrent")),
		PCS_ALARM2_DC_LIGHTNING_ARRESTER(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 2 bit1: DC lightning arrester")),
		PCS_ALARM2_AC_LIGHTNING_ARRESTER(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 2 bit2: AC lightning arrester")),
		PCS_ALARM2_LOAD_ARRESTER(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("PCS Alarm 2 bit3: Load arrester")),

		/**
		 * BMS rack fault flags cover bits 0 to 8, each a FAULT with LOW persistence priority.
		 */
		BMS_RACK_FAULT_BMU_HW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS rack fault bit0: BMU hardware fault")),
		BMS_RACK_FAULT_BCU_HW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS rack fault bit1: BCU hardware fault")),
		BMS_RACK_FAULT_FUSE_PROTECTOR(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS rack fault bit2: Fuse protector fault")),
		BMS_RACK_FAULT_CONTACTOR_ADHESION(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS rack fault bit3: Contactor adhesion fault")),
		BMS_RACK_FAULT_BMU_COMMUNICATION(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS rack fault bit4: BMU communication fault")),
		BMS_RACK_FAULT_BAU_COMMUNICATION(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS rack fault bit5: BAU communication fault")),
		BMS_RACK_FAULT_CURRENT_SENSOR(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS rack fault bit6: Current sensor fault")),
		BMS_RACK_FAULT_IMD(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS rack fault bit7: IMD fault")),
		BMS_RACK_FAULT_DISCONNECTOR_OPEN(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS rack fault bit8: Disconnector open while rack enabled")),

		/**
		 * BMS warning register with a flag for each of bits 0 to 15. These are the only flags at
		 * Level.WARNING; the alarm and critical alarm registers below repeat the same sixteen
		 * conditions as FAULT.
		 */
		BMS_WARNING_RACK_VOLTAGE_HIGH(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit0: Rack voltage high")),
		BMS_WARNING_RACK_VOLTAGE_LOW(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit1: Rack voltage low")),
		BMS_WARNING_CELL_VOLTAGE_HIGH(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit2: Cell voltage high")),
		BMS_WARNING_CELL_VOLTAGE_LOW(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit3: Cell voltage low")),
		BMS_WARNING_DISCHARGE_OVERCURRENT(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit4: Discharge overcurrent")),
		BMS_WARNING_CHARGE_OVERCURRENT(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit5: Charge overcurrent")),
		BMS_WARNING_DISCHARGE_TEMPERATURE_HIGH(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit6: Discharge temperature high")),
		BMS_WARNING_DISCHARGE_TEMPERATURE_LOW(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit7: Discharge temperature low")),
		BMS_WARNING_CHARGE_TEMPERATURE_HIGH(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit8: Charge temperature high")),
		BMS_WARNING_CHARGE_TEMPERATURE_LOW(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit9: Charge temperature low")),
		BMS_WARNING_INSULATION_LOW(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit10: Insulation low")),
		BMS_WARNING_TERMINAL_TEMPERATURE_HIGH(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit11: Terminal temperature high")),
		BMS_WARNING_HVB_TEMPERATURE_HIGH(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit12: HVB temperature high")),
		BMS_WARNING_CELL_VOLTAGE_DIFFERENCE_HIGH(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit13: Cell voltage difference high")),
		BMS_WARNING_CELL_TEMPERATURE_DIFFERENCE_HIGH(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit14: Cell temperature difference high")),
		BMS_WARNING_SOC_LOW(Doc.of(Level.WARNING).persistencePriority(PersistencePriority.LOW)
				.text("BMS warning bit15: SOC low")),

		/**
		 * BMS alarm register: same bit layout and conditions as the warning register, at
		 * Level.FAULT.
		 */
		BMS_ALARM_RACK_VOLTAGE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit0: Rack voltage high")),
		BMS_ALARM_RACK_VOLTAGE_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit1: Rack voltage low")),
		BMS_ALARM_CELL_VOLTAGE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit2: Cell voltage high")),
		BMS_ALARM_CELL_VOLTAGE_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit3: Cell voltage low")),
		BMS_ALARM_DISCHARGE_OVERCURRENT(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit4: Discharge overcurrent")),
		BMS_ALARM_CHARGE_OVERCURRENT(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit5: Charge overcurrent")),
		BMS_ALARM_DISCHARGE_TEMPERATURE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit6: Discharge temperature high")),
		BMS_ALARM_DISCHARGE_TEMPERATURE_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit7: Discharge temperature low")),
		BMS_ALARM_CHARGE_TEMPERATURE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit8: Charge temperature high")),
		BMS_ALARM_CHARGE_TEMPERATURE_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit9: Charge temperature low")),
		BMS_ALARM_INSULATION_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit10: Insulation low")),
		BMS_ALARM_TERMINAL_TEMPERATURE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit11: Terminal temperature high")),
		BMS_ALARM_HVB_TEMPERATURE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit12: HVB temperature high")),
		BMS_ALARM_CELL_VOLTAGE_DIFFERENCE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit13: Cell voltage difference high")),
		BMS_ALARM_CELL_TEMPERATURE_DIFFERENCE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit14: Cell temperature difference high")),
		BMS_ALARM_SOC_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS alarm bit15: SOC low")),

		/**
		 * BMS critical alarm register: again the same sixteen conditions in the same bit order,
		 * also FAULT, so the three BMS registers differ only by level and label prefix.
		 */
		BMS_CRITICAL_ALARM_RACK_VOLTAGE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit0: Rack voltage high")),
		BMS_CRITICAL_ALARM_RACK_VOLTAGE_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit1: Rack voltage low")),
		BMS_CRITICAL_ALARM_CELL_VOLTAGE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit2: Cell voltage high")),
		BMS_CRITICAL_ALARM_CELL_VOLTAGE_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit3: Cell voltage low")),
		BMS_CRITICAL_ALARM_DISCHARGE_OVERCURRENT(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit4: Discharge overcurrent")),
		BMS_CRITICAL_ALARM_CHARGE_OVERCURRENT(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit5: Charge overcurrent")),
		BMS_CRITICAL_ALARM_DISCHARGE_TEMPERATURE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit6: Discharge temperature high")),
		BMS_CRITICAL_ALARM_DISCHARGE_TEMPERATURE_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit7: Discharge temperature low")),
		BMS_CRITICAL_ALARM_CHARGE_TEMPERATURE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit8: Charge temperature high")),
		BMS_CRITICAL_ALARM_CHARGE_TEMPERATURE_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit9: Charge temperature low")),
		BMS_CRITICAL_ALARM_INSULATION_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit10: Insulation low")),
		BMS_CRITICAL_ALARM_TERMINAL_TEMPERATURE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit11: Terminal temperature high")),
		BMS_CRITICAL_ALARM_HVB_TEMPERATURE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit12: HVB temperature high")),
		BMS_CRITICAL_ALARM_CELL_VOLTAGE_DIFFERENCE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit13: Cell voltage difference high")),
		BMS_CRITICAL_ALARM_CELL_TEMPERATURE_DIFFERENCE_HIGH(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit14: Cell temperature difference high")),
		BMS_CRITICAL_ALARM_SOC_LOW(Doc.of(Level.FAULT).persistencePriority(PersistencePriority.LOW)
				.text("BMS critical alarm bit15: SOC low")),

		/**
		 * Write-only integer for clearing error registers. resetErrors writes the value named in
		 * this text, so the two must be kept in step.
		 */
		RESET_ERRORS_COMMAND(Doc.of(VellarelType.INTEGER).accessMode(AccessMode.WRITE_ONLY)
				.text("Write 85 to reset PCS/BMS error registers")),

		/**
		 * State machine position, stored as a SunaffairsState with LOW persistence priority and
		 * reached through the state machine getters and _setStateMachine below.
		 */
		STATE_MACHINE(Doc.of(SunaffairsState.values()).persistencePriority(PersistencePriority.LOW));

		/**
		 * Assigned once in the constructor and never changed, so doc() on a constant always
		 * returns the same Doc instance.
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
	 * Returned as EnumReadChannel, matching the enum-based Doc of STATE_MACHINE.
	 */
	public default EnumReadChannel getStateMachineChannel() {
		return this.channel(ChannelId.STATE_MACHINE);
	}

	/**
	 * Converts the channel's value() to a SunaffairsState. _setStateMachine writes through
	 * setNextValue rather than this value() call.
	 */
	public default SunaffairsState getStateMachineState() {
		return this.getStateMachineChannel().value().asEnum();
	}

	/**
	 * STATE_MACHINE is returned as a read channel, so the state is stored with setNextValue
	 * instead of setNextWriteValue. Unlike the write setters below, this declares no checked
	 * exception.
	 */
	public default void _setStateMachine(SunaffairsState state) {
		this.getStateMachineChannel().setNextValue(state);
	}

	/**
	 * Rack voltage in millivolts, exposed as the raw read channel rather than a converted value.
	 */
	public default IntegerReadChannel getBmsRackVoltageChannel() {
		return this.channel(ChannelId.BMS_RACK_VOLTAGE);
	}

	/**
	 * Both DC limits are read channels in milliamperes, so a limit of 50 A reads as 50000.
	 */
	public default IntegerReadChannel getDcMaximumChargeLimitChannel() {
		return this.channel(ChannelId.DC_MAXIMUM_CHARGE_LIMIT);
	}

	public default IntegerReadChannel getDcMaximumDischargeLimitChannel() {
		return this.channel(ChannelId.DC_MAXIMUM_DISCHARGE_LIMIT);
	}

	public default EnumReadChannel getPcsStatusDisplayChannel() {
		return this.channel(ChannelId.PCS_STATUS_DISPLAY);
	}

	/**
	 * Converts the current status value to a PcsStatusDisplay through asEnum().
	 */
	public default PcsStatusDisplay getPcsStatus() {
		return this.getPcsStatusDisplayChannel().value().asEnum();
	}

	/**
	 * Write channel for the start/stop command; setPcsStartStopCommand is the typed way to set it.
	 */
	public default EnumWriteChannel getPcsStartStopCommandChannel() {
		return this.channel(ChannelId.PCS_START_STOP_CMD);
	}

	/**
	 * Takes a PcsStartStopCommand, so only that enum's values reach the channel. Any failure of
	 * setNextWriteValue reaches the caller as a VellarelNamedException.
	 */
	public default void setPcsStartStopCommand(PcsStartStopCommand value) throws VellarelNamedException {
		this.getPcsStartStopCommandChannel().setNextWriteValue(value);
	}

	public default EnumWriteChannel getPcsModeFieldSettingCommandChannel() {
		return this.channel(ChannelId.PCS_MODE_FIELD_SETTING_CMD);
	}

	/**
	 * Sets the requested operation mode; the mode the PCS reports is read from PCS_OPERATION_MODE,
	 * a separate channel.
	 */
	public default void setPcsModeFieldSettingCommand(PcsOperationMode value) throws VellarelNamedException {
		this.getPcsModeFieldSettingCommandChannel().setNextWriteValue(value);
	}

	public default EnumWriteChannel getPcsPowerFactorModeChannel() {
		return this.channel(ChannelId.PCS_POWER_FACTOR_MODE);
	}

	/**
	 * Selects how the power factor is controlled; the value for it goes through
	 * setPcsPowerFactorSetpoint.
	 */
	public default void setPcsPowerFactorMode(PcsPowerFactorMode value) throws VellarelNamedException {
		this.getPcsPowerFactorModeChannel().setNextWriteValue(value);
	}

	public default DoubleWriteChannel getPcsPowerFactorSetpointChannel() {
		return this.channel(ChannelId.PCS_POWER_FACTOR_SETPOINT);
	}

	/**
	 * Passes the double on unchanged, with no scaling or range check; the Doc declares no unit.
	 */
	public default void setPcsPowerFactorSetpoint(double value) throws VellarelNamedException {
		this.getPcsPowerFactorSetpointChannel().setNextWriteValue(value);
	}

	public default IntegerWriteChannel getPcsActivePowerSetpointChannel() {
		return this.channel(ChannelId.PCS_ACTIVE_POWER_SETPOINT);
	}

	/**
	 * Active power setpoint in watts, passed as given with no clamping to the DC limits or any
	 * other range; for example, 5000 requests 5 kW.
	 */
	public default void setPcsActivePowerSetpoint(int value) throws VellarelNamedException {
		this.getPcsActivePowerSetpointChannel().setNextWriteValue(value);
	}

	public default IntegerWriteChannel getPcsReactivePowerSetpointChannel() {
		return this.channel(ChannelId.PCS_REACTIVE_POWER_SETPOINT);
	}

	/**
	 * Reactive power setpoint in var, with no range check in this method.
	 */
	public default void setPcsReactivePowerSetpoint(int value) throws VellarelNamedException {
		this.getPcsReactivePowerSetpointChannel().setNextWriteValue(value);
	}

	public default IntegerWriteChannel getPcsCurrentModeSetpointChannel() {
		return this.channel(ChannelId.PCS_CURRENT_MODE_SETPOINT);
	}

	/**
	 * Current setpoint in milliamperes; for example, 10 A is passed as 10000.
	 */
	public default void setPcsCurrentModeSetpoint(int value) throws VellarelNamedException {
		this.getPcsCurrentModeSetpointChannel().setNextWriteValue(value);
	}

	public default IntegerWriteChannel getResetErrorsCommandChannel() {
		return this.channel(ChannelId.RESET_ERRORS_COMMAND);
	}

	/**
	 * Writes the fixed value 85 that the RESET_ERRORS_COMMAND text names. The method takes no
	 * parameter, so any other value has to be written through getResetErrorsCommandChannel
	 * directly.
	 */
	public default void resetErrors() throws VellarelNamedException {
		this.getResetErrorsCommandChannel().setNextWriteValue(85);
	}

}
