package io.vellarel.edge.bridge.modbus.api.task;

import io.vellarel.edge.bridge.modbus.api.element.ModbusElement;

/**
 * One Modbus request over a range of registers, from the start address to the end of the last
 * element.
 */
public abstract class Task {

	private final int startAddress;
	private final ModbusElement[] elements;

	protected Task(int startAddress, ModbusElement... elements) {
		this.startAddress = startAddress;
		this.elements = elements;
	}

	public int getStartAddress() {
		return this.startAddress;
	}

	public ModbusElement[] getElements() {
		return this.elements;
	}

	/**
	 * The number of registers from the start address to the end of the last element.
	 */
	public int getLength() {
		var end = this.startAddress;
		for (var element : this.elements) {
			end = Math.max(end, element.getStartAddress() + element.getLength());
		}
		return end - this.startAddress;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "[" + this.startAddress + "/" + this.getLength() + "]";
	}
}
