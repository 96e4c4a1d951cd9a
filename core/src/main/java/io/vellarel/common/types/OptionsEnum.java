package io.vellarel.common.types;

/**
 * An enum whose constants stand for the integer values of a channel.
 */
public interface OptionsEnum {

	/**
	 * The integer value that stands for this option.
	 */
	int getValue();

	/**
	 * The readable name of this option.
	 */
	String getName();

	/**
	 * The option that stands for an unknown value.
	 */
	OptionsEnum getUndefined();
}
