/*
 * Write task for function code 16. All grouping of pending values into writes comes from
 * AbstractWriteRegistersTask.
 */
package io.vellarel.edge.bridge.modbus.api.task;

import io.vellarel.edge.bridge.modbus.api.element.ModbusElement;

/**
 * Writes holding registers (function code 16).
 */
public class FC16WriteRegistersTask extends AbstractWriteRegistersTask {

	public FC16WriteRegistersTask(int startAddress, ModbusElement... elements) {
		super(startAddress, elements);
	}
}
