/*
 * Maps the humidity unit codes the sensor uses to readable names through OptionsEnum; UNDEFINED,
 * with code -1, is what getUndefined returns.
 */
package io.vellarel.edge.temperature.jumo;

import io.vellarel.common.types.OptionsEnum;

/**
 * Humidity unit codes of the sensor's register 1002.
 */
public enum HumidityUnit implements OptionsEnum {
	UNDEFINED(-1, "Undefined"), //
	GRAM_PER_CUBIC_METER(1, "gram per cubic metre");

	private final int value;
	private final String name;

	private HumidityUnit(int value, String name) {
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
