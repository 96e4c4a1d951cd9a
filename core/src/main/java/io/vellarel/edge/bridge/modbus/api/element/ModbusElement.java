package io.vellarel.edge.bridge.modbus.api.element;

/**
 * A range of registers of a device that a task reads or writes.
 */
public abstract class ModbusElement {

	private final int startAddress;
	private final int length;

	protected ModbusElement(int startAddress, int length) {
		this.startAddress = startAddress;
		this.length = length;
	}

	public int getStartAddress() {
		return this.startAddress;
	}

	/**
	 * The number of registers.
	 */
	public int getLength() {
		return this.length;
	}
}
