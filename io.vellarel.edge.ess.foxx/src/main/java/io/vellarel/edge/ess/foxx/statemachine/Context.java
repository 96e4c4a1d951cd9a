package io.vellarel.edge.ess.foxx.statemachine;

import io.vellarel.edge.ess.foxx.FoxxGmaxEssImpl;

/**
 * What the state handlers work on in one cycle: the Foxx ESS.
 */
public class Context {

	private final FoxxGmaxEssImpl parent;

	public Context(FoxxGmaxEssImpl parent) {
		this.parent = parent;
	}

	public FoxxGmaxEssImpl getParent() {
		return this.parent;
	}
}
