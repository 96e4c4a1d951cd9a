package io.vellarel.edge.bridge.modbus.api.task;

import io.vellarel.edge.bridge.modbus.api.element.AbstractModbusElement;
import io.vellarel.edge.bridge.modbus.api.element.ModbusElement;
import io.vellarel.edge.common.taskmanager.Priority;

import java.util.Arrays;

/**
 * Reads the task's registers and gives each element its part.
 */
public abstract class AbstractReadRegistersTask extends Task {

	private final Priority priority;

	protected AbstractReadRegistersTask(int startAddress, Priority priority, ModbusElement... elements) {
		super(startAddress, elements);
		this.priority = priority;
	}

	public Priority getPriority() {
		return this.priority;
	}

	/**
	 * Gives each element its registers out of those read from the start address on; null after a
	 * failed read, which leaves the mapped channels without values.
	 */
	public void setResponse(int[] words) {
		for (var element : this.getElements()) {
			if (element instanceof AbstractModbusElement<?, ?> e) {
				var from = element.getStartAddress() - this.getStartAddress();
				e.setInputWords(words == null ? null : Arrays.copyOfRange(words, from, from + element.getLength()));
			}
		}
	}
}
