/*
 * Read task for input registers with function code 4. Splitting the response across elements is
 * done in AbstractReadRegistersTask.setResponse.
 */
package io.vellarel.edge.bridge.modbus.api.task;

import io.vellarel.edge.bridge.modbus.api.element.ModbusElement;
import io.vellarel.edge.common.taskmanager.Priority;

/**
 * Reads input registers (function code 4).
 */
public class FC4ReadInputRegistersTask extends AbstractReadRegistersTask {

	public FC4ReadInputRegistersTask(int startAddress, Priority priority, ModbusElement... elements) {
		super(startAddress, priority, elements);
	}
}
