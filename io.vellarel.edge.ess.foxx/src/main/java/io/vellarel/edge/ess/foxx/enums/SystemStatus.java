/*
 * Maps the Foxx GMAX system status register to named options. Only UNDEFINED (-1) is declared, and
 * getUndefined returns it as the fallback.
 */
package io.vellarel.edge.ess.foxx.enums;

import io.vellarel.common.types.OptionsEnum;

/**
 * System status of the Foxx GMAX (input register 0x0072).
 */
public enum SystemStatus implements OptionsEnum {
	UNDEFINED(-1, "Undefined");

	private final int value;
	private final String name;

	private SystemStatus(int value, String name) {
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
