package io.vellarel.edge.bridge.modbus.api;

import io.vellarel.edge.bridge.modbus.api.ModbusProtocol.OneShotRead;
import io.vellarel.edge.bridge.modbus.api.element.AbstractModbusElement;
import io.vellarel.edge.bridge.modbus.api.task.FC3ReadRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.FC4ReadInputRegistersTask;
import io.vellarel.edge.common.taskmanager.Priority;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/**
 * Helpers for reading an element once, outside the cycle's tasks.
 */
public final class ModbusUtils {

	/**
	 * The function code of a one-shot read.
	 */
	public enum FunctionCode {
		/**
		 * Read holding registers.
		 */
		FC3,
		/**
		 * Read input registers.
		 */
		FC4;
	}

	private ModbusUtils() {
	}

	/**
	 * A retry rule for {@link #readElementOnce}: read again while the value is null (also after a
	 * failed read).
	 */
	public static boolean retryOnNull(Object value) {
		return value == null;
	}

	/**
	 * Reads the element through the protocol's bridge at the start of the next cycles until the
	 * retry rule accepts its value.
	 *
	 * @return completed with the accepted value, in the cycle that read it
	 */
	public static <T> CompletableFuture<T> readElementOnce(FunctionCode functionCode, ModbusProtocol protocol,
			Predicate<T> retry, AbstractModbusElement<?, T> element) {
		var result = new CompletableFuture<T>();
		var task = switch (functionCode) {
		case FC3 -> new FC3ReadRegistersTask(element.getStartAddress(), Priority.HIGH, element);
		case FC4 -> new FC4ReadInputRegistersTask(element.getStartAddress(), Priority.HIGH, element);
		};
		protocol.addOneShotRead(new OneShotRead(task, () -> {
			var value = element.getValue();
			if (retry.test(value)) {
				return false;
			}
			result.complete(value);
			return true;
		}));
		return result;
	}
}
