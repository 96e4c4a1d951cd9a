package io.vellarel.edge.bridge.modbus.api.element;

/**
 * The order of the registers of a value that spans more than one register.
 */
public enum WordOrder {
	/**
	 * Most significant word first.
	 */
	MSWLSW,
	/**
	 * Least significant word first.
	 */
	LSWMSW;
}
