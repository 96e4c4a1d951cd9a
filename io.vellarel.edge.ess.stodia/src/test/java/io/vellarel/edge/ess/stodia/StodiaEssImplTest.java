/*
 * Tests the Stodia ESS against a local HTTP server and by driving its reader and writer directly.
 * The first test checks the values read each cycle and that only the writable instance PUTs a set
 * point. The other tests feed responses by hand to check the age limit, the 30 s timeout and which
 * write responses count as success.
 */
package io.vellarel.edge.ess.stodia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import io.vellarel.common.bridge.http.api.HttpError;
import io.vellarel.common.bridge.http.api.HttpResponse;
import io.vellarel.common.bridge.http.api.HttpStatus;
import io.vellarel.common.exceptions.VellarelException;
import io.vellarel.edge.bridge.http.BridgeHttpFactoryImpl;
import io.vellarel.edge.bridge.http.cycle.HttpBridgeCycleServiceDefinition;
import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.TestCycle;
import io.vellarel.edge.common.type.Phase;
import io.vellarel.edge.ess.api.ManagedSymmetricEss;
import io.vellarel.edge.ess.api.SymmetricEss;
import io.vellarel.edge.ess.power.PowerImpl;
import io.vellarel.edge.ess.power.api.Pwr;
import io.vellarel.edge.ess.power.api.Relationship;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class StodiaEssImplTest {

	/**
	 * One cycle service instance serves as a reference of every component and is also a member of
	 * the test cycle.
	 */
	private static final HttpBridgeCycleServiceDefinition CYCLE_SERVICE = new HttpBridgeCycleServiceDefinition();

	/**
	 * Builds the energy monitor answer. ACTUAL_SOC_10PCT 555 reads as 55 %, and the timestamp is
	 * now minus secondsAgo. Inverter IDs start at 7, so the entry at index 1 carries 8.
	 */
	private static String json(long secondsAgo, int inverters) {
		var json = new StringBuilder("{\"ACTUAL_POWER_W\":-1200,\"ACTUAL_SOC_10PCT\":555,\"ALLOWED_CHARGE_POWER_W\":3000,"
				+ "\"ALLOWED_DISCHARGE_POWER_W\":4000,\"ALLOWED_DISCHARGE_VOLTAGE_V\":46,\"POWER_AVAILABLE_TOTAL_W\":12000,"
				+ "\"TIMESTAMP_UNIXTIME\":" + (System.currentTimeMillis() / 1000 - secondsAgo) + ",\"INVERTER\":[");
		for (var i = 0; i < inverters; i++) {
			json.append(i == 0 ? "" : ",").append("{\"INVERTER_ID\":" + (i + 7) + ",\"INVERTER_DATA\":{\"POWER_ACTIVE_W\":5}}");
		}
		return json.append("]}").toString();
	}

	private static final PowerImpl POWER = new PowerImpl();

	private static StodiaEssImpl activate(Map<String, Object> config) throws Exception {
		// Defaults shared by the tests; entries in config replace them, for example the id of the
		// read-only instance.
		var properties = new HashMap<String, Object>(Map.of("id", "ess0", "inverterCount", 2, "MaxApparentPower", 10000));
		properties.putAll(config);
		return new ComponentTest(new StodiaEssImpl()) //
				.addReference("httpBridgeFactory", new BridgeHttpFactoryImpl()) //
				.addReference("httpBridgeCycleServiceDefinition", CYCLE_SERVICE) //
				.addReference("power", POWER) //
				.activate(properties) //
				.getSut();
	}

	/**
	 * Reads the next value, because the reader tests call handle directly and no cycle moves it to
	 * the current value.
	 */
	private static Object next(StodiaEssImpl sut, io.vellarel.edge.common.channel.ChannelId channelId) {
		return sut.channel(channelId).getNextValue().get();
	}

	@Test
	public void readsEveryCycleAndPutsTheSetPoint() throws Exception {
		var puts = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free port, which is read back below to build the URLs.
		var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			var put = exchange.getRequestMethod().equals("PUT");
			if (put) {
				puts.add(exchange.getRequestURI().getPath() + new String(exchange.getRequestBody().readAllBytes()));
			}
			// A PUT gets exactly "ok", the only body the writer accepts; every other request gets
			// the JSON.
			var body = (put ? "ok" : json(0, 2)).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// Requests are served on pool threads, so calls from the two instances need not wait for
		// each other.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		var url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			var sut = activate(Map.of("energyMonitorUrl", url + "/em", "requestUrl", url + "/req"));
			var readOnly = activate(
					Map.of("id", "ess1", "energyMonitorUrl", url + "/em", "requestUrl", url + "/ro", "isReadOnly", true));
			new ComponentTest(POWER).addReference("addEss", sut).activate(Map.of());
			// Cycles run until both instances hold read values.
			var cycle = new TestCycle().add(sut, readOnly, POWER, CYCLE_SERVICE)
					.runUntil(() -> sut.getAllowedDischargePower().get() != null && readOnly.getSoc().get() != null);
			assertEquals(55, sut.getSoc().get());
			assertEquals(-1200, sut.getActivePower().get());
			// The device reports 3000 W; the channel holds it negated.
			assertEquals(-3000, sut.getAllowedChargePower().get());
			// The device reports 12000 W, which is capped to the configured 10000.
			assertEquals(10000, sut.getMaxApparentPower().get());
			assertEquals(46, sut.channel(StodiaEss.ChannelId.ALLOWED_DISCHARGE_VOLTAGE_V).value().get());
			assertEquals(8, sut.channel(StodiaEss.ChannelId.INVERTER1_ID).value().get());
			assertEquals(55, readOnly.getSoc().get());
			assertEquals("SoC:55 %|L:-1200 W|Allowed:-3000;4000 W|On-Grid", sut.debugLog());

			// a set point within the static limits is PUT in the cycle's write phase
			var expected = "/req{\"SET_ACTIVE_POWER_EQUALS_W\":2500}";
			String put = null;
			// The constraint is added again before each cycle. Up to 50 cycles with a 200 ms wait
			// each give the PUT time to arrive.
			for (var i = 0; i < 50 && !expected.equals(put); i++) {
				sut.addPowerConstraintAndValidate("test", Phase.SingleOrAllPhase.ALL, Pwr.ACTIVE, Relationship.EQUALS, 2500);
				cycle.run(1);
				put = puts.poll(200, TimeUnit.MILLISECONDS);
				// A PUT from the read-only instance would start with its /ro path.
				assertEquals(false, put != null && put.startsWith("/ro")); // nothing from the read-only one
			}
			assertEquals(expected, put);
			new ComponentTest(sut).deactivate();
			new ComponentTest(readOnly).deactivate();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void readerRejectsOldAndNullsAfter30s() throws Exception {
		// The component is activated disabled, and the reader gets its responses by hand.
		var sut = activate(Map.of("enabled", false));
		var reader = new StodiaEnergyMonitorReaderWorker(sut, sut.getConfig());
		// three inverters, two configured: two are copied
		reader.handle(new HttpResponse<>(HttpStatus.of(200), JsonParser.parseString(json(5, 3))), null);
		assertEquals(false, next(sut, StodiaEss.ChannelId.TIMEOUT_ERROR));
		assertEquals(8, next(sut, StodiaEss.ChannelId.INVERTER1_ID));
		assertNull(next(sut, StodiaEss.ChannelId.INVERTER2_ID));
		// 31 s old: ignored, values kept
		reader.handle(new HttpResponse<>(HttpStatus.of(200), JsonParser.parseString(json(31, 2))), null);
		// A timestamp 31 s old also sets TIMEOUT_ERROR.
		assertEquals(true, next(sut, StodiaEss.ChannelId.TIMEOUT_ERROR));
		assertEquals(55, next(sut, SymmetricEss.ChannelId.SOC));
		// an error less than 30 s after the last accepted response keeps the values; later nulls them
		reader.handle(null, new HttpError("ConnectException"));
		assertEquals(55, next(sut, SymmetricEss.ChannelId.SOC));
		// lastSuccessfullCall is moved 31 s back by reflection instead of waiting that long.
		var last = StodiaEnergyMonitorReaderWorker.class.getDeclaredField("lastSuccessfullCall");
		last.setAccessible(true);
		last.set(reader, System.currentTimeMillis() - 31_000);
		reader.handle(null, new HttpError("ConnectException"));
		assertNull(next(sut, SymmetricEss.ChannelId.SOC));
		assertNull(next(sut, ManagedSymmetricEss.ChannelId.ALLOWED_CHARGE_POWER));
	}

	@Test
	public void writerAcceptsOnlyOk() throws Exception {
		var sut = activate(Map.of("enabled", false));
		var writer = new StodiaRequestWriterWorker(sut, sut.getConfig(), new HttpBridgeCycleServiceDefinition().create(null));
		writer.handleResponse(new HttpResponse<>(HttpStatus.of(200), "ok"));
		for (var response : new HttpResponse[] { new HttpResponse<>(HttpStatus.of(500), "ok"),
				new HttpResponse<>(HttpStatus.of(200), "OK"), new HttpResponse<>(HttpStatus.of(204), null) }) {
			@SuppressWarnings("unchecked")
			HttpResponse<String> r = response;
			assertThrows(VellarelException.class, () -> writer.handleResponse(r));
		}
	}
}
