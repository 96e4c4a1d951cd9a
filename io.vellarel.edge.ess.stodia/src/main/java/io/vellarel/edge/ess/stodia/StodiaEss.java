/*
 * Declares the channels of a Stodia energy storage component: an interface that is both a
 * component and an OSGi event handler, plus an enum whose constants each carry a Doc giving value
 * type, access mode and unit. Every channel is declared read-only. The constants fall into system
 * data (voltages, SOC limits, power), timing state, and ten groups that each repeat the same six
 * per-inverter channels. Each constant's Doc is built once when the enum is initialised and is
 * handed out unchanged by doc().
 */
package io.vellarel.edge.ess.stodia;

import static io.vellarel.common.types.VellarelType.BOOLEAN;
import static io.vellarel.common.types.VellarelType.DOUBLE;
import static io.vellarel.common.types.VellarelType.INTEGER;
import static io.vellarel.common.types.VellarelType.LONG;
import static io.vellarel.common.types.VellarelType.STRING;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.Unit;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.VellarelComponent;

import org.osgi.service.event.EventHandler;

/**
 * Extending EventHandler obliges implementations to provide handleEvent, so the component reacts
 * to OSGi events as well as exposing the channels below.
 */
public interface StodiaEss extends VellarelComponent, EventHandler {

	/**
	 * Implements the framework ChannelId type so these constants can be used wherever a channel id
	 * is expected, each supplying its metadata through doc().
	 */
	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		// == System Data ==
		// V
		ACTUAL_VOLTAGE_V(Doc.of(DOUBLE) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT)),
		/**
		 * Allowed charge and discharge voltages are whole volts as INTEGER, unlike the measured
		 * voltage above, which is a DOUBLE and can hold fractional volts.
		 */
		ALLOWED_CHARGE_VOLTAGE_V(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT)),
		ALLOWED_DISCHARGE_VOLTAGE_V(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT)),

		// SOC
		ALLOWED_MAX_SOC_10PCT(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.PERCENT)),
		/**
		 * Paired with the maximum above, this gives the SOC window as two INTEGER channels in
		 * PERCENT.
		 */
		ALLOWED_MIN_SOC_10PCT(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.PERCENT)),

		// W
		POWER_AVAILABLE_TOTAL_W(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)),

		/**
		 * Stored as INTEGER watts, matching POWER_AVAILABLE_TOTAL_W, so the two can be compared
		 * without any unit conversion.
		 */
		REQUEST_POWER_W(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)), //

		// == Timing State ==
		TIMESTAMP_DATETIME(Doc.of(STRING) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		/**
		 * Typed LONG so large Unix time values fit; it is the numeric counterpart to the text
		 * timestamp above.
		 */
		TIMESTAMP_UNIXTIME(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		/**
		 * A BOOLEAN with no unit, so readers see it as a plain true/false state rather than a
		 * count or measurement.
		 */
		TIMEOUT_ERROR(Doc.of(BOOLEAN) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),

		// Inverter1
		INVERTER0_ID(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		/**
		 * Energy totals use WATT_HOURS while active power uses WATT, so one is an accumulated
		 * amount and the other an instantaneous value; both are INTEGER.
		 */
		INVERTER0_ENERGY_TOTAL(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT_HOURS)),
		INVERTER0_POWER_ACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)),
		INVERTER0_POWER_REACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT_AMPERE)),
		/**
		 * Status and error are LONG rather than INTEGER, giving them room for values outside the
		 * 32-bit range.
		 */
		INVERTER0_POWER_STATUS(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER0_ERROR(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		// Inverter2
		INVERTER1_ID(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		/**
		 * Each later inverter group repeats the six-channel layout of the first with only the
		 * index in the name changed, so adding an inverter means adding all six constants
		 * together.
		 */
		INVERTER1_ENERGY_TOTAL(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT_HOURS)),
		INVERTER1_POWER_ACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)),
		INVERTER1_POWER_REACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT_AMPERE)),
		INVERTER1_POWER_STATUS(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER1_ERROR(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		// Inverter3
		INVERTER2_ID(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER2_ENERGY_TOTAL(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT_HOURS)),
		INVERTER2_POWER_ACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)),
		INVERTER2_POWER_REACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT_AMPERE)),
		INVERTER2_POWER_STATUS(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER2_ERROR(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		// Inverter4
		INVERTER3_ID(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER3_ENERGY_TOTAL(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT_HOURS)),
		INVERTER3_POWER_ACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)),
		INVERTER3_POWER_REACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT_AMPERE)),
		INVERTER3_POWER_STATUS(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER3_ERROR(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		// Inverter5
		INVERTER4_ID(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER4_ENERGY_TOTAL(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT_HOURS)),
		INVERTER4_POWER_ACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)),
		INVERTER4_POWER_REACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT_AMPERE)),
		INVERTER4_POWER_STATUS(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER4_ERROR(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		// Inverter 6
		INVERTER5_ID(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER5_ENERGY_TOTAL(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT_HOURS)),
		INVERTER5_POWER_ACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)),
		INVERTER5_POWER_REACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT_AMPERE)),
		INVERTER5_POWER_STATUS(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER5_ERROR(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		// Inverter7
		INVERTER6_ID(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER6_ENERGY_TOTAL(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT_HOURS)),
		INVERTER6_POWER_ACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)),
		INVERTER6_POWER_REACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT_AMPERE)),
		INVERTER6_POWER_STATUS(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER6_ERROR(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		// Inverter8
		INVERTER7_ID(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER7_ENERGY_TOTAL(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT_HOURS)),
		INVERTER7_POWER_ACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)),
		INVERTER7_POWER_REACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT_AMPERE)),
		INVERTER7_POWER_STATUS(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER7_ERROR(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		// Inverter9
		INVERTER8_ID(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER8_ENERGY_TOTAL(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT_HOURS)),
		INVERTER8_POWER_ACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)),
		INVERTER8_POWER_REACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT_AMPERE)),
		INVERTER8_POWER_STATUS(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER8_ERROR(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		// Inverter10
		INVERTER9_ID(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		INVERTER9_ENERGY_TOTAL(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT_HOURS)),
		INVERTER9_POWER_ACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.WATT)),
		INVERTER9_POWER_REACTIVE(Doc.of(INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.VOLT_AMPERE)),
		INVERTER9_POWER_STATUS(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)),
		/**
		 * The semicolon after this constant closes the constant list; any new channel must be
		 * added before it.
		 */
		INVERTER9_ERROR(Doc.of(LONG) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE));

		/**
		 * Assigned once in the constructor and never reassigned, so each constant's metadata stays
		 * fixed once the enum is loaded.
		 */
		private final Doc doc;

		/**
		 * Enum constructors are implicitly private; each constant above passes its fully built Doc
		 * here.
		 */
		private ChannelId(Doc doc) {
			this.doc = doc;
		}

		/**
		 * Returns the stored Doc instance itself on every call, not a new one.
		 */
		@Override
		public Doc doc() {
			return this.doc;
		}
	}
}
