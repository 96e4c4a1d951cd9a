/*
 * Two cycle events drive the bridge: before the process image, readAll walks each registered
 * source and fills its tasks from the device, and after the write phase, writeAll sends the
 * pending writes. Both methods are synchronized, as are deactivate and retryModbusCommunication,
 * around the one shared master. connect opens the master lazily and tries at most once per cycle,
 * because readAll resets connectTried first. fail drops the master again on a transport error.
 * Each source's cycle counter decides which LOW priority tasks are due, and resetting it to 0
 * forces a full read.
 */
package io.vellarel.edge.bridge.modbus;

import io.vellarel.edge.bridge.modbus.api.AbstractVellarelModbusComponent;
import io.vellarel.edge.bridge.modbus.api.BridgeModbus;
import io.vellarel.edge.bridge.modbus.api.ModbusComponent;
import io.vellarel.edge.bridge.modbus.api.ModbusProtocol;
import io.vellarel.edge.bridge.modbus.api.element.AbstractModbusElement;
import io.vellarel.edge.bridge.modbus.api.task.AbstractReadRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.AbstractWriteRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.FC4ReadInputRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.FC6WriteRegisterTask;
import io.vellarel.edge.bridge.modbus.api.task.Task;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.event.EdgeEventConstants;
import io.vellarel.edge.common.taskmanager.Priority;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.event.propertytypes.EventTopics;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ghgande.j2mod.modbus.ModbusException;
import com.ghgande.j2mod.modbus.ModbusSlaveException;
import com.ghgande.j2mod.modbus.facade.ModbusTCPMaster;
import com.ghgande.j2mod.modbus.procimg.InputRegister;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;

/**
 * Talks Modbus/TCP (j2mod) to the device at ip:port for the components registered with it, each
 * with its unit id. Before each process image it reads the read tasks into the channels' next
 * values: HIGH priority every cycle, LOW priority in a component's first cycle and then every
 * {@value #LOW_PRIORITY_CYCLES}th, one-shot reads every cycle until done. In the write phase it
 * writes the elements whose channels hold a pending write value. A device that does not answer
 * is reported once, its components' channels lose their values, and the connection is tried
 * again each cycle (timeout {@value #TIMEOUT_MS} ms); once it is back, all tasks are read again.
 */
