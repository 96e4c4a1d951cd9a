package io.vellarel.edge.pvinverter.goodwe.htseries;

/**
 * Text of the master DSP error code (registers 35710-35711): the set bits, lowest first, as
 * "Bit n: 0x...". The bits' meanings are not known here, so each set bit is named by its number.
 */
final class MasterDspErrorBitfield {

	private MasterDspErrorBitfield() {
	}

	/**
	 * Comma-separated "Bit n: mask" of every set bit of the 32-bit value, lowest first. For
	 * example, 0x00000009 gives "Bit 0: 0x00000001, Bit 3: 0x00000008"; 0 gives "".
	 */
	static String decode(long value) {
		var result = new StringBuilder();
		for (var bit = 0; bit < 32; bit++) {
			var mask = 1L << bit;
			if ((value & mask) != 0) {
				if (!result.isEmpty()) {
					result.append(", ");
				}
				result.append("Bit ").append(bit).append(": ").append("0x%08X".formatted(mask));
			}
		}
		return result.toString();
	}
}
