package io.vellarel.edge.bridge.modbus.api.element;

/**
 * Registers that a read task passes over: read with the others, given to no channel.
 */
public class DummyRegisterElement extends ModbusElement {

	public DummyRegisterElement(int address) {
		this(address, address);
	}

	public DummyRegisterElement(int fromAddress, int toAddress) {
		super(fromAddress, toAddress - fromAddress + 1);
	}
}
