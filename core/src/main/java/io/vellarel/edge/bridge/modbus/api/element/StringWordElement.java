package io.vellarel.edge.bridge.modbus.api.element;

import java.nio.charset.StandardCharsets;

/**
 * Registers holding ASCII text, two characters per register, the first in the high byte;
 * padding (NUL or blanks) at either end is cut off when read, added when written.
 */
public class StringWordElement extends AbstractModbusElement<StringWordElement, String> {

	public StringWordElement(int address, int lengthInWords) {
		super(address, lengthInWords);
	}

	@Override
	protected StringWordElement self() {
		return this;
	}

	@Override
	protected String fromWords(int[] words) {
		var bytes = new byte[words.length * 2];
		for (var i = 0; i < words.length; i++) {
			bytes[2 * i] = (byte) (words[i] >> 8);
			bytes[2 * i + 1] = (byte) words[i];
		}
		return new String(bytes, StandardCharsets.US_ASCII).trim();
	}

	@Override
	protected int[] toWords(Object value) {
		var bytes = value.toString().getBytes(StandardCharsets.US_ASCII);
		if (bytes.length > this.getLength() * 2) {
			throw new IllegalArgumentException("longer than " + this.getLength() * 2 + " characters");
		}
		var words = new int[this.getLength()];
		for (var i = 0; i < bytes.length; i++) {
			words[i / 2] |= (bytes[i] & 0xFF) << (i % 2 == 0 ? 8 : 0);
		}
		return words;
	}
}
