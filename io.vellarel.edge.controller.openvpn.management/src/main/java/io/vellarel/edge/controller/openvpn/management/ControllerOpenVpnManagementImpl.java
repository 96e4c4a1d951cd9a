/*
 * Keeps a TCP connection to an OpenVPN management interface on a virtual worker thread and turns
 * its replies into channel values. The worker connects, turns on byte-count notifications and then
 * alternates between sending queued commands and reading lines with a short timeout, parsing
 * byte-count and state lines. On each controller cycle, run() queues a "state" poll, which only
 * the worker writes to the socket. Activation must set the config and the running flag before
 * starting the worker. Deactivation clears the flag, turns notifications off and closes the socket
 * to end the worker.
 */
package io.vellarel.edge.controller.openvpn.management;

import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Designate(ocd = Config.class, factory = true)
@Component(//
		name = "Controller.OpenVpn.Management", //
		immediate = true, //
		configurationPolicy = ConfigurationPolicy.REQUIRE //
)
public class ControllerOpenVpnManagementImpl extends AbstractVellarelComponent
		implements ControllerOpenVpnManagement, Controller, VellarelComponent {

	/** Socket read timeout. */
	private static final int SOCKET_READ_TIMEOUT_MS = 500;

	private final Logger log = LoggerFactory.getLogger(ControllerOpenVpnManagementImpl.class);

	/**
	 * Set by activate and cleared by deactivate; the worker loop, run() and error reporting all
	 * check it.
	 */
	private final AtomicBoolean isRunning = new AtomicBoolean(false);
	/**
	 * Capacity 1, so offer() drops a new poll while one is still waiting to be sent.
	 */
	private final LinkedBlockingQueue<String> managementOutboundCommands = new LinkedBlockingQueue<>(1);

	private volatile Config config;
	private volatile Thread managementWorkerThread;
	private volatile Socket managementSocket;
	private volatile BufferedWriter managementWriter;
	/**
	 * Zero makes the first run() after activation poll at once.
	 */
	private volatile long nextManagementStatePollAtMs = 0L;
	/**
	 * Set when a state poll is issued or echoed, so that unprefixed rows starting with a digit are
	 * read as state rows until END or a >STATE line arrives.
	 */
	private volatile boolean isAwaitingStateResponse = false;
	/**
	 * -1 together with a null timestamp means there is no baseline yet, so no rate is computed.
	 */
	private volatile long lastTunnelBytesIn = -1L;
	private volatile long lastTunnelBytesOut = -1L;
	private volatile Instant lastTunnelByteTimestamp = null;

	public ControllerOpenVpnManagementImpl() {
		super(//
				VellarelComponent.ChannelId.values(), //
				Controller.ChannelId.values(), //
				ControllerOpenVpnManagement.ChannelId.values() //
		);
	}

	@Activate
	private void activate(ComponentContext context, Config config) {
		super.activate(context, config.id(), config.alias(), config.enabled());
		this.config = config;
		this.isRunning.set(true);
		this.nextManagementStatePollAtMs = 0L;
		// Config and flag are set above before this, because workerLoop reads both as soon as it
		// starts.
		this.managementWorkerThread = Thread.ofVirtual().name("openvpn-mgmt-" + config.id()) //
				.start(this::workerLoop);
	}

	@Deactivate
	@Override
	protected void deactivate() {
		// Cleared first so the loop exits and errors caused by the shutdown below are not
		// reported.
		this.isRunning.set(false);
		// Sent while the writer is still open, asking OpenVPN to stop byte-count notifications;
		// this does nothing if no connection exists.
		this.sendManagementCommandImmediate("bytecount 0");
		// Closing the socket makes the worker's blocking read fail, so it leaves its read loop.
		this.closeManagementConnection();
		var localWorker = this.managementWorkerThread;
		if (localWorker != null) {
			try {
				// Waits at most 1.5 s; deactivation goes on even if the worker is still running,
				// for example during a long reconnect sleep.
				localWorker.join(1500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		super.deactivate();
	}

	@Override
	public void run() {
		if (!this.isRunning.get()) {
			return;
		}

		// No poll is queued while disconnected, since only a connected worker drains the queue.
		if ((this.managementSocket == null) || this.managementSocket.isClosed()) {
			return;
		}

		var nowMs = System.currentTimeMillis();
		// Example: with a 1000 ms interval, a run at 5000 ms queues "state" and sets the next poll
		// to 6000 ms.
		if (nowMs >= this.nextManagementStatePollAtMs) {
			this.isAwaitingStateResponse = true;
			this.managementOutboundCommands.offer("state");
			this.nextManagementStatePollAtMs = nowMs + this.getManagementStatePollIntervalMs();
		}
	}

	private void workerLoop() {
		while (this.isRunning.get()) {
			try {
				// Each pass makes a fresh connection; handleManagementConnection returns or throws
				// only when it ends.
				this.connectManagementSocket();
				this.channel(ControllerOpenVpnManagement.ChannelId.MANAGEMENT_CONNECTED).setNextValue(true);
				this.channel(ControllerOpenVpnManagement.ChannelId.MANAGEMENT_LAST_ERROR).setNextValue("");
				// Asks OpenVPN for a >BYTECOUNT notification every second, which feeds the rate
				// calculation.
				this.sendManagementCommandImmediate("bytecount 1");
				this.handleManagementConnection();
			} catch (Exception e) {
				// Exceptions caused by deactivate closing the socket are not reported.
				if (this.isRunning.get()) {
					this.handleManagementError("Management connection error: " + e.getMessage(), e);
				}
			} finally {
				// Runs on every exit: it drops any stale poll so it is not sent on the next
				// connection, and resets the baseline so no rate spans the gap.
				this.channel(ControllerOpenVpnManagement.ChannelId.MANAGEMENT_CONNECTED).setNextValue(false);
				this.managementOutboundCommands.clear();
				this.resetTunnelByteRateBaseline();
				this.closeManagementConnection();
			}

			// Returns at once when stopping; otherwise it delays the reconnect whether the
			// connection failed or ended.
			this.sleepManagementReconnectInterval();
		}
	}

	private void connectManagementSocket() throws IOException {
		var cfg = Objects.requireNonNull(this.config);
		var managementSocket = new Socket(cfg.managementInterfaceHost(), cfg.managementInterfacePort());
		// The read timeout makes readLine return every 500 ms, so queued commands get sent and the
		// running flag gets checked.
		managementSocket.setSoTimeout(SOCKET_READ_TIMEOUT_MS);
		this.managementSocket = managementSocket;
		this.managementWriter = new BufferedWriter(
				new OutputStreamWriter(managementSocket.getOutputStream(), StandardCharsets.UTF_8));
	}

	private void handleManagementConnection() throws IOException {
		var localSocket = this.managementSocket;
		if (localSocket == null) {
			throw new IOException("Socket not initialized");
		}

		try (var reader = new BufferedReader(
				new InputStreamReader(localSocket.getInputStream(), StandardCharsets.UTF_8))) {
			// Commands are sent only here, between reads, so a queued poll waits up to one read
			// timeout.
			while (this.isRunning.get() && !localSocket.isClosed()) {
				this.flushManagementOutboundCommands();

				try {
					var line = reader.readLine();
					// A null line means the peer closed the stream; throwing leads to cleanup and
					// a reconnect.
					if (line == null) {
						throw new IOException("Management socket closed by peer");
					}
					this.parseManagementLine(line);
				} catch (SocketTimeoutException e) {
					// continue
				}
			}
		}
	}

	private void flushManagementOutboundCommands() throws IOException {
		// At most 20 commands per pass, so reading is never held off for long.
		for (var i = 0; i < 20; i++) {
			var command = this.managementOutboundCommands.poll();
			if (command == null) {
				return;
			}
			this.sendManagementCommandImmediate(command);
		}
	}

	/**
	 * Sends one management command immediately if the writer is available.
	 *
	 * @param command command text
	 */
	private void sendManagementCommandImmediate(String command) {
		var localWriter = this.managementWriter;
		if (localWriter == null) {
			return;
		}
		// Locked because deactivate and the worker can both write, and closeManagementConnection
		// locks the same writer before closing it.
		synchronized (localWriter) {
			try {
				this.log.debug("[{}] OpenVPN-MGMT >> {}", this.id(), command);
				localWriter.write(command);
				localWriter.write("\n");
				localWriter.flush();
			} catch (IOException e) {
				// The error is recorded but not rethrown; a broken socket then shows up on the
				// next read.
				if (this.isRunning.get()) {
					this.handleManagementError("Management send error: " + e.getMessage(), e);
				}
			}
		}
	}

	private void parseManagementLine(String line) {
		if ((line == null) || line.isBlank()) {
			return;
		}

		this.log.debug("[{}] OpenVPN-MGMT << {}", this.id(), line);
		// A bare "state" line marks the start of a polled state response.
		if ("state".equalsIgnoreCase(line.trim())) {
			this.isAwaitingStateResponse = true;
			return;
		}

		// END closes a multi-line response, so later digit lines are no longer treated as state
		// rows.
		if ("END".equalsIgnoreCase(line.trim())) {
			this.isAwaitingStateResponse = false;
			return;
		}

		if (line.startsWith(">BYTECOUNT:")) {
			// Example: ">BYTECOUNT:1000,2000" passes "1000,2000".
			this.parseManagementBytecount(line.substring(">BYTECOUNT:".length()));
			return;
		}

		if (line.startsWith(">STATE:")) {
			this.isAwaitingStateResponse = false;
			this.parseManagementState(line.substring(">STATE:".length()));
			return;
		}

		// Unprefixed lines of a polled "state" response.
		if (this.isAwaitingStateResponse && Character.isDigit(line.charAt(0)) && line.contains(",")) {
			// The line is not blank, so charAt(0) exists.
			this.parseManagementState(line);
		}
	}

	private void parseManagementBytecount(String payload) {
		this.log.debug("[{}] OpenVPN-MGMT BYTECOUNT payload={}", this.id(), payload);
		var parts = payload.split(",");
		// Payloads with fewer than two fields are ignored without reporting an error.
		if (parts.length < 2) {
			return;
		}

		try {
			var bytesIn = Long.parseLong(parts[0].trim());
			var bytesOut = Long.parseLong(parts[1].trim());

			this.channel(ControllerOpenVpnManagement.ChannelId.TUNNEL_TOTAL_BYTES_IN).setNextValue(bytesIn);
			this.channel(ControllerOpenVpnManagement.ChannelId.TUNNEL_TOTAL_BYTES_OUT).setNextValue(bytesOut);

			var now = Instant.now();
			var previousTimestamp = this.lastTunnelByteTimestamp;
			// The first sample after a connect or reset only sets the baseline.
			if ((previousTimestamp != null) && (this.lastTunnelBytesIn >= 0) && (this.lastTunnelBytesOut >= 0)) {
				// Example: 10000 bytes in, then 15000 bytes in two seconds later gives 2.0 s and
				// 2500 bytes per second.
				var seconds = Duration.between(previousTimestamp, now).toNanos() / 1_000_000_000d;
				if (seconds > 0) {
					var downloadBytesPerSecond = (bytesIn - this.lastTunnelBytesIn) / seconds;
					var uploadBytesPerSecond = (bytesOut - this.lastTunnelBytesOut) / seconds;
					this.channel(ControllerOpenVpnManagement.ChannelId.TUNNEL_DOWNLOAD_BYTES_PER_SECOND) //
							.setNextValue(Math.max(downloadBytesPerSecond, 0d));
					this.channel(ControllerOpenVpnManagement.ChannelId.TUNNEL_UPLOAD_BYTES_PER_SECOND) //
							.setNextValue(Math.max(uploadBytesPerSecond, 0d));
				}
			}

			this.lastTunnelBytesIn = bytesIn;
			this.lastTunnelBytesOut = bytesOut;
			this.lastTunnelByteTimestamp = now;
		} catch (NumberFormatException e) {
			// Both numbers are parsed before anything is stored, so a bad payload changes neither
			// the channels nor the baseline.
			this.handleManagementError("Failed to parse BYTECOUNT: " + payload, e);
		}
	}

	private void parseManagementState(String payload) {
		this.log.debug("[{}] OpenVPN-MGMT STATE payload={}", this.id(), payload);
		var parts = payload.split(",");
		if (parts.length < 2) {
			return;
		}

		// Example: "t,CONNECTED,SUCCESS,A,H,1194" sets the state to CONNECTED, the IP to "A" and
		// the remote to "H:1194".
		this.channel(ControllerOpenVpnManagement.ChannelId.TUNNEL_STATE).setNextValue(parts[1].trim());

		// Missing fields are written as empty strings, replacing earlier values.
		var tunnelIp = parts.length > 3 ? parts[3].trim() : "";
		this.channel(ControllerOpenVpnManagement.ChannelId.TUNNEL_IP).setNextValue(tunnelIp);

		var remoteHost = parts.length > 4 ? parts[4].trim() : "";
		var remotePort = parts.length > 5 ? parts[5].trim() : "";
		this.channel(ControllerOpenVpnManagement.ChannelId.TUNNEL_REMOTE).setNextValue(remotePort.isEmpty() ? remoteHost : remoteHost + ":" + remotePort);
	}

	private void handleManagementError(String message, Exception e) {
		this.channel(ControllerOpenVpnManagement.ChannelId.MANAGEMENT_LAST_ERROR).setNextValue(message);
		// The exception is the last argument, so SLF4J logs its stack trace.
		this.log.warn("[{}] {}", this.id(), message, e);
	}

	/**
	 * Gets configured state poll interval with a safety lower bound.
	 *
	 * @return poll interval in milliseconds
	 */
	private int getManagementStatePollIntervalMs() {
		// Example: a configured 50 ms becomes 200 ms.
		return Math.max(200, this.config.managementStatePollIntervalMs());
	}

	private void sleepManagementReconnectInterval() {
		if (!this.isRunning.get()) {
			return;
		}
		// Floor of 500 ms, so a failing endpoint is not retried in a tight loop.
		var reconnectMs = Math.max(500, this.config.managementReconnectIntervalMs());
		try {
			TimeUnit.MILLISECONDS.sleep(reconnectMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void closeManagementConnection() {
		var localWriter = this.managementWriter;
		// Cleared before closing so later sends see null and skip; the lock waits for any write in
		// progress.
		this.managementWriter = null;
		if (localWriter != null) {
			synchronized (localWriter) {
				try {
					localWriter.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		var localSocket = this.managementSocket;
		// Closing the socket also ends the worker's blocking read.
		this.managementSocket = null;
		if (localSocket != null) {
			try {
				if (!localSocket.isClosed()) {
					localSocket.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * Resets byte-rate baseline values.
	 */
	private void resetTunnelByteRateBaseline() {
		// -1 fails the >= 0 check in parseManagementBytecount, so no rate is computed until a new
		// baseline is set.
		this.lastTunnelBytesIn = -1L;
		this.lastTunnelBytesOut = -1L;
		this.lastTunnelByteTimestamp = null;
	}
}
