package io.vellarel.edge.ess.foxx.enums;

import io.vellarel.common.types.OptionsEnum;

/**
 * Status of the battery stack of the Foxx GMAX (input register 0x00CA).
 */
public enum StackStatus implements OptionsEnum {
	UNDEFINED(-1, "Undefined");

	private final int value;
	private final String name;

	private StackStatus(int value, String name) {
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
