/*
 * Stores a signed 16-bit value in one register, read through a cast to short and written after a
 * range check.
 */
package io.vellarel.edge.bridge.modbus.api.element;

/**
 * One register holding a signed 16-bit number (-32768..32767).
 */
public class SignedWordElement extends AbstractModbusElement<SignedWordElement, Integer> {

	public SignedWordElement(int address) {
		super(address, 1);
	}

	@Override
	protected SignedWordElement self() {
		return this;
	}

	@Override
	protected Integer fromWords(int[] words) {
		// The short cast sign-extends, so 0xFFFF reads as -1 and 0x7FFF reads as 32767.
		return (int) (short) words[0];
	}

	@Override
	protected int[] toWords(Object value) {
		// Masking turns -1 into 0xFFFF, so the register word is always unsigned.
		return new int[] { (int) toLong(value, Short.MIN_VALUE, Short.MAX_VALUE) & 0xFFFF };
	}
}
