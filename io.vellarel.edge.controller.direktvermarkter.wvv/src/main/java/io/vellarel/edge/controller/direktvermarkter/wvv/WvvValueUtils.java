/*
 * Provides saturating conversions from long into the unsigned 16-bit, unsigned 32-bit and signed
 * 32-bit ranges, plus watt-to-kilowatt scaling built on them.
 */
package io.vellarel.edge.controller.direktvermarkter.wvv;

final class WvvValueUtils {

	private WvvValueUtils() {
	}

	static int clampToUInt16(long value) {
		if (value < 0) {
			return 0;
		}
		if (value > 0xFFFF) {
			return 0xFFFF;
		}
		return (int) value;
	}

	static long clampToUInt32(long value) {
		if (value < 0) {
			return 0;
		}
		if (value > 0xFFFFFFFFL) {
			return 0xFFFFFFFFL;
		}
		return value;
	}

	static int clampToInt32(long value) {
		if (value < Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}
		if (value > Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		return (int) value;
	}

	static long wattToKilowattUInt32(long wattValue) {
		// Division truncates toward zero before clamping, so 1999 W gives 1, and -1500 W gives -1,
		// which clamps to 0.
		return clampToUInt32(wattValue / 1000L);
	}

	static int wattToKilowattInt32(int wattValue) {
		// floorDiv rounds down instead, so -1500 W gives -2 and 1999 W gives 1; the long divisor
		// makes the division run in long.
		return clampToInt32(Math.floorDiv(wattValue, 1000L));
	}
}
