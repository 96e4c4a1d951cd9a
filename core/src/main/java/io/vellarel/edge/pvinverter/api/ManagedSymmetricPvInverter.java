package io.vellarel.edge.pvinverter.api;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.PersistencePriority;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.IntegerReadChannel;
import io.vellarel.edge.common.channel.IntegerWriteChannel;
import io.vellarel.edge.common.channel.value.Value;
import io.vellarel.edge.common.modbusslave.ModbusSlaveNatureTable;
import io.vellarel.edge.meter.api.ElectricityMeter;

/**
 * Nature of a PV inverter whose active power can be limited. Its measured active power is the
 * {@link ElectricityMeter}'s. A limit is written to {@code ACTIVE_POWER_LIMIT} each cycle; the
 * inverter takes it in its write phase.
 */
public interface ManagedSymmetricPvInverter extends ElectricityMeter {

	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		/**
		 * Active power limit in W: written by a controller, read back from the inverter.
		 */
		ACTIVE_POWER_LIMIT(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT) //
				.accessMode(AccessMode.READ_WRITE) //
				.persistencePriority(PersistencePriority.HIGH)), //
		MAX_ACTIVE_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT)), //
		MAX_APPARENT_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.VOLT_AMPERE)), //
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
		return ModbusSlaveNatureTable.of(ManagedSymmetricPvInverter.class, accessMode, ChannelId.values());
	}

	public default IntegerWriteChannel getActivePowerLimitChannel() {
		return this.channel(ChannelId.ACTIVE_POWER_LIMIT);
	}

	public default Value<Integer> getActivePowerLimit() {
		return this.getActivePowerLimitChannel().value();
	}

	/**
	 * Sets the limit in W for this cycle; null asks for no limit.
	 */
	public default void setActivePowerLimit(Integer value) throws VellarelNamedException {
		this.getActivePowerLimitChannel().setNextWriteValue(value);
	}

	public default IntegerReadChannel getMaxActivePowerChannel() {
		return this.channel(ChannelId.MAX_ACTIVE_POWER);
	}

	public default Value<Integer> getMaxActivePower() {
		return this.getMaxActivePowerChannel().value();
	}

	public default void _setMaxActivePower(Integer value) {
		this.getMaxActivePowerChannel().setNextValue(value);
	}

	public default IntegerReadChannel getMaxApparentPowerChannel() {
		return this.channel(ChannelId.MAX_APPARENT_POWER);
	}

	public default void _setMaxApparentPower(Integer value) {
		this.getMaxApparentPowerChannel().setNextValue(value);
	}
}
