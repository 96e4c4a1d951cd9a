package io.vellarel.edge.ess.foxx.enums;

import io.vellarel.common.types.OptionsEnum;

/**
 * Start/stop command of the Foxx GMAX and its feedback (holding register 0x07D0).
 */
public enum SystemStartStopCommand implements OptionsEnum {
	UNDEFINED(-1, "Undefined"), //
	START(1, "Start");

	private final int value;
	private final String name;

	private SystemStartStopCommand(int value, String name) {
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
	public OptionsEnum getUndefined() {
		return UNDEFINED;
	}
}
