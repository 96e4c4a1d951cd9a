package io.vellarel.edge.bridge.modbus.api;

import java.util.function.Function;

/**
 * Converts an element's value into its channel's value when read, and a channel's write value
 * into the element's value when written. A null value stays null without calling the functions.
 */
public class ElementToChannelConverter {

	/**
	 * The value as it is, both ways.
	 */
	public static final ElementToChannelConverter DIRECT_1_TO_1 = new ElementToChannelConverter(value -> value);

	/**
	 * Read: times 10; write: divided by 10.
	 */
	public static final ElementToChannelConverter SCALE_FACTOR_1 = scale(1);

	/**
	 * Read: times 100; write: divided by 100.
	 */
	public static final ElementToChannelConverter SCALE_FACTOR_2 = scale(2);

	/**
	 * Read: times 1000; write: divided by 1000.
	 */
	public static final ElementToChannelConverter SCALE_FACTOR_3 = scale(3);

	/**
	 * Read: divided by 100; write: times 100.
	 */
	public static final ElementToChannelConverter SCALE_FACTOR_MINUS_2 = scale(-2);

	/**
	 * Reads the given value as null (no value); writes as it is.
	 */
	public static ElementToChannelConverter SET_NULL_FOR_DEFAULT(int defaultValue) {
		return new ElementToChannelConverter(value -> value instanceof Number n && n.doubleValue() == defaultValue //
				? null //
				: value);
	}

	private final Function<Object, Object> elementToChannel;
	private final Function<Object, Object> channelToElement;

	/**
	 * Converts when read; writes the channel's value as it is.
	 */
	public ElementToChannelConverter(Function<Object, Object> elementToChannel) {
		this(elementToChannel, value -> value);
	}

	public ElementToChannelConverter(Function<Object, Object> elementToChannel,
			Function<Object, Object> channelToElement) {
		this.elementToChannel = elementToChannel;
		this.channelToElement = channelToElement;
	}

	public Object elementToChannel(Object value) {
		return value == null ? null : this.elementToChannel.apply(value);
	}

	public Object channelToElement(Object value) {
		return value == null ? null : this.channelToElement.apply(value);
	}

	private static ElementToChannelConverter scale(int exponent) {
		return new ElementToChannelConverter(value -> scale(value, exponent), value -> scale(value, -exponent));
	}

	/**
	 * Times 10^exponent: a whole number stays whole for a positive exponent, anything else
	 * becomes a Double.
	 */
	private static Object scale(Object value, int exponent) {
		if (!(value instanceof Number number)) {
			return value;
		}
		if (exponent >= 0 && (number instanceof Integer || number instanceof Long || number instanceof Short)) {
			return number.longValue() * (long) Math.pow(10, exponent);
		}
		return number.doubleValue() * Math.pow(10, exponent);
	}
}
