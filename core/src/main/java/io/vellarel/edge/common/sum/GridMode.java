/*
 * Option enum for the grid state. EnumDoc.getOption returns the constant whose value matches; for
 * an unmatched value such as 2, or for null, it falls back to getUndefined, which is UNDEFINED
 * with value -1.
 */
package io.vellarel.edge.common.sum;

import io.vellarel.common.types.OptionsEnum;

/**
 * Whether a system is connected to the grid.
 */
public enum GridMode implements OptionsEnum {
	UNDEFINED(-1, "Undefined"), //
	ON_GRID(1, "On-Grid");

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
