/*
 * Declares the channels every electricity meter carries, each with its type and unit, with high
 * persistence priority for active power and production energy. It also builds the Modbus slave
 * table from them and gives typed accessors, so implementing components read or set ACTIVE_POWER
 * through these defaults rather than by channel id.
 */
package io.vellarel.edge.meter.api;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.PersistencePriority;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.IntegerReadChannel;
import io.vellarel.edge.common.channel.value.Value;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.modbusslave.ModbusSlaveNatureTable;

/**
 * Nature of a meter of electric power and energy. Positive active power is consumption from the
 * grid at a grid meter and production at a producer.
 */
public interface ElectricityMeter extends VellarelComponent {

	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		ACTIVE_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT) //
				.persistencePriority(PersistencePriority.HIGH)), //
		/**
		 * Voltages are whole millivolts, so 230 V is held as 230000; currents and frequency are
		 * held the same way in mA and mHz.
		 */
		VOLTAGE_L1(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT)), //
		VOLTAGE_L2(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT)), //
		VOLTAGE_L3(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIVOLT)), //
		CURRENT_L1(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIAMPERE)), //
		CURRENT_L2(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIAMPERE)), //
		CURRENT_L3(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIAMPERE)), //
		FREQUENCY(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.MILLIHERTZ)), //
		/**
		 * A LONG keeps the cumulated Wh count beyond the int range of about 2.1 billion.
		 */
		ACTIVE_PRODUCTION_ENERGY(Doc.of(VellarelType.LONG) //
				.unit(Unit.CUMULATED_WATT_HOURS) //
				.persistencePriority(PersistencePriority.HIGH)), //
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
		// Takes every constant of this enum, so a constant added above also appears in the table.
		return ModbusSlaveNatureTable.of(ElectricityMeter.class, accessMode, ChannelId.values());
	}

	public default IntegerReadChannel getActivePowerChannel() {
		return this.channel(ChannelId.ACTIVE_POWER);
	}

	public default Value<Integer> getActivePower() {
		return this.getActivePowerChannel().value();
	}

	public default void _setActivePower(Integer value) {
		this.getActivePowerChannel().setNextValue(value);
	}
}
