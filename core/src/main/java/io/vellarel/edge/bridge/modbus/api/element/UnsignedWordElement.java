/*
 * Stores an unsigned 16-bit value in one register, held as an Integer.
 */
package io.vellarel.edge.bridge.modbus.api.element;

/**
 * One register holding an unsigned 16-bit number (0..65535).
 */
public class UnsignedWordElement extends AbstractModbusElement<UnsignedWordElement, Integer> {

	public UnsignedWordElement(int address) {
		super(address, 1);
	}

	@Override
	protected UnsignedWordElement self() {
		return this;
	}

	@Override
	protected Integer fromWords(int[] words) {
		// Masking drops any sign extension, so a word passed in as -1 reads as 65535.
		return words[0] & 0xFFFF;
	}

	@Override
	protected int[] toWords(Object value) {
		// The range check already keeps the value within 0..65535, so the cast needs no mask.
		return new int[] { (int) toLong(value, 0, 0xFFFF) };
	}
}
