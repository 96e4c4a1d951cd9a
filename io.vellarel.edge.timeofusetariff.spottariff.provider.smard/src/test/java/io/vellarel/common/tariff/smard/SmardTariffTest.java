/*
 * Tests the SMARD provider directly and through its component, against a local HTTP server that
 * serves fixed index and hourly series files for both zones. The server's address goes into the
 * base URL property before anything is created. The cycle clock is fixed, so which files are
 * fetched and which price is current are known in advance. The static fields status and body let a
 * test make the server fail, and each test sets them back afterwards.
 */
package io.vellarel.common.tariff.smard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import io.vellarel.common.tariff.api.TariffUpdateStatus;
import io.vellarel.common.tariff.api.spottariff.BiddingZone;
import io.vellarel.edge.bridge.http.BridgeHttpFactoryImpl;
import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.TestCycle;
import io.vellarel.edge.timeofusetariff.spottariff.provider.smard.EdgeSmardTariffProvider;
import io.vellarel.edge.timeofusetariff.spottariff.provider.smard.EdgeSmardTariffProviderImpl;

import java.net.InetSocketAddress;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class SmardTariffTest {

	private static final Instant T0 = Instant.parse("2025-03-03T00:00:00Z");
	private static final long WEEK = 7 * 24 * 3600_000L;
	/**
	 * Fixed at T0 plus 5400 s, which falls inside the hour of the second price and after the
	 * middle start in the index.
	 */
	private static final TestCycle CYCLE = new TestCycle(Clock.fixed(T0.plusSeconds(5400), ZoneOffset.UTC));
	private static HttpServer server;
	/**
	 * Volatile because the server's handler thread reads them while the test thread changes them.
	 */
	private static volatile int status = 200;
	private static volatile String body = null;

	@BeforeAll
	public static void startServer() throws Exception {
		var t0 = T0.toEpochMilli();
		var files = new HashMap<String, String>();
		// each zone its own prices: AT 10 EUR/MWh above DE_LU
		for (var filter : List.of("4169/DE-LU", "4170/AT")) {
			var add = filter.endsWith("AT") ? 10 : 0;
			var name = "/" + filter + "/" + filter.replace('/', '_') + "_hour_";
			// The starts are listed newest first, so the provider has to sort them. The file of
			// the oldest start is never served, so fetching it would make the update fail.
			files.put("/" + filter + "/index_hour.json",
					"{\"timestamps\":[" + (t0 + WEEK) + "," + t0 + "," + (t0 - WEEK) + "]}");
			// DE_LU prices are 40 from T0 and 41.5 from T0+1h, with none for T0+2h; AT adds 10,
			// giving 50 and 51.5.
			files.put(name + t0 + ".json", "{\"series\":[[" + t0 + "," + (40.0 + add) + "],[" + (t0 + 3600_000) + "," + (41.5 + add) + "],["
					+ (t0 + 7200_000) + ",null]]}");
			files.put(name + (t0 + WEEK) + ".json", "{\"series\":[[" + (t0 + WEEK) + "," + (99.0 + add) + "]]}");
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A set body answers every path; otherwise an unknown path gets 404, and status
			// applies only to the known files.
			var file = body != null ? body : files.get(exchange.getRequestURI().getPath());
			var bytes = (file == null ? "-" : file).getBytes();
			exchange.sendResponseHeaders(file == null ? 404 : status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// This must run before any provider is constructed, since the base URL is read in the
		// constructor.
		System.setProperty(SmardTariffProvider.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void mirrorsThePricesPerBiddingZone() throws Exception {
		var sut = activate(true);
		// The AT channel is created only when the AT tariff, stored after DE_LU, is mirrored, so
		// the first update has finished by then.
		CYCLE.runUntil(() -> sut._channel("AtPrice") != null);
		// At T0+1.5h the current price is the one starting at T0+1h.
		assertEquals(41.5, sut._channel("DeLuPrice").value().get());
		assertEquals(51.5, sut._channel("AtPrice").value().get());
		assertEquals(false, sut.channel(EdgeSmardTariffProvider.ChannelId.UPDATE_FAILURE).value().get());
		assertEquals("DE_LU:41.5|AT:51.5 EUR/MWh", sut.debugLog());
		new ComponentTest(sut).deactivate();

		// SMARD fails
		status = 500;
		var failing = activate(true);
		CYCLE.runUntil(() -> Boolean.TRUE.equals(failing.channel(EdgeSmardTariffProvider.ChannelId.UPDATE_FAILURE).value().get()));
		assertNull(failing._channel("DeLuPrice"));
		assertEquals("no prices|UpdateFailure", failing.debugLog());
		new ComponentTest(failing).deactivate();
		status = 200;

		// a disabled component starts no provider
		var disabled = activate(false);
		// One cycle is enough here: the failure channel stays unset because handleEvent returns
		// early for a disabled component.
		CYCLE.run(1);
		assertNull(disabled.getUnderlyingProvider());
		assertNull(disabled.channel(EdgeSmardTariffProvider.ChannelId.UPDATE_FAILURE).value().get());
	}

	@Test
	public void parsesTheSeriesAndReportsEachUpdate() throws Exception {
		var provider = new SmardTariffProvider(new SmardTariffConfig(0), new BridgeHttpFactoryImpl(),
				CYCLE.getComponentManager().getClock(), "t");
		provider.activate();
		try {
			// Both zones have a status once the first update has finished.
			CYCLE.runUntil(() -> provider.getUpdateStatuses().size() == 2);
			// the file of the current time and the later one; no null prices; a price holds one hour
			var tariff = provider.getTariffs().get(0);
			assertEquals(BiddingZone.DE_LU, tariff.getBiddingZone());
			assertEquals(40.0, tariff.getPrice(T0));
			assertEquals(41.5, tariff.getPrice(T0.plusSeconds(5400)));
			// T0+2.5h has no price because the T0+2h entry was null and the T0+1h price ends at
			// T0+2h. One second before T0 lies in the older file, which was skipped.
			assertNull(tariff.getPrice(T0.plusSeconds(9000)));
			assertNull(tariff.getPrice(T0.minusSeconds(1)));
			assertEquals(99.0, tariff.getPrice(T0.plusMillis(WEEK)));
			assertEquals(BiddingZone.AT, provider.getTariffs().get(1).getBiddingZone());
			assertEquals(50.0, provider.getTariffs().get(1).getPrice(T0));
			assertTrue(provider.getUpdateStatuses().stream().allMatch(TariffUpdateStatus::isSuccessful));

			// an error status or a body that is no JSON fails each zone; the prices are kept
			status = 503;
			assertFalse(provider.update());
			// Index 0 is AT, because the statuses are sorted by zone name.
			assertTrue(provider.getUpdateStatuses().get(0).error().contains("Response status 503"));
			status = 200;
			body = "no json";
			assertFalse(provider.update());
			assertTrue(provider.getUpdateStatuses().stream().allMatch(s -> s.error().contains("no JSON")));
			// The last good AT price survives both failed updates.
			assertEquals(51.5, provider.getTariffs().get(1).getPrice(T0.plusSeconds(5400)));
			body = null;
			assertTrue(provider.update());
			assertTrue(provider.getUpdateStatuses().stream().allMatch(TariffUpdateStatus::isSuccessful));
		} finally {
			provider.deactivate();
			status = 200;
			body = null;
		}
	}

	/**
	 * Registers the component with the shared cycle, so that later runs deliver the cycle events
	 * to it, then activates it with the given enabled flag.
	 */
	private static EdgeSmardTariffProviderImpl activate(boolean enabled) throws Exception {
		var sut = new EdgeSmardTariffProviderImpl();
		CYCLE.add(sut);
		new ComponentTest(sut) //
				.addReference("bridgeHttpFactory", new BridgeHttpFactoryImpl()) //
				.addReference("componentManager", CYCLE.getComponentManager()) //
				.activate(Map.of("id", "tariff0", "enabled", enabled));
		return sut;
	}
}
