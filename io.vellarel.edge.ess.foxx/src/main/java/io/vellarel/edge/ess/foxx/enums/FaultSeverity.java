package io.vellarel.edge.ess.foxx.enums;

import io.vellarel.common.types.OptionsEnum;

/**
 * Severity of a fault of the Foxx GMAX (liquid cooling communication, input register 0xDAC7).
 */
public enum FaultSeverity implements OptionsEnum {
	UNDEFINED(-1, "Undefined");

	private final int value;
	private final String name;

	private FaultSeverity(int value, String name) {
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
