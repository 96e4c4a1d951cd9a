/*
 * Maps the Foxx GMAX grid mode register to named options. Only UNDEFINED (-1) is declared, and
 * getUndefined returns it as the fallback.
 */
package io.vellarel.edge.ess.foxx.enums;

import io.vellarel.common.types.OptionsEnum;

/**
 * Grid mode of the Foxx GMAX (holding register 0x07D1).
 */
public enum GridMode implements OptionsEnum {
	UNDEFINED(-1, "Undefined");

	private final int value;
	private final String name;

	private GridMode(int value, String name) {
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
