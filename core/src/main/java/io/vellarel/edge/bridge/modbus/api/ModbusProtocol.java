package io.vellarel.edge.bridge.modbus.api;

import io.vellarel.edge.bridge.modbus.api.task.AbstractReadRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.Task;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The tasks of one component: what its bridge reads and writes each cycle, plus reads to do once.
 */
public class ModbusProtocol {

	/**
	 * A read that the bridge repeats each cycle until {@code done} returns true.
	 */
	public record OneShotRead(AbstractReadRegistersTask task, BooleanSupplier done) {
	}

	private final AbstractVellarelModbusComponent parent;
	private final List<Task> tasks = new CopyOnWriteArrayList<>();
	private final Collection<OneShotRead> oneShotReads = new ConcurrentLinkedQueue<>();

	public ModbusProtocol(AbstractVellarelModbusComponent parent, Task... tasks) {
		this.parent = parent;
		for (var task : tasks) {
			this.addTask(task);
		}
	}

	public void addTask(Task task) {
		this.tasks.add(task);
	}

	public List<Task> getTasks() {
		return this.tasks;
	}

	public AbstractVellarelModbusComponent getParent() {
		return this.parent;
	}

	public void addOneShotRead(OneShotRead read) {
		this.oneShotReads.add(read);
	}

	/**
	 * The pending one-shot reads; the bridge removes each once it is done.
	 */
	public Collection<OneShotRead> getOneShotReads() {
		return this.oneShotReads;
	}
}
