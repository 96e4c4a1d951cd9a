package io.vellarel.edge.ess.power.api;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.edge.common.type.Phase;
import io.vellarel.edge.ess.api.ManagedSymmetricEss;

/**
 * Distributes power to the managed ESSs: collects each cycle's constraints per ESS, tells the
 * range they leave and, once per cycle after the controllers, applies the resolved set points.
 */
public interface Power {

	/**
	 * A constraint on the ESS; it takes effect only once added.
	 */
	Constraint createSimpleConstraint(ManagedSymmetricEss ess, String description, Phase.SingleOrAllPhase phase,
			Pwr pwr, Relationship relationship, double value);

	/**
	 * Adds the constraint for the current cycle.
	 *
	 * @throws VellarelNamedException if it cannot hold together with the ESS's other constraints
	 *                                and limits; it is not added then
	 */
	void addConstraintAndValidate(Constraint constraint) throws VellarelNamedException;

	/**
	 * The lowest power the ESS may take now (negative: charge).
	 */
	int getMinPower(ManagedSymmetricEss ess, Phase.SingleOrAllPhase phase, Pwr pwr);

	/**
	 * The highest power the ESS may take now (positive: discharge).
	 */
	int getMaxPower(ManagedSymmetricEss ess, Phase.SingleOrAllPhase phase, Pwr pwr);

	/**
	 * The value, limited to the ESS's current minimum and maximum.
	 */
	int fitValueIntoMinMaxPower(String componentId, ManagedSymmetricEss ess, Phase.SingleOrAllPhase phase, Pwr pwr,
			int value);
}
