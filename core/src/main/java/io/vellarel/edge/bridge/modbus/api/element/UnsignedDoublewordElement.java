/*
 * Stores an unsigned 32-bit value in two registers and holds it as a Long, so values above
 * Integer.MAX_VALUE stay positive.
 */
package io.vellarel.edge.bridge.modbus.api.element;

/**
 * Two registers holding an unsigned 32-bit number, as a Long.
 */
public class UnsignedDoublewordElement extends AbstractModbusElement<UnsignedDoublewordElement, Long> {

	public UnsignedDoublewordElement(int address) {
		super(address, 2);
	}

	@Override
	protected UnsignedDoublewordElement self() {
		return this;
	}

	@Override
	protected Long fromWords(int[] words) {
		// Casting to long before the shift keeps 0xFFFF, 0xFFFF as 4294967295 instead of -1.
		return (long) (words[0] & 0xFFFF) << 16 | words[1] & 0xFFFF;
	}

	@Override
	protected int[] toWords(Object value) {
		var v = toLong(value, 0, 0xFFFFFFFFL);
		// For 4294967295 both words are 0xFFFF. toLong has already rejected negatives and anything
		// wider than 32 bits.
		return new int[] { (int) (v >>> 16) & 0xFFFF, (int) v & 0xFFFF };
	}
}
