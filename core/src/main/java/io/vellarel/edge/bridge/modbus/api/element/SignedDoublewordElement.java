/*
 * Maps a signed 32-bit int to two registers, high word first, and rejects values outside the int
 * range before writing.
 */
package io.vellarel.edge.bridge.modbus.api.element;

/**
 * Two registers holding a signed 32-bit number.
 */
public class SignedDoublewordElement extends AbstractModbusElement<SignedDoublewordElement, Integer> {

	public SignedDoublewordElement(int address) {
		super(address, 2);
	}

	@Override
	protected SignedDoublewordElement self() {
		return this;
	}

	@Override
	protected Integer fromWords(int[] words) {
		// The high word's top bit becomes the int's sign bit: words 0xFFFF and 0xFFFE give
		// 0xFFFFFFFE, which is -2.
		return (words[0] & 0xFFFF) << 16 | words[1] & 0xFFFF;
	}

	@Override
	protected int[] toWords(Object value) {
		var v = (int) toLong(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
		// For -2, v >>> 16 is 0xFFFF and v & 0xFFFF is 0xFFFE, so both words stay within 0..65535.
		return new int[] { v >>> 16, v & 0xFFFF };
	}
}
