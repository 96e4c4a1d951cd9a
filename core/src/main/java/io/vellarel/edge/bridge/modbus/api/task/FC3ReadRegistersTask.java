/*
 * Read task for holding registers with function code 3. ModbusUtils builds one with HIGH priority
 * for a one-shot FC3 read.
 */
package io.vellarel.edge.bridge.modbus.api.task;

import io.vellarel.edge.bridge.modbus.api.element.ModbusElement;
import io.vellarel.edge.common.taskmanager.Priority;

/**
 * Reads holding registers (function code 3).
 */
public class FC3ReadRegistersTask extends AbstractReadRegistersTask {

	public FC3ReadRegistersTask(int startAddress, Priority priority, ModbusElement... elements) {
		super(startAddress, priority, elements);
	}
}
