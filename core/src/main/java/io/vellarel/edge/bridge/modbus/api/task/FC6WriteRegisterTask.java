package io.vellarel.edge.bridge.modbus.api.task;

import io.vellarel.edge.bridge.modbus.api.element.ModbusElement;

/**
 * Writes a single holding register (function code 6).
 */
public class FC6WriteRegisterTask extends AbstractWriteRegistersTask {

	public FC6WriteRegisterTask(int address, ModbusElement element) {
		super(address, element);
	}
}
