/*
 * Runs a Modbus/TCP slave on a virtual thread and, once per scheduler cycle, trades values with
 * the remote client through a shared WvvProcessImage. Each cycle reads the configured source
 * channels into power fields and pulls the client-written holding registers: a power limit and a
 * watchdog counter split across two words. It then decides whether the watchdog is still fresh,
 * writes the measurements back as low/high input-register pairs, and mirrors the state to
 * component channels. The server thread only opens, checks and reopens the slave: closeSlave nulls
 * the field and the loop reopens it with the current config, which is how modified() restarts the
 * server.
 */
package io.vellarel.edge.controller.direktvermarkter.wvv;

import com.ghgande.j2mod.modbus.ModbusException;
import com.ghgande.j2mod.modbus.procimg.InputRegister;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

import io.vellarel.common.types.ChannelAddress;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.ComponentManager;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.type.TypeUtils;
import io.vellarel.edge.controller.api.Controller;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.time.Instant;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Designate(ocd = Config.class, factory = true)
@Component(//
		name = "Controller.Direktvermarkter.Wvv", //
		immediate = true, //
		configurationPolicy = ConfigurationPolicy.REQUIRE //
)
public class ControllerDirektvermarkterWvvImpl extends AbstractVellarelComponent implements
		ControllerDirektvermarkterWvv, Controller, VellarelComponent {

	/**
	 * Passed to createTCPSlave as its last argument, the maximum idle time in seconds.
	 */
	private static final int MAX_IDLE_SECONDS = 60;

	private final Logger log = LoggerFactory.getLogger(ControllerDirektvermarkterWvvImpl.class);
	/**
	 * Set true in activate before the server thread starts and false in deactivate; serverLoop
	 * exits and openSlave refuses to open once it is false, so a slave cannot be reopened after
	 * deactivation.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);

	@Reference
	private ComponentManager componentManager;

	private volatile Config config;
	private volatile Thread serverThread;
	private volatile ModbusSlave slave;

	/**
	 * The first callback only raises watchdogWriteSeen, which
	 * applyHoldingRegistersFromProcessImage consumes so that rewriting an unchanged watchdog value
	 * still refreshes the timestamp; the other two forward to the logging methods below.
	 */
	private final WvvProcessImage processImage = new WvvProcessImage(
		() -> {
			// Set from the Modbus server side and cleared by the cycle thread, hence volatile.
			this.watchdogWriteSeen = true;
		},
		this::logUnhandledRequest,
		this::logFc3ReadHoldingRange
	);

	// Anlagenspezifische WVV-Registerwerte.
	private volatile int pLimitPerc = 0;
	private volatile int activeLimitPerc = 0;
	/**
	 * Combined from watchdogHighWord and watchdogLowWord each cycle; only a change (or a flagged
	 * write) moves lastWatchdogUpdate.
	 */
	private volatile long watchdog = 0;
	private volatile int watchdogLowWord = 0;
	private volatile int watchdogHighWord = 0;
	private volatile boolean watchdogWriteSeen = false;
	/**
	 * Stays null until the first watchdog update, and null makes updateWatchdogAndActiveLimit
	 * report the watchdog as invalid.
	 */
	private volatile Instant lastWatchdogUpdate = null;
	private volatile boolean watchdogValid = false;

	/**
	 * Watt values, filled each cycle from configured source channels or through the onWrite
	 * handlers; an absent source keeps the previous value.
	 */
	private volatile long installedPeakPowerWatt = 0;
	private volatile long productionActivePowerWatt = 0;
	private volatile int gridActivePowerWatt = 0;
	private volatile int gridOperatorLimitPerc = 0;

	public ControllerDirektvermarkterWvvImpl() {
		super(//
				VellarelComponent.ChannelId.values(), //
				Controller.ChannelId.values(), //
				ControllerDirektvermarkterWvv.ChannelId.values() //
		);
	}

	@Activate
	private void activate(ComponentContext context, Config config) {
		// applyConfig throws IllegalArgumentException on an invalid config, which aborts
		// activation before any server thread exists.
		super.activate(context, config.id(), config.alias(), config.enabled());
		this.applyConfig(config);

		// Must precede starting the thread, otherwise serverLoop sees false and returns at once.
		this.running.set(true);
		this.serverThread = Thread.ofVirtual() //
				.name("wvv-modbus-" + config.id()) //
				.start(this::serverLoop);
	}

	@Modified
	private void modified(ComponentContext context, Config config) {
		// Config is validated and stored before the slave is closed; if validation throws, the old
		// slave keeps running with the old config, and otherwise the loop reopens with the new
		// one.
		this.applyConfig(config);
		super.modified(context, config.id(), config.alias(), config.enabled());
		this.closeSlave();
		// serverThread erkennt slave == null und fuehrt openSlave() mit neuen Parametern aus
	}

	@Deactivate
	@Override
	protected void deactivate() {
		// Cleared before closing so serverLoop and openSlave do not reopen the slave in between.
		this.running.set(false);
		this.closeSlave();

		Thread localThread = this.serverThread;
		if (localThread != null) {
			try {
				// Waits at most 1.5 s; the loop sleeps 1 s per pass and checks running, so it
				// normally ends within that time.
				localThread.join(1500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		this.serverThread = null;
		super.deactivate();
	}

	private void applyConfig(Config config) {
		this.validateConfig(config);
		// Volatile so the server thread sees the latest config when it calls openSlave.
		this.config = config;
	}

	/**
	 * Called by the VellaRel scheduler in every cycle.
	 * Reads source energy channels, processes the holding registers written by the WRM,
	 * then updates input registers so the WRM sees up-to-date values on its next read cycle.
	 *
	 * Execution order (sequential):
	 * 1. updateMeasurementsFromSourceChannels() — read VellaRel energy channels
	 * 2. applyHoldingRegistersFromProcessImage() — process WRM writes
	 * 3. updateWatchdogAndActiveLimit() — evaluate watchdog
	 * 4. updateInputRegistersOnProcessImage() — expose measurements to WRM
	 * 5. logRegisterSnapshot() — log current register values
	 * 6. updateRuntimeChannels() — refresh VellaRel channels
	 */
	@Override
	public void run() {
		this.updateMeasurementsFromSourceChannels();
		this.applyHoldingRegistersFromProcessImage();
		// Must follow step 150: that step copies the client value into pLimitPerc, and this step
		// forces it back to 100 when the watchdog is stale.
		this.updateWatchdogAndActiveLimit();
		this.updateInputRegistersOnProcessImage();
		this.logRegisterSnapshot();
		// Runs last so the channels see the values after clamping and the watchdog override.
		this.updateRuntimeChannels();
	}

	private void validateConfig(Config cfg) {
		// Rejects port 0 and anything above 65535, slave IDs outside 0..255, and watchdog timeouts
		// below one second.
		if (cfg.port() < 1 || cfg.port() > 65535) {
			throw new IllegalArgumentException("Port must be between 1 and 65535");
		}
		if (cfg.slaveId() < 0 || cfg.slaveId() > 255) {
			throw new IllegalArgumentException("Slave ID must be between 0 and 255");
		}
		if (cfg.watchdogTimeoutSeconds() < 1) {
			throw new IllegalArgumentException("Watchdog timeout must be >= 1 second");
		}
	}

	private void serverLoop() {
		while (this.running.get()) {
			try {
				// The slave is null at start, after modified(), and after any error, so each of
				// these cases leads to a reopen on the next pass.
				if (this.slave == null) {
					this.openSlave();
				}

				ModbusSlave localSlave = this.slave;
				if (localSlave != null) {
					// A non-null error from j2mod means the server failed; closing it here lets
					// the next pass open a fresh one.
					String error = localSlave.getError();
					if (error != null) {
						this.setLastModbusError("Modbus error: " + error);
						this.closeSlave();
					}
				}
			} catch (Exception e) {
				// Failures from openSlave, such as an unresolvable bind address or a port in use,
				// land here and are retried after the one-second sleep.
				this.setLastModbusError("Server loop error: " + e.getMessage());
				this.closeSlave();
			}

			try {
				// Sets the retry and error-check interval to one second.
				TimeUnit.SECONDS.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

	/**
	 * Synchronized with closeSlave so an open and a close never interleave; running and slave are
	 * rechecked under the lock.
	 */
	private synchronized void openSlave() throws ModbusException, IOException {
		if (!this.running.get() || this.slave != null) {
			return;
		}

		// Reads the config once so a concurrent modified() cannot mix parameters from two configs
		// in one open.
		var cfg = this.config;
		InetAddress bindAddress = InetAddress.getByName(cfg.bindAddress());
		ModbusSlave createdSlave = ModbusSlaveFactory.createTCPSlave(bindAddress, cfg.port(), cfg.maxConcurrentConnections(), false, MAX_IDLE_SECONDS);
		createdSlave.addProcessImage(cfg.slaveId(), this.processImage);
		try {
			createdSlave.open();
		} catch (ModbusException e) {
			// j2mod keeps a failed slave cached by port with its stale error; drop it so the retry starts anew.
			ModbusSlaveFactory.close(createdSlave);
			throw e;
		}
		// Assigned only after open() succeeds, so a slave that failed to open is never visible to
		// other methods.
		this.slave = createdSlave;

		this.log.info("[{}] WVV Modbus/TCP server started on {}:{} slaveId={}", this.id(), cfg.bindAddress(), cfg.port(),
				cfg.slaveId());
	}

	private synchronized void closeSlave() {
		ModbusSlave localSlave = this.slave;
		// Cleared before closing so readers such as updateRuntimeChannels immediately see the
		// server as not running.
		this.slave = null;

		if (localSlave != null) {
			ModbusSlaveFactory.close(localSlave);
			this.log.info("[{}] WVV Modbus/TCP server stopped", this.id());
		}
	}

	private void logUnhandledRequest(String functionCode, String area, int registerRef) {
		this.log.warn("[{}] Unhandled {} unknown_register={} ({})", this.id(), functionCode, registerRef, area);
		this.channel(ControllerDirektvermarkterWvv.ChannelId.MODBUS_SERVER_LAST_ERROR)
				.setNextValue("Unhandled " + functionCode + " unknown_register=" + registerRef + " (" + area + ")");
	}

	private void logFc3ReadHoldingRange(int offset, int count, Register[] registers) {
		// Converts each register to its unsigned 0..65535 value for the log line.
		int[] values = Arrays.stream(registers).mapToInt(InputRegister::toUnsignedShort).toArray();
		log.warn("[{}] FC3 read holding registers: start={} count={} payload={}", this.id(),
				offset, count, Arrays.toString(values));
	}

	private void logFc16WriteHolding(int registerRef, int value) {
		// Masks to 16 bits: for example 0x1234 logs value 4660, hex 0x1234, bytes [0x12,0x34], and
		// -1 logs 65535, 0xFFFF, [0xFF,0xFF].
		int u16 = value & 0xFFFF;
		String hex = String.format(Locale.ROOT, "0x%04X", u16);
		int high = (u16 >>> 8) & 0xFF;
		int low = u16 & 0xFF;
		log.warn("[{}] FC16 write holding register: ref={} value={} hex={} bytes=[0x{},0x{}]", this.id(),
				registerRef, u16, hex, String.format(Locale.ROOT, "%02X", high),
				String.format(Locale.ROOT, "%02X", low));
	}

	private void updateRuntimeChannels() {
		this.channel(ControllerDirektvermarkterWvv.ChannelId.P_LIMIT_PERC).setNextValue(this.pLimitPerc);
		this.channel(ControllerDirektvermarkterWvv.ChannelId.WATCHDOG).setNextValue(this.watchdog);
		this.channel(ControllerDirektvermarkterWvv.ChannelId.WATCHDOG_VALID).setNextValue(this.watchdogValid);
		this.channel(ControllerDirektvermarkterWvv.ChannelId.LAST_WATCHDOG_UPDATE)
				.setNextValue(this.lastWatchdogUpdate != null ? this.lastWatchdogUpdate.getEpochSecond() : 0L);

		this.channel(ControllerDirektvermarkterWvv.ChannelId.INSTALLED_PEAK_POWER_W).setNextValue(this.installedPeakPowerWatt);
		this.channel(ControllerDirektvermarkterWvv.ChannelId.PRODUCTION_ACTIVE_POWER).setNextValue(this.productionActivePowerWatt);
		this.channel(ControllerDirektvermarkterWvv.ChannelId.GRID_ACTIVE_POWER_GENERATOR_REFERENCE_SYSTEM_W).setNextValue(this.gridActivePowerWatt);
		this.channel(ControllerDirektvermarkterWvv.ChannelId.GRID_OPERATOR_LIMIT_PERC).setNextValue(this.gridOperatorLimitPerc);
		this.channel(ControllerDirektvermarkterWvv.ChannelId.ACTIVE_LIMIT_PERC).setNextValue(this.activeLimitPerc);

		// The server counts as running exactly when the slave field is non-null.
		this.channel(ControllerDirektvermarkterWvv.ChannelId.MODBUS_SERVER_RUNNING).setNextValue(this.slave != null);
		this.channel(ControllerDirektvermarkterWvv.ChannelId.MODBUS_SERVER_CONNECTED_CLIENTS)
				.setNextValue(this.readConnectedClients(this.slave));
	}

	private int readConnectedClients(ModbusSlave slave) {
		if (slave == null) {
			return 0;
		}

		// Tries these method names by reflection in order, and the first one that returns a Number
		// wins; a missing method or a failed call is logged at debug level, and 0 is returned when
		// none works.
		for (String methodName : new String[] { "getConnectionCount", "getConnectionsCount", "getOpenConnectionCount" }) {
			try {
				Method method = slave.getClass().getMethod(methodName);
				Object value = method.invoke(slave);
				if (value instanceof Number n) {
					return n.intValue();
				}
			} catch (Exception e) {
				log.debug("Reading Modbus connection count via [{}] failed: {}", methodName, e.getMessage());
			}
		}
		return 0;
	}

	private void updateMeasurementsFromSourceChannels() {
		// Each source is read on its own; an empty result leaves the previous field value in
		// place, and each value passes through a WvvValueUtils clamp before it is stored.
		this.readConfiguredLong(this.config.installedPeakPowerChannelAddress())
				.ifPresent(v -> this.installedPeakPowerWatt = WvvValueUtils.clampToUInt32(v));

		this.readConfiguredLong(this.config.productionActivePowerChannelAddress())
				.ifPresent(v -> this.productionActivePowerWatt = WvvValueUtils.clampToUInt32(v));

		this.readConfiguredLong(this.config.gridActivePowerGeneratorReferenceSystemChannelAddress())
				.ifPresent(v -> this.gridActivePowerWatt = WvvValueUtils.clampToInt32(v));

		this.readConfiguredLong(this.config.gridOperatorLimitPercentChannelAddress())
				.ifPresent(v -> this.gridOperatorLimitPerc = WvvValueUtils.clampToUInt16(v));
	}

	void onWriteInstalledPeakPowerW(Long value) {
		// A null value is ignored, so the field keeps its last value.
		if (value != null) {
			this.installedPeakPowerWatt = WvvValueUtils.clampToUInt32(value);
		}
	}

	void onWriteProductionActivePowerW(Long value) {
		if (value != null) {
			this.productionActivePowerWatt = WvvValueUtils.clampToUInt32(value);
		}
	}

	void onWriteGridActivePowerGeneratorReferenceSystemW(Integer value) {
		if (value != null) {
			this.gridActivePowerWatt = WvvValueUtils.clampToInt32(value.longValue());
		}
	}

	void onWriteGridOperatorLimitPerc(Integer value) {
		if (value != null) {
			this.gridOperatorLimitPerc = WvvValueUtils.clampToUInt16(value.longValue());
		}
	}

	void onWriteActiveLimitPerc(Integer value) {
		if (value != null) {
			// Clamped to 0..100, so for example 150 becomes 100 and -5 becomes 0.
			this.activeLimitPerc = Math.max(0, Math.min(100, value));
		}
	}

	private Optional<Long> readConfiguredLong(String channelAddress) {
		// A null or blank address means that measurement is not configured.
		if (channelAddress == null || channelAddress.isBlank()) {
			return Optional.empty();
		}

		try {
			Channel<?> channel = this.componentManager.getChannel(ChannelAddress.fromString(channelAddress));
			Object value = channel.value().asOptional().orElse(null);
			// A channel without a value passes null on, and ofNullable turns a null conversion
			// result into an empty Optional.
			return Optional.ofNullable(TypeUtils.getAsType(VellarelType.LONG, value));
		} catch (Exception e) {
			// Any exception, such as a malformed address string, is recorded as the last error and
			// treated as no value.
			this.setLastModbusError("Failed to read source channel [" + channelAddress + "]: " + e.getMessage());
			return Optional.empty();
		}
	}

	/**
	 * Transfers the holding register values from the process image into the controller state.
	 * Called once per cycle (see run()).
	 */
	private synchronized void applyHoldingRegistersFromProcessImage() {
		// Register 10400 is only read and logged each cycle; no state depends on it.
		int unknown10400Raw = this.processImage.getHoldingValue(WvvRegisters.HOLD_10400_UNKNOWN);
		this.log.warn("[{}] FC6/FC16 write holding register: ref={} value={} (unknown functionality)", this.id(),
				WvvRegisters.HOLD_10400_UNKNOWN, unknown10400Raw);

		int pLimitRaw = this.processImage.getHoldingValue(WvvRegisters.HOLD_10401_P_LIMIT_PERC);
		this.logFc16WriteHolding(WvvRegisters.HOLD_10401_P_LIMIT_PERC, pLimitRaw);
		// Keeps the client value in 0..100, so 150 becomes 100 and raises the last-error message,
		// while 60 passes through unchanged.
		int clamped = Math.max(0, Math.min(100, pLimitRaw));
		if (clamped != pLimitRaw) {
			this.setLastModbusError("P_LIMIT_PERC out of range; clamped to " + clamped);
		}
		this.pLimitPerc = clamped;

		int watchdogLowRaw = this.processImage.getHoldingValue(WvvRegisters.HOLD_10404_WATCHDOG_LOW);
		int watchdogHighRaw = this.processImage.getHoldingValue(WvvRegisters.HOLD_10405_WATCHDOG_HIGH);
		this.logFc16WriteHolding(WvvRegisters.HOLD_10404_WATCHDOG_LOW, watchdogLowRaw);
		this.logFc16WriteHolding(WvvRegisters.HOLD_10405_WATCHDOG_HIGH, watchdogHighRaw);

		this.watchdogLowWord = watchdogLowRaw;
		this.watchdogHighWord = watchdogHighRaw;

		long oldValue = this.watchdog;
		// High word shifted left 16 bits, low word masked to 16 bits: high 1 and low 2 give 65538.
		long newValue = ((long) this.watchdogHighWord << 16) | (this.watchdogLowWord & 0xFFFFL);
		this.watchdog = newValue;
		// A flagged write or a changed value refreshes the timestamp; clearing the flag here
		// consumes it for this cycle.
		if (this.watchdogWriteSeen || newValue != oldValue) {
			this.lastWatchdogUpdate = Instant.now();
			this.watchdogWriteSeen = false;
		}
	}

	private void updateWatchdogAndActiveLimit() {
		Instant lastUpdate = this.lastWatchdogUpdate;
		if (lastUpdate == null) {
			this.watchdogValid = false;
		} else {
			// Whole-second difference: with a timeout of 10 and a last update at second 100,
			// second 110 is still valid and second 111 is not.
			long elapsedSeconds = Instant.now().getEpochSecond() - lastUpdate.getEpochSecond();
			this.watchdogValid = elapsedSeconds <= this.config.watchdogTimeoutSeconds();
		}

		// Without a valid watchdog the power limit falls back to 100 %
		if (!this.watchdogValid) {
			// Overrides the client limit for this cycle only; the next cycle reads the holding
			// register again and forces 100 again while the watchdog stays stale.
			this.pLimitPerc = 100;
		}
	}

	private synchronized void updateInputRegistersOnProcessImage() {
		// Masked to the 16 bits of one register.
		this.processImage.setInputValue(WvvRegisters.IN_10901_GRID_OPERATOR_LIMIT_PERC, this.gridOperatorLimitPerc & 0xFFFF);

		// Treated as an unsigned 32-bit value and split into a low word then a high word, so 75
		// gives low 75 and high 0.
		long activeLimit = this.activeLimitPerc & 0xFFFFFFFFL;
		this.processImage.setInputValue(WvvRegisters.IN_10902_ACTIVE_LIMIT_PERC_LOW, (int) (activeLimit & 0xFFFF));
		this.processImage.setInputValue(WvvRegisters.IN_10903_ACTIVE_LIMIT_PERC_HIGH, (int) ((activeLimit >>> 16) & 0xFFFF));

		// Converted to kW before splitting: 70000 kW gives low 4464 and high 1, since 70000 =
		// 65536 + 4464.
		long production = WvvValueUtils.wattToKilowattUInt32(this.productionActivePowerWatt) & 0xFFFFFFFFL;
		this.processImage.setInputValue(WvvRegisters.IN_10904_PRODUCTION_ACTIVE_POWER_LOW, (int) (production & 0xFFFF));
		this.processImage.setInputValue(WvvRegisters.IN_10905_PRODUCTION_ACTIVE_POWER_HIGH, (int) ((production >>> 16) & 0xFFFF));

		long installed = WvvValueUtils.wattToKilowattUInt32(this.installedPeakPowerWatt) & 0xFFFFFFFFL;
		this.processImage.setInputValue(WvvRegisters.IN_10906_INSTALLED_PEAK_POWER_LOW, (int) (installed & 0xFFFF));
		this.processImage.setInputValue(WvvRegisters.IN_10907_INSTALLED_PEAK_POWER_HIGH, (int) ((installed >>> 16) & 0xFFFF));

		// The signed value is split with an unsigned shift, so -1 kW gives 0xFFFF in both the low
		// and the high register.
		int grid = WvvValueUtils.wattToKilowattInt32(this.gridActivePowerWatt);
		this.processImage.setInputValue(WvvRegisters.IN_10910_GRID_ACTIVE_POWER_LOW, grid & 0xFFFF);
		this.processImage.setInputValue(WvvRegisters.IN_10911_GRID_ACTIVE_POWER_HIGH, (grid >>> 16) & 0xFFFF);

	}

	/**
	 * Logs one cycle snapshot with all relevant register addresses and values.
	 */
	private void logRegisterSnapshot() {
		// Reads from the process image rather than the fields, so the log shows exactly the
		// registers the client wrote and will read.
		this.log.warn("[{}] cycle registers holding[pLimit@{}={}, watchdogLow@{}={}, watchdogHigh@{}={}] "
				+ "input[gridOp@{}={}, activeLow@{}={}, activeHigh@{}={}, prodLow@{}={}, prodHigh@{}={}, installedLow@{}={}, installedHigh@{}={}, gridLow@{}={}, gridHigh@{}={}]",
				this.id(), WvvRegisters.HOLD_10401_P_LIMIT_PERC, this.processImage.getHoldingValue(WvvRegisters.HOLD_10401_P_LIMIT_PERC),
				WvvRegisters.HOLD_10404_WATCHDOG_LOW, this.processImage.getHoldingValue(WvvRegisters.HOLD_10404_WATCHDOG_LOW),
				WvvRegisters.HOLD_10405_WATCHDOG_HIGH, this.processImage.getHoldingValue(WvvRegisters.HOLD_10405_WATCHDOG_HIGH),
				WvvRegisters.IN_10901_GRID_OPERATOR_LIMIT_PERC, this.processImage.getInputValue(WvvRegisters.IN_10901_GRID_OPERATOR_LIMIT_PERC),
				WvvRegisters.IN_10902_ACTIVE_LIMIT_PERC_LOW, this.processImage.getInputValue(WvvRegisters.IN_10902_ACTIVE_LIMIT_PERC_LOW),
				WvvRegisters.IN_10903_ACTIVE_LIMIT_PERC_HIGH, this.processImage.getInputValue(WvvRegisters.IN_10903_ACTIVE_LIMIT_PERC_HIGH),
				WvvRegisters.IN_10904_PRODUCTION_ACTIVE_POWER_LOW, this.processImage.getInputValue(WvvRegisters.IN_10904_PRODUCTION_ACTIVE_POWER_LOW),
				WvvRegisters.IN_10905_PRODUCTION_ACTIVE_POWER_HIGH, this.processImage.getInputValue(WvvRegisters.IN_10905_PRODUCTION_ACTIVE_POWER_HIGH),
				WvvRegisters.IN_10906_INSTALLED_PEAK_POWER_LOW, this.processImage.getInputValue(WvvRegisters.IN_10906_INSTALLED_PEAK_POWER_LOW),
				WvvRegisters.IN_10907_INSTALLED_PEAK_POWER_HIGH, this.processImage.getInputValue(WvvRegisters.IN_10907_INSTALLED_PEAK_POWER_HIGH),
				WvvRegisters.IN_10910_GRID_ACTIVE_POWER_LOW, this.processImage.getInputValue(WvvRegisters.IN_10910_GRID_ACTIVE_POWER_LOW),
				WvvRegisters.IN_10911_GRID_ACTIVE_POWER_HIGH, this.processImage.getInputValue(WvvRegisters.IN_10911_GRID_ACTIVE_POWER_HIGH));
	}

	private void setLastModbusError(String message) {
		// Shares this channel with logUnhandledRequest, so it holds whichever message was set most
		// recently.
		this.channel(ControllerDirektvermarkterWvv.ChannelId.MODBUS_SERVER_LAST_ERROR).setNextValue(message);
		this.log.warn("[{}] {}", this.id(), message);
	}
}
