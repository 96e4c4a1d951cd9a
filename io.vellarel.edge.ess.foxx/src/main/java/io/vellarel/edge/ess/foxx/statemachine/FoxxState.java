package io.vellarel.edge.ess.foxx.statemachine;

import io.vellarel.common.types.OptionsEnum;
import io.vellarel.edge.common.statemachine.State;

/**
 * States of the Foxx GMAX: it takes remote control, is started, then runs; power is released only
 * in RUNNING.
 */
public enum FoxxState implements State<FoxxState>, OptionsEnum {
	UNDEFINED(-1, "Undefined"), //
	SET_REMOTE_CONTROL(0, "Requesting the remote control source"), //
	START_SYSTEM(1, "Sending the start command"), //
	RUNNING(2, "Running");

	private final int value;
	private final String name;

	private FoxxState(int value, String name) {
		this.value = value;
		this.name = name;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public FoxxState getUndefined() {
		return UNDEFINED;
	}

	@Override
	public FoxxState[] getStates() {
		return FoxxState.values();
	}
}
