/*
 * Declares the channels of a storage nature whose power is the same on every phase, and default
 * methods over them. The getters read a channel's current value. The _set methods store a next
 * value, which becomes current when the cycle switches each component's channels to their next
 * values. getModbusSlaveNatureTable exposes every ChannelId constant through a Modbus slave table
 * for the given access mode.
 */
package io.vellarel.edge.ess.api;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.PersistencePriority;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.EnumReadChannel;
import io.vellarel.edge.common.channel.IntegerReadChannel;
import io.vellarel.edge.common.channel.value.Value;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.modbusslave.ModbusSlaveNatureTable;
import io.vellarel.edge.common.sum.GridMode;

/**
 * Nature of an energy storage system whose power is the same on all phases. Positive active power
 * is discharge, negative is charge.
 */
public interface SymmetricEss extends VellarelComponent {

	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		/**
		 * State of charge in percent, with high persistence priority.
		 */
		SOC(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.PERCENT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Usable energy content in Wh.
		 */
		CAPACITY(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT_HOURS)), //
		/**
		 * Built from the GridMode values, so this is an enum channel; it is read as a channel
		 * through getGridModeChannel.
		 */
		GRID_MODE(Doc.of(GridMode.values())), //
		/**
		 * Active power in W: positive when discharging and negative when charging. High
		 * persistence priority.
		 */
		ACTIVE_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		REACTIVE_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.VOLT_AMPERE_REACTIVE)), //
		/**
		 * Largest apparent power the ESS can handle, in VA.
		 */
		MAX_APPARENT_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.VOLT_AMPERE)), //
		/**
		 * Cumulated charge energy in Wh, of type LONG unlike the power channels.
		 */
		ACTIVE_CHARGE_ENERGY(Doc.of(VellarelType.LONG) //
				.unit(Unit.CUMULATED_WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Cumulated discharge energy in Wh, also LONG, with high persistence priority.
		 */
		ACTIVE_DISCHARGE_ENERGY(Doc.of(VellarelType.LONG) //
				.unit(Unit.CUMULATED_WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Cell voltage extremes in mV; cell temperature extremes follow in degrees Celsius.
		 */
		MIN_CELL_VOLTAGE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT)), //
		MAX_CELL_VOLTAGE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT)), //
		MIN_CELL_TEMPERATURE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.DEGREE_CELSIUS)), //
		MAX_CELL_TEMPERATURE(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.DEGREE_CELSIUS)), //
		;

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
	 * The table that this nature contributes to a {@code ModbusSlaveTable}.
	 */
	public static ModbusSlaveNatureTable getModbusSlaveNatureTable(AccessMode accessMode) {
		// Every constant of this enum is passed, so a new channel appears in the table as well.
		return ModbusSlaveNatureTable.of(SymmetricEss.class, accessMode, ChannelId.values());
	}

	public default Value<Integer> getSoc() {
		return this.<IntegerReadChannel>channel(ChannelId.SOC).value();
	}

	/**
	 * The value stored here is not visible to getSoc until the cycle's process-image step.
	 */
	public default void _setSoc(Integer value) {
		this.channel(ChannelId.SOC).setNextValue(value);
	}

	public default void _setCapacity(Integer value) {
		this.channel(ChannelId.CAPACITY).setNextValue(value);
	}

	/**
	 * Returns the channel itself rather than its value, so callers can read the enum state or
	 * listen to it.
	 */
	public default EnumReadChannel getGridModeChannel() {
		return this.channel(ChannelId.GRID_MODE);
	}

	public default Value<Integer> getActivePower() {
		return this.<IntegerReadChannel>channel(ChannelId.ACTIVE_POWER).value();
	}

	/**
	 * Like the other setters, this stores the next value; readers in the same cycle still see the
	 * previous one.
	 */
	public default void _setActivePower(Integer value) {
		this.channel(ChannelId.ACTIVE_POWER).setNextValue(value);
	}

	public default void _setReactivePower(Integer value) {
		this.channel(ChannelId.REACTIVE_POWER).setNextValue(value);
	}

	public default Value<Integer> getMaxApparentPower() {
		return this.<IntegerReadChannel>channel(ChannelId.MAX_APPARENT_POWER).value();
	}

	public default void _setMaxApparentPower(Integer value) {
		this.channel(ChannelId.MAX_APPARENT_POWER).setNextValue(value);
	}

	public default void _setMinCellVoltage(Integer value) {
		this.channel(ChannelId.MIN_CELL_VOLTAGE).setNextValue(value);
	}

	public default void _setMaxCellVoltage(Integer value) {
		this.channel(ChannelId.MAX_CELL_VOLTAGE).setNextValue(value);
	}

	public default void _setMinCellTemperature(Integer value) {
		this.channel(ChannelId.MIN_CELL_TEMPERATURE).setNextValue(value);
	}

	public default void _setMaxCellTemperature(Integer value) {
		this.channel(ChannelId.MAX_CELL_TEMPERATURE).setNextValue(value);
	}
}
