package io.vellarel.edge.ess.api;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.IntegerReadChannel;
import io.vellarel.edge.common.channel.value.Value;
import io.vellarel.edge.common.modbusslave.ModbusSlaveNatureTable;
import io.vellarel.edge.common.type.Phase;
import io.vellarel.edge.ess.power.api.Constraint;
import io.vellarel.edge.ess.power.api.Power;
import io.vellarel.edge.ess.power.api.Pwr;
import io.vellarel.edge.ess.power.api.Relationship;

/**
 * Nature of a {@link SymmetricEss} whose power the program sets: the {@link Power} service hands
 * it one set point per cycle through {@link #applyPower(int, int)}.
 */
public interface ManagedSymmetricEss extends SymmetricEss {

	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		/**
		 * Lowest active power the ESS allows now; zero or negative (charge).
		 */
		ALLOWED_CHARGE_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT)), //
		/**
		 * Highest active power the ESS allows now; zero or positive (discharge).
		 */
		ALLOWED_DISCHARGE_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT)), //
		DEBUG_SET_ACTIVE_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.WATT)), //
		DEBUG_SET_REACTIVE_POWER(Doc.of(VellarelType.INTEGER) //
				.unit(Unit.VOLT_AMPERE_REACTIVE)), //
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
		return ModbusSlaveNatureTable.of(ManagedSymmetricEss.class, accessMode, ChannelId.values());
	}

	/**
	 * The Power service.
	 */
	Power getPower();

	/**
	 * Takes the set points of this cycle [W, var].
	 */
	void applyPower(int activePower, int reactivePower) throws VellarelNamedException;

	/**
	 * The step [W] that the set points are rounded to.
	 */
	int getPowerPrecision();

	/**
	 * Constraints the ESS itself puts on its power each cycle; none by default.
	 */
	public default Constraint[] getStaticConstraints() throws VellarelNamedException {
		return new Constraint[0];
	}

	public default Constraint createPowerConstraint(String description, Phase.SingleOrAllPhase phase, Pwr pwr,
			Relationship relationship, double value) {
		return this.getPower().createSimpleConstraint(this, description, phase, pwr, relationship, value);
	}

	/**
	 * Adds a constraint on this ESS for the current cycle.
	 *
	 * @throws VellarelNamedException if it cannot hold together with the others
	 */
	public default void addPowerConstraintAndValidate(String description, Phase.SingleOrAllPhase phase, Pwr pwr,
			Relationship relationship, double value) throws VellarelNamedException {
		this.getPower().addConstraintAndValidate(
				this.createPowerConstraint(description, phase, pwr, relationship, value));
	}

	/**
	 * Whether the ESS takes its set points from this program; an ESS without a choice of control
	 * source always does.
	 */
	public default boolean isControlSourceRemote() {
		return true;
	}

	/**
	 * Asks the ESS to take its set points from this program; nothing to do for an ESS without a
	 * choice of control source.
	 */
	public default void setRemoteControlSourceToRemote() throws VellarelNamedException {
	}

	public default Value<Integer> getAllowedChargePower() {
		return this.<IntegerReadChannel>channel(ChannelId.ALLOWED_CHARGE_POWER).value();
	}

	public default Value<Integer> getAllowedDischargePower() {
		return this.<IntegerReadChannel>channel(ChannelId.ALLOWED_DISCHARGE_POWER).value();
	}

	public default void _setAllowedDischargePower(Integer value) {
		this.channel(ChannelId.ALLOWED_DISCHARGE_POWER).setNextValue(value);
	}
}
