/*
 * Names the values of the Foxx GMAX control source register. REMOTE is 1, and UNDEFINED (-1) is
 * the fallback that getUndefined returns.
 */
package io.vellarel.edge.ess.foxx.enums;

import io.vellarel.common.types.OptionsEnum;

/**
 * Source whose commands the Foxx GMAX follows (holding register 0x0068).
 */
public enum ControlSource implements OptionsEnum {
	UNDEFINED(-1, "Undefined"), //
	/**
	 * The ESS state machine requests this value and moves on only once the device reads it back.
	 */
	REMOTE(1, "Remote");

	private final int value;
	private final String name;

	private ControlSource(int value, String name) {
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
