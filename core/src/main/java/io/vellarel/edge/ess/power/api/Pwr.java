package io.vellarel.edge.ess.power.api;

/**
 * The kind of power a constraint or limit applies to.
 */
public enum Pwr {
	ACTIVE, REACTIVE;
}
