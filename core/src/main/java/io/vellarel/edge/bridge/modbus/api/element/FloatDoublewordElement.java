/*
 * Converts a float to and from its raw IEEE 754 bits in two registers, high half first, before the
 * base class applies any word-order swap.
 */
package io.vellarel.edge.bridge.modbus.api.element;

import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.type.TypeUtils;

/**
 * Two registers holding a 32-bit IEEE 754 float.
 */
public class FloatDoublewordElement extends AbstractModbusElement<FloatDoublewordElement, Float> {

	public FloatDoublewordElement(int address) {
		super(address, 2);
	}

	@Override
	protected FloatDoublewordElement self() {
		return this;
	}

	@Override
	protected Float fromWords(int[] words) {
		// Masking each word to 16 bits keeps a sign-extended low word from spilling into the high
		// half; for example, words 0x3F80 and 0x0000 give bits 0x3F800000, which is 1.0f.
		return Float.intBitsToFloat((words[0] & 0xFFFF) << 16 | words[1] & 0xFFFF);
	}

	@Override
	protected int[] toWords(Object value) {
		var bits = Float.floatToIntBits(TypeUtils.<Float>getAsType(VellarelType.FLOAT, value));
		// The >>> shift fills with zeros, so the first word holds only the top 16 bits, in
		// 0..65535.
		return new int[] { bits >>> 16, bits & 0xFFFF };
	}
}
