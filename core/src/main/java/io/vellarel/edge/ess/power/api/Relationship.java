package io.vellarel.edge.ess.power.api;

/**
 * How the power relates to a constraint's value.
 */
public enum Relationship {
	EQUALS, LESS_OR_EQUALS, GREATER_OR_EQUALS;
}
