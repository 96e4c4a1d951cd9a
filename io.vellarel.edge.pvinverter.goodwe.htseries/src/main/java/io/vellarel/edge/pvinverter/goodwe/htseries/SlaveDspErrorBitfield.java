package io.vellarel.edge.pvinverter.goodwe.htseries;

/**
 * Text of the slave DSP error code (registers 35718-35719): the set bits, lowest first, as
 * "Bit n: 0x...". The bits' meanings are not known here, so each set bit is named by its number.
 */
final class SlaveDspErrorBitfield {

	private SlaveDspErrorBitfield() {
	}

	/**
	 * For example, 0x80000000 gives "Bit 31: 0x80000000"; 0 gives "".
	 */
	static String decode(long value) {
		return MasterDspErrorBitfield.decode(value);
	}
}
