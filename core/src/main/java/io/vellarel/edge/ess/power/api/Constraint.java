package io.vellarel.edge.ess.power.api;

import io.vellarel.edge.common.type.Phase;
import io.vellarel.edge.ess.api.ManagedSymmetricEss;

/**
 * A condition on the power of one ESS: its active or reactive power in the given relationship to
 * a value in W or var.
 */
public class Constraint {

	private final ManagedSymmetricEss ess;
	private final String description;
	private final Pwr pwr;
	private final Relationship relationship;
	private final double value;

	public Constraint(ManagedSymmetricEss ess, String description, Phase.SingleOrAllPhase phase, Pwr pwr,
			Relationship relationship, double value) {
		this.ess = ess;
		this.description = description;
		this.pwr = pwr;
		this.relationship = relationship;
		this.value = value;
	}

	public ManagedSymmetricEss getEss() {
		return this.ess;
	}

	public Pwr getPwr() {
		return this.pwr;
	}

	public Relationship getRelationship() {
		return this.relationship;
	}

	public double getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return "[" + this.description + "] " + this.pwr + " " + this.relationship + " " + this.value;
	}
}
