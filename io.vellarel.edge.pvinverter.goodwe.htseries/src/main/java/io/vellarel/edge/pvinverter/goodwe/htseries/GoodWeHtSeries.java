/*
 * Lists the inverter's own channels with their type and unit. They run from PV string readings and
 * temperatures over error and alarm codes to device settings. The interface also gives typed
 * access to the three writable limit channels. Only the three _TARGET constants declare READ_WRITE
 * access.
 */
package io.vellarel.edge.pvinverter.goodwe.htseries;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.IntegerWriteChannel;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * Nature of a GoodWe HT-Series PV inverter: the device's own channels beside those of the meter
 * and PV inverter natures. The three {@code _TARGET} channels are written to the device in the
 * write phase; the {@code _READBACK} channels hold what the device reports at the same registers.
 */
public interface GoodWeHtSeries extends VellarelComponent {

	/**
	 * Each constant holds the Doc given to it, and doc() returns it unchanged.
	 */
	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		/**
		 * Model name, e.g. {@code GW110K-HT}; sets max active and apparent power.
		 */
		MODEL_NAME(Doc.of(VellarelType.STRING)), //
		SERIAL_NUMBER(Doc.of(VellarelType.STRING)), //
		/**
		 * Voltage in V and current in A for PV inputs 01 to 24, one FLOAT pair per input, 48
		 * channels in all.
		 */
		PV_01_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_01_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_02_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_02_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_03_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_03_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_04_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_04_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_05_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_05_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_06_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_06_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_07_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_07_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_08_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_08_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_09_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_09_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_10_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_10_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_11_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_11_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_12_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_12_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_13_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_13_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_14_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_14_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_15_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_15_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_16_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_16_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_17_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_17_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_18_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_18_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_19_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_19_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_20_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_20_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_21_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_21_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_22_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_22_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_23_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_23_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		PV_24_VOLTAGE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		PV_24_CURRENT(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.AMPERE)), //
		/**
		 * Line-to-line voltages between the three phases, as FLOAT in V.
		 */
		LINE_VOLTAGE_A_B(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		LINE_VOLTAGE_B_C(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		LINE_VOLTAGE_C_A(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.VOLT)), //
		/**
		 * Internal temperature in °C, a FLOAT like CABINET_TEMPERATURE_2 further down.
		 */
		INTERNAL_TEMPERATURE(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Energy of the day in Wh, held as LONG.
		 */
		DAILY_YIELD_ENERGY(Doc.of(VellarelType.LONG) //
				.unit(Unit.WATT_HOURS)), //
		/**
		 * Three INTEGER channels, as are RTC_WRITE_1 to RTC_WRITE_3 further down.
		 */
		RTC_READ_1(Doc.of(VellarelType.INTEGER)), //
		RTC_READ_2(Doc.of(VellarelType.INTEGER)), //
		RTC_READ_3(Doc.of(VellarelType.INTEGER)), //
		CABINET_TEMPERATURE_2(Doc.of(VellarelType.FLOAT) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * The raw code is held as LONG and the next constant holds its text; SLAVE_DSP_ERROR_CODE
		 * is split the same way.
		 */
		MASTER_DSP_ERROR_CODE(Doc.of(VellarelType.LONG)), //
		/**
		 * The set bits of {@code MASTER_DSP_ERROR_CODE} as text.
		 */
		MASTER_DSP_ERROR_TEXT(Doc.of(VellarelType.STRING)), //
		/**
		 * The alarm code and the fault bit fields are kept as raw LONG values with no text
		 * channel.
		 */
		DSP_ALARM_CODE(Doc.of(VellarelType.LONG)), //
		PV_STRING_FAULT_BIT(Doc.of(VellarelType.LONG)), //
		TEMPERATURE_FAULT_BIT(Doc.of(VellarelType.LONG)), //
		SLAVE_DSP_ERROR_CODE(Doc.of(VellarelType.LONG)), //
		/**
		 * The set bits of {@code SLAVE_DSP_ERROR_CODE} as text.
		 */
		SLAVE_DSP_ERROR_TEXT(Doc.of(VellarelType.STRING)), //
		/**
		 * Generation time in hours, as LONG.
		 */
		TOTAL_GENERATION_HOUR(Doc.of(VellarelType.LONG) //
				.unit(Unit.HOUR)), //
		SAFETY_CODE_READ(Doc.of(VellarelType.INTEGER)), //
		WORK_MODE(Doc.of(VellarelType.INTEGER)), //
		RTC_WRITE_1(Doc.of(VellarelType.INTEGER)), //
		RTC_WRITE_2(Doc.of(VellarelType.INTEGER)), //
		RTC_WRITE_3(Doc.of(VellarelType.INTEGER)), //
		/**
		 * ISO_THRESHOLD and the two enable flags after it are raw INTEGER values without a unit.
		 */
		ISO_THRESHOLD(Doc.of(VellarelType.INTEGER)), //
		LVRT_ENABLE(Doc.of(VellarelType.INTEGER)), //
		HVRT_ENABLE(Doc.of(VellarelType.INTEGER)), //
		/**
		 * Power limit switch as read: 1 on, 0 off.
		 */
		POWER_LIMIT_ON_OFF_READBACK(Doc.of(VellarelType.INTEGER)), //
		/**
		 * Export power in W as LONG; its percent forms are the _PERCENT constants below.
		 */
		SET_EXPORT_POWER(Doc.of(VellarelType.LONG) //
				.unit(Unit.WATT)), //
		/**
		 * INTEGER values named for switching the inverter on and off and restarting it.
		 */
		INVERTER_ON(Doc.of(VellarelType.INTEGER)), //
		INVERTER_OFF(Doc.of(VellarelType.INTEGER)), //
		RESTART(Doc.of(VellarelType.INTEGER)), //
		GRID_CONNECTION_TYPE(Doc.of(VellarelType.INTEGER)), //
		/**
		 * Export power percent as read; SET_EXPORT_POWER_PERCENT_TARGET is the value written.
		 */
		SET_EXPORT_POWER_PERCENT_READBACK(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.PERCENT)), //
		/**
		 * Active power limit percent as read; ACTIVE_POWER_LIMIT_PERCENT_TARGET is the value
		 * written to 41480.
		 */
		ACTIVE_POWER_LIMIT_PERCENT_READBACK(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.PERCENT)), //
		SET_PF_REACTIVE_POWER(Doc.of(VellarelType.INTEGER)), //
		/**
		 * Reactive power set in var as LONG, beside its percent form in
		 * SET_REACTIVE_POWER_PERCENT.
		 */
		SET_REACTIVE_POWER_VAR(Doc.of(VellarelType.LONG) //
				.unit(Unit.VOLT_AMPERE_REACTIVE)), //
		SET_REACTIVE_POWER_PERCENT(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.PERCENT)), //
		SAFETY_CODE_SET(Doc.of(VellarelType.INTEGER)), //
		/**
		 * Power limit switch to write (41327): 1 on, 0 off.
		 */
		POWER_LIMIT_ON_OFF_TARGET(Doc.of(VellarelType.INTEGER) //
				.accessMode(AccessMode.READ_WRITE)), //
		/**
		 * Export power percent to write (41336).
		 */
		SET_EXPORT_POWER_PERCENT_TARGET(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.PERCENT) //
				.accessMode(AccessMode.READ_WRITE)), //
		/**
		 * Active power limit percent to write (41480).
		 */
		ACTIVE_POWER_LIMIT_PERCENT_TARGET(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.PERCENT) //
				.accessMode(AccessMode.READ_WRITE)), //
		/**
		 * The lone semicolon ends the constant list, so every constant line above can end in a
		 * comma.
		 */
		;

		/**
		 * Set once by the constructor; it carries the channel's type, unit and access.
		 */
		private final Doc doc;

		private ChannelId(Doc doc) {
			this.doc = doc;
		}

		/**
		 * Returns the Doc the constant was built with.
		 */
		@Override
		public Doc doc() {
			return this.doc;
		}
	}

	/**
	 * The channel written to the active power limit percent register 41480.
	 */
	public default IntegerWriteChannel getActivePowerLimitPercentTargetChannel() {
		// Looks the channel up by its ID; its Doc above is INTEGER with READ_WRITE access,
		// matching the IntegerWriteChannel return type.
		return this.channel(ChannelId.ACTIVE_POWER_LIMIT_PERCENT_TARGET);
	}

	/**
	 * The channel written to the export power percent register 41336.
	 */
	public default IntegerWriteChannel getSetExportPowerPercentChannel() {
		// The method name has no _TARGET suffix, but the channel returned is
		// SET_EXPORT_POWER_PERCENT_TARGET, not the readback.
		return this.channel(ChannelId.SET_EXPORT_POWER_PERCENT_TARGET);
	}

	/**
	 * The channel written to the power limit switch register 41327.
	 */
	public default IntegerWriteChannel getPowerLimitOnOffChannel() {
		// Returns POWER_LIMIT_ON_OFF_TARGET, the switch to write, not POWER_LIMIT_ON_OFF_READBACK.
		return this.channel(ChannelId.POWER_LIMIT_ON_OFF_TARGET);
	}
}
