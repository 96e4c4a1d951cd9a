/*
 * Checks the OpenVPN management controller against a fake management server on a loopback port.
 * Peer serves one connection at a time on a virtual thread. It greets with an INFO line, answers
 * "state" with a CONNECTED line followed by END, and acknowledges every other command with
 * SUCCESS. It records each command it gets, plus an EOF marker when a connection ends. start
 * activates the controller against the peer's port with short poll and reconnect intervals, and
 * await runs cycles until a channel meets a condition. One test covers state parsing, byte rates
 * and shutdown; the other covers reconnecting after the peer closes.
 */
package io.vellarel.edge.controller.openvpn.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.TestCycle;
import io.vellarel.edge.controller.openvpn.management.ControllerOpenVpnManagement.ChannelId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

public class ControllerOpenVpnManagementImplTest {

	/**
	 * Speaks the management lines on a loopback port: answers "state", records what it gets.
	 */
	private static class Peer {
		/**
		 * Port 0 lets the system pick a free port, which start reads back through getLocalPort.
		 */
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		/**
		 * The accept thread appends to this list while the test thread reads it, so it must
		 * tolerate concurrent access.
		 */
		final List<String> received = new CopyOnWriteArrayList<>();
		/**
		 * This field is volatile so the test thread sees the socket of the latest connection,
		 * which it closes to simulate the peer dropping.
		 */
		volatile Socket socket;
		/**
		 * This field is volatile so the test thread can push BYTECOUNT lines over the current
		 * connection.
		 */
		volatile PrintWriter out;

		Peer() throws IOException {
			Thread.ofVirtual().start(() -> {
				// The loop serves a new connection after each reconnect. Once server.close runs,
				// accept throws, EOF is recorded and this check ends the thread.
				while (!this.server.isClosed()) {
					try (var s = this.server.accept();
							var in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
						// Autoflush is on, so each println reaches the controller at once rather
						// than sitting in a buffer.
						this.out = new PrintWriter(s.getOutputStream(), true);
						this.socket = s;
						this.out.println(">INFO:OpenVPN Management Interface Version 5");
						for (String line; (line = in.readLine()) != null;) {
							this.received.add(line);
							this.out.println(line.equals("state") //
									? "1797523548,CONNECTED,SUCCESS,10.8.0.2,127.0.0.1,20402,,\nEND"
									: "SUCCESS: " + line);
						}
						// This marks the controller closing its side cleanly, which the shutdown
						// test expects as the last entry.
						this.received.add("EOF");
					} catch (IOException e) {
						// A failed read or accept is also recorded as EOF, including the accept
						// that server.close interrupts.
						this.received.add("EOF");
					}
				}
			});
		}
	}

	private TestCycle cycle;
	private ControllerOpenVpnManagementImpl sut;

	private ComponentTest start(Peer peer) throws Exception {
		this.sut = new ControllerOpenVpnManagementImpl();
		this.cycle = new TestCycle().add(this.sut);
		return new ComponentTest(this.sut).activate(Map.of("id", "ctrl0", "managementInterfacePort",
				peer.server.getLocalPort(), "managementStatePollIntervalMs", 200, "managementReconnectIntervalMs", 500));
	}

	private Object value(ChannelId channelId) {
		return this.sut.channel(channelId).value().get();
	}

	private void await(ChannelId channelId, Predicate<Object> condition) throws InterruptedException {
		// runUntil drives test cycles until the worker thread has published a value that passes
		// the condition.
		this.cycle.runUntil(() -> condition.test(this.value(channelId)));
		assertTrue(condition.test(this.value(channelId)), channelId + "=" + this.value(channelId));
		// the worker sets the channels one after the other: one more cycle makes all current
		this.cycle.run(1);
	}

