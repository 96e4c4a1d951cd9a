package io.vellarel.edge.common.type;

import io.vellarel.common.types.OptionsEnum;
import io.vellarel.common.types.VellarelType;

/**
 * Converts values between the channel types.
 */
public final class TypeUtils {

	private TypeUtils() {
	}

	/**
	 * Converts the value to the given type; null stays null, an {@link OptionsEnum} stands for its
	 * integer value.
	 *
	 * @throws IllegalArgumentException if the value cannot be converted
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getAsType(VellarelType type, Object value) {
		// Unwrapped first, so GridMode.ON_GRID becomes 1 for numeric types and the string "1" for
		// STRING.
		if (value instanceof OptionsEnum option) {
			value = option.getValue();
		}
		if (value == null) {
			return null;
		}
		Object result = switch (type) {
		case BOOLEAN -> toBoolean(value);
		// Range-checked before the cast: 40000 as SHORT exceeds 32767 and throws rather than
		// wrapping.
		case SHORT -> (short) toLong(value, Short.MIN_VALUE, Short.MAX_VALUE);
		case INTEGER -> (int) toLong(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
		case LONG -> toLong(value, Long.MIN_VALUE, Long.MAX_VALUE);
		case FLOAT -> (float) toDouble(value);
		case DOUBLE -> toDouble(value);
		case STRING -> value.toString();
		};
		// Unchecked: the caller's T must match the type, or a ClassCastException appears where the
		// result is used.
		return (T) result;
	}

	private static Boolean toBoolean(Object value) {
		if (value instanceof Boolean b) {
			return b;
		}
		if (value instanceof Number n) {
			// Any non-zero number is true, so 0.5 gives true and 0 or 0.0 gives false.
			return n.doubleValue() != 0;
		}
		// Text is trimmed and lower-cased, so " TRUE " gives true; anything else, such as "yes",
		// throws.
		return switch (value.toString().trim().toLowerCase()) {
		case "true", "1" -> true;
		case "false", "0" -> false;
		default -> throw new IllegalArgumentException("Cannot convert [" + value + "] to BOOLEAN");
		};
	}

	private static long toLong(Object value, long min, long max) {
		long result;
		if (value instanceof Boolean b) {
			result = b ? 1 : 0;
		} else if (value instanceof Float || value instanceof Double) {
			// Fractions round half up: 2.5 gives 3 and -2.5 gives -2.
			result = Math.round(((Number) value).doubleValue());
		} else if (value instanceof Number n) {
			result = n.longValue();
		} else {
			try {
				// Text is parsed as a decimal and rounded, so "12.5" as INTEGER gives 13.
				result = Math.round(Double.parseDouble(value.toString().trim()));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Cannot convert [" + value + "] to a number", e);
			}
		}
		// With Long.MIN_VALUE and Long.MAX_VALUE as bounds, the LONG case never fails here.
		if (result < min || result > max) {
			throw new IllegalArgumentException("Value [" + value + "] is out of range");
		}
		return result;
	}

	private static double toDouble(Object value) {
		if (value instanceof Boolean b) {
			return b ? 1 : 0;
		}
		if (value instanceof Number n) {
			return n.doubleValue();
		}
		try {
			return Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Cannot convert [" + value + "] to a number", e);
		}
	}
}
