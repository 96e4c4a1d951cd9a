/*
 * Maps the temperature unit codes the sensor uses to readable names through OptionsEnum; code 0 is
 * Celsius, and UNDEFINED (-1) is what getUndefined returns.
 */
package io.vellarel.edge.temperature.jumo;

import io.vellarel.common.types.OptionsEnum;

/**
 * Temperature unit codes of the sensor's register 1001.
 */
public enum TemperatureUnit implements OptionsEnum {
	UNDEFINED(-1, "Undefined"), //
	DEGREE_CELSIUS(0, "degree Celsius");

	private final int value;
	private final String name;

	private TemperatureUnit(int value, String name) {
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