	@Test
	public void readsStateAndByteRatesAndClosesOnStop() throws Exception {
		var peer = new Peer();
		var component = this.start(peer);
		this.await(ChannelId.MANAGEMENT_CONNECTED, Boolean.TRUE::equals);
		this.await(ChannelId.TUNNEL_STATE, "CONNECTED"::equals);
		assertEquals("10.8.0.2", this.value(ChannelId.TUNNEL_IP));
		assertEquals("127.0.0.1:20402", this.value(ChannelId.TUNNEL_REMOTE));
		// Right after connecting, the controller's first command is bytecount 1, which asks
		// OpenVPN to push a >BYTECOUNT line every second.
		assertEquals("bytecount 1", peer.received.get(0));

		// the first count is only the baseline
		peer.out.println(">BYTECOUNT:1000,500");
		this.await(ChannelId.TUNNEL_TOTAL_BYTES_IN, v -> Long.valueOf(1000).equals(v));
		// No earlier sample exists, so no rate can be formed yet.
		assertEquals(null, this.value(ChannelId.TUNNEL_DOWNLOAD_BYTES_PER_SECOND));

		// a dropping counter gives 0, not a negative rate
		Thread.sleep(100);
		// Bytes in rise from 1000 to 6000 and bytes out fall from 500 to 300 over at least 100 ms.
		// The download rate is positive, and the upload rate is held at 0.
		peer.out.println(">BYTECOUNT:6000,300");
		this.await(ChannelId.TUNNEL_UPLOAD_BYTES_PER_SECOND, v -> v != null);
		assertEquals(6000L, this.value(ChannelId.TUNNEL_TOTAL_BYTES_IN));
		assertEquals(300L, this.value(ChannelId.TUNNEL_TOTAL_BYTES_OUT));
		assertTrue((Double) this.value(ChannelId.TUNNEL_DOWNLOAD_BYTES_PER_SECOND) > 0);
		assertEquals(0d, this.value(ChannelId.TUNNEL_UPLOAD_BYTES_PER_SECOND));

		var stoppedAt = System.nanoTime();
		component.deactivate();
		// This polls for up to 75 × 20 ms = 1.5 s for the connection to end.
		for (var i = 0; i < 75 && !peer.received.contains("EOF"); i++) {
			Thread.sleep(20);
		}
		// Deactivation must close the connection within 1.5 s of the call, not wait out a poll or
		// reconnect interval.
		assertTrue(System.nanoTime() - stoppedAt < 1_500_000_000L);
		// Before closing, the controller turns the notifications off with bytecount 0, and nothing
		// may follow the EOF.
		assertTrue(peer.received.contains("bytecount 0"));
		assertEquals("EOF", peer.received.get(peer.received.size() - 1));
		peer.server.close();
	}

	@Test
	public void reconnectsAfterThePeerCloses() throws Exception {
		var peer = new Peer();
		var component = this.start(peer);
		this.await(ChannelId.MANAGEMENT_CONNECTED, Boolean.TRUE::equals);
		// Closing the accepted socket makes the controller's read reach end of stream.
		peer.socket.close();
		this.await(ChannelId.MANAGEMENT_CONNECTED, Boolean.FALSE::equals);
		// The error channel carries the cause while disconnected.
		assertEquals("Management connection error: Management socket closed by peer",
				this.value(ChannelId.MANAGEMENT_LAST_ERROR));
		this.await(ChannelId.MANAGEMENT_CONNECTED, Boolean.TRUE::equals);
		// A successful reconnect clears the last error to an empty string.
		assertEquals("", this.value(ChannelId.MANAGEMENT_LAST_ERROR));
		for (var i = 0; i < 50 && peer.received.stream().filter("bytecount 1"::equals).count() < 2; i++) {
			Thread.sleep(20);
		}
		// Each new connection sends bytecount 1 again, so exactly two appear: one per connection.
		assertEquals(2, peer.received.stream().filter("bytecount 1"::equals).count());
		component.deactivate();
		peer.server.close();
	}
}