@Designate(ocd = Config.class, factory = true)
@Component(//
		name = "Bridge.Modbus.Tcp", //
		immediate = true, //
		configurationPolicy = ConfigurationPolicy.REQUIRE //
)
@EventTopics({ //
		EdgeEventConstants.TOPIC_CYCLE_BEFORE_PROCESS_IMAGE, //
		EdgeEventConstants.TOPIC_CYCLE_AFTER_WRITE //
})
public class BridgeModbusTcpImpl extends AbstractVellarelComponent
		implements BridgeModbus, VellarelComponent, EventHandler {

	// With 5, a LOW priority task is read when the source's counter is 0, 5, 10 and so on, that
	// is, in the first of every five passes.
	static final int LOW_PRIORITY_CYCLES = 5;
	// Passed to ModbusTCPMaster as its timeout.
	static final int TIMEOUT_MS = 1000;

	private final Logger log = LoggerFactory.getLogger(BridgeModbusTcpImpl.class);

	/**
	 * A registered protocol and the count of its read cycles.
	 */
	private static class Source {
		private final ModbusProtocol protocol;
		/**
		 * Counts the readAll passes for this source; a value of 0 means the next pass reads every
		 * task.
		 */
		private int cycle = 0;

		private Source(ModbusProtocol protocol) {
			this.protocol = protocol;
		}
	}

	// Keyed by the source id given to addProtocol. Adding the same id again replaces the protocol
	// and restarts its counter at 0.
	private final Map<String, Source> sources = new ConcurrentHashMap<>();

	private String ip;
	private int port;
	// Null while disconnected; connect sets it, and fail or disconnect clear it.
	private ModbusTCPMaster master;
	// Reset at the start of each readAll, so a connection is tried at most once per cycle, and
	// writeAll in the same cycle does not try again after a failed attempt.
	private boolean connectTried = false;
	// Set when the device stops answering, so the warning is logged once per outage; a successful
	// connect clears it.
	private boolean lost = false;

	public BridgeModbusTcpImpl() {
		super(VellarelComponent.ChannelId.values());
	}

	@Activate
	private void activate(ComponentContext context, Config config) {
		super.activate(context, config.id(), config.alias(), config.enabled());
		this.ip = config.ip();
		this.port = config.port();
	}

	@Override
	@Deactivate
	protected synchronized void deactivate() {
		this.disconnect();
		super.deactivate();
	}

	@Override
	public void addProtocol(String sourceId, ModbusProtocol protocol) {
		// A new Source starts at cycle 0, so the protocol's LOW priority tasks are read in its
		// first pass.
		this.sources.put(sourceId, new Source(protocol));
	}

	@Override
	public void removeProtocol(String sourceId) {
		this.sources.remove(sourceId);
	}

	@Override
	public synchronized void retryModbusCommunication(String sourceId) {
		var source = this.sources.get(sourceId);
		if (source != null) {
			// Makes the next readAll read all of this source's tasks, LOW priority included; an
			// unknown id is ignored.
			source.cycle = 0;
		}
	}

	@Override
	public void handleEvent(Event event) {
		// A disabled bridge neither reads, writes nor connects.
		if (!this.isEnabled()) {
			return;
		}
		switch (event.getTopic()) {
		case EdgeEventConstants.TOPIC_CYCLE_BEFORE_PROCESS_IMAGE -> this.readAll();
		// after EXECUTE_WRITE, in which drivers set their write values
		case EdgeEventConstants.TOPIC_CYCLE_AFTER_WRITE -> this.writeAll();
		}
	}

	@Override
	public String debugLog() {
		// Shows ip:port followed by " lost" during an outage, " ok" while a master is open, and
		// nothing otherwise.
		return this.ip + ":" + this.port + (this.lost ? " lost" : this.master != null ? " ok" : "");
	}

	private synchronized void readAll() {
		this.connectTried = false;
		for (var source : this.sources.values()) {
			var component = source.protocol.getParent();
			// A disabled component is skipped entirely: no reads, no counter advance, and its
			// failure channel is left untouched.
			if (!component.isEnabled()) {
				continue;
			}
			var tried = 0;
			var failed = 0;
			// Each one-shot read runs every cycle, and done is checked after the read whatever its
			// outcome; the read is removed only once done reports true.
			for (var read : source.protocol.getOneShotReads()) {
				tried++;
				failed += this.read(component, read.task()) ? 0 : 1;
				if (read.done().getAsBoolean()) {
					source.protocol.getOneShotReads().remove(read);
				}
			}
			// For example, at counter 3 with a connection, a HIGH task is read and a LOW task is
			// not, since 3 % 5 is not 0.
			for (var task : source.protocol.getTasks()) {
				// without a connection every task is given null, so no channel keeps an old value
				if (task instanceof AbstractReadRegistersTask t && (t.getPriority() == Priority.HIGH
						|| source.cycle % LOW_PRIORITY_CYCLES == 0 || this.master == null)) {
					tried++;
					failed += this.read(component, t) ? 0 : 1;
				}
			}
			// Advanced after the reads, so a source at 0 reads its LOW tasks in the current pass.
			source.cycle++;
			// The failure channel is set only when something was tried: 3 tried with 1 failed
			// gives true, and with nothing due, no value is set this cycle.
			if (tried > 0) {
				component.channel(ModbusComponent.ChannelId.MODBUS_COMMUNICATION_FAILED).setNextValue(failed > 0);
			}
		}
	}

	private boolean read(AbstractVellarelModbusComponent component, AbstractReadRegistersTask task) {
		// Stays null when there is no connection or the read fails; setResponse(null) is how the
		// task learns it got no data.
		int[] words = null;
		if (this.connect()) {
			try {
				// FC4 tasks read input registers, and every other read task reads holding
				// registers with readMultipleRegisters; both use the component's unit id.
				InputRegister[] registers = task instanceof FC4ReadInputRegistersTask //
						? this.master.readInputRegisters(component.getUnitId(), task.getStartAddress(),
								task.getLength()) //
						: this.master.readMultipleRegisters(component.getUnitId(), task.getStartAddress(),
								task.getLength());
				words = Arrays.stream(registers).mapToInt(InputRegister::getValue).toArray();
			} catch (ModbusException e) {
				// fail drops the master on a transport error. The later reads of this cycle then
				// get null, because connect refuses once connectTried is set.
				this.fail(component, task, e);
			}
		}
		task.setResponse(words);
		// Values are formatted only at debug level, since values walks every element of the task.
		if (words != null && this.log.isDebugEnabled()) {
			this.log.debug("[" + this.id() + "] " + component.id() + " read " + task + ": " + values(task));
		}
		return words != null;
	}

	private synchronized void writeAll() {
		for (var source : this.sources.values()) {
			var component = source.protocol.getParent();
			if (!component.isEnabled()) {
				continue;
			}
			for (var task : source.protocol.getTasks()) {
				if (!(task instanceof AbstractWriteRegistersTask t)) {
					continue;
				}
				for (var write : t.getPendingWrites()) {
					// Without a connection, the whole write pass ends and written is not called
					// for the remaining writes.
					if (!this.connect()) {
						return;
					}
					try {
						var registers = Arrays.stream(write.words()).mapToObj(SimpleRegister::new)
								.toArray(Register[]::new);
						// FC6 writes one register per request, so three words at 100 become writes
						// to 100, 101 and 102; other tasks send all words in one
						// writeMultipleRegisters request.
						if (t instanceof FC6WriteRegisterTask) {
							for (var i = 0; i < registers.length; i++) {
								this.master.writeSingleRegister(component.getUnitId(), write.startAddress() + i,
										registers[i]);
							}
						} else {
							this.master.writeMultipleRegisters(component.getUnitId(), write.startAddress(), registers);
						}
						write.written();
						this.log.debug("[" + this.id() + "] " + component.id() + " wrote " + write.startAddress() + ": "
								+ Arrays.toString(write.words()));
					} catch (ModbusException e) {
						// A transport error drops the master, so the next write in this pass
						// returns at connect, and this write stays without written.
						this.fail(component, task, e);
						if (e instanceof ModbusSlaveException) {
							// refused by the device: not tried again
							write.written();
						}
					}
				}
			}
		}
	}

	/**
	 * Connects unless connected; tries once per cycle.
	 */
	private boolean connect() {
		if (this.master != null) {
			return true;
		}
		if (this.connectTried) {
			return false;
		}
		this.connectTried = true;
		var master = new ModbusTCPMaster(this.ip, this.port, TIMEOUT_MS, false);
		try {
			master.connect();
			master.setRetries(1);
		} catch (Exception e) {
			// The half-opened master is disconnected and discarded, and the next attempt builds a
			// new one.
			master.disconnect();
			// Only the first failed attempt of an outage is logged.
			if (!this.lost) {
				this.logWarn(this.log, "Modbus device at " + this.ip + ":" + this.port + " does not answer: "
						+ e.getMessage() + "; trying again each cycle");
				this.lost = true;
			}
			return false;
		}
		this.logInfo(this.log, "Connected to Modbus device at " + this.ip + ":" + this.port);
		// The master is stored only after connect and setRetries succeeded.
		this.master = master;
		this.lost = false;
		// read everything again, LOW priority too
		this.sources.values().forEach(source -> source.cycle = 0);
		return true;
	}

	private void fail(AbstractVellarelModbusComponent component, Task task, ModbusException e) {
		// A ModbusSlaveException means the device answered with an error, so the master is kept
		// and lost is left as it is; any other ModbusException counts as a lost connection.
		if (e instanceof ModbusSlaveException) {
			this.logWarn(this.log, component.id() + " " + task + ": device answered " + e.getMessage());
			return;
		}
		this.logWarn(this.log, component.id() + " " + task + ": Modbus device at " + this.ip + ":" + this.port
				+ " lost: " + e.getMessage() + "; trying again each cycle");
		this.lost = true;
		this.disconnect();
	}

	// Does nothing when no master is open; fail and deactivate call it.
	private void disconnect() {
		if (this.master != null) {
			this.master.disconnect();
			this.master = null;
		}
	}

	private static String values(Task task) {
		// Joins name=value pairs, for example "ActivePower=1200 Voltage=230" for mapped elements,
		// or "40=7" for an element without mappings at address 40.
		return Arrays.stream(task.getElements()) //
				.filter(AbstractModbusElement.class::isInstance) //
				.map(element -> (AbstractModbusElement<?, ?>) element) //
				// an element without channels (a one-shot read) shows its value at its address
				.flatMap(element -> element.getMappings().isEmpty() //
						? Stream.of(element.getStartAddress() + "=" + element.getValue()) //
						: element.getMappings().stream().map(mapping -> mapping.channel().channelId().id() + "="
								+ mapping.channel().getNextValue().asString())) //
				.collect(Collectors.joining(" "));
	}
}
