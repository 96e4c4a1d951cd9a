package io.vellarel.edge.bridge.modbus.api.task;

import io.vellarel.edge.bridge.modbus.api.element.AbstractModbusElement;
import io.vellarel.edge.bridge.modbus.api.element.ModbusElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes those of the task's elements whose channels hold a pending write value; the others are
 * left alone.
 */
public abstract class AbstractWriteRegistersTask extends Task {

	/**
	 * Registers to write from the start address on, for adjacent elements with pending values.
	 */
	public record PendingWrite(int startAddress, int[] words, List<AbstractModbusElement<?, ?>> elements) {

		/**
		 * Clears the elements' pending write values once written.
		 */
		public void written() {
			this.elements.forEach(AbstractModbusElement::clearOutput);
		}
	}

	protected AbstractWriteRegistersTask(int startAddress, ModbusElement... elements) {
		super(startAddress, elements);
	}

	/**
	 * The pending values, adjacent elements joined into one write.
	 */
	public List<PendingWrite> getPendingWrites() {
		var result = new ArrayList<PendingWrite>();
		for (var element : this.getElements()) {
			if (!(element instanceof AbstractModbusElement<?, ?> e)) {
				continue;
			}
			var words = e.getOutputWords();
			if (words == null) {
				continue;
			}
			var last = result.isEmpty() ? null : result.getLast();
			if (last != null && last.startAddress() + last.words().length == e.getStartAddress()) {
				var joined = new int[last.words().length + words.length];
				System.arraycopy(last.words(), 0, joined, 0, last.words().length);
				System.arraycopy(words, 0, joined, last.words().length, words.length);
				last.elements().add(e);
				result.set(result.size() - 1, new PendingWrite(last.startAddress(), joined, last.elements()));
			} else {
				result.add(new PendingWrite(e.getStartAddress(), words, new ArrayList<>(List.of(e))));
			}
		}
		return result;
	}
}
