/*
 * Runs an HTTP bridge cycle service against a local HTTP server. It checks that JSON subscriptions
 * are fetched each cycle and that bad JSON, an error status and a refused connection reach the
 * error callback with their messages. It also checks that a PUT subscribed for every second cycle
 * is sent only then and stops once removed.
 */
package io.vellarel.edge.bridge.http.cycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import io.vellarel.common.bridge.http.api.BridgeHttp;
import io.vellarel.common.bridge.http.api.HttpMethod;
import io.vellarel.edge.bridge.http.BridgeHttpFactoryImpl;
import io.vellarel.edge.common.test.TestCycle;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class HttpBridgeCycleServiceTest {

	@Test
	public void sendsOnTheCycleAndReportsErrors() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		var puts = new LinkedBlockingQueue<String>();
		server.createContext("/", exchange -> {
			var path = exchange.getRequestURI().getPath();
			// Records each request as method and body, so the test can check what the bridge sent.
			puts.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes()));
			var body = (path.equals("/json") ? "{\"a\":1}" : path.equals("/text") ? "no json" : "ok").getBytes();
			exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		var url = "http://127.0.0.1:" + server.getAddress().getPort();
		var factory = new BridgeHttpFactoryImpl();
		var definition = new HttpBridgeCycleServiceDefinition();
		var bridge = factory.get();
		var service = bridge.createService(definition);
		var results = new LinkedBlockingQueue<String>();
		for (var path : List.of("/json", "/text", "/fail")) {
			service.subscribeJsonEveryCycle(url + path,
					(result, error) -> results.add(error == null ? result.data().toString() : error.getMessage()));
		}
		var put = service.subscribeCycle(2,
				() -> new BridgeHttp.Endpoint(url + "/put", HttpMethod.PUT, 500, 500, "{\"x\":1}", Map.of()),
				response -> results.add("put " + response.data()), error -> results.add("put error"));
		try {
			var cycle = new TestCycle().add(definition);
			cycle.run(1);
			var received = List.of(poll(results), poll(results), poll(results));
			assertEquals(true, received.contains("{\"a\":1}"));
			assertEquals(true, received.stream().anyMatch(r -> r.startsWith("Response is no JSON")));
			assertEquals(true, received.contains("Response status 500 (Internal Server Error)"));
			// no PUT in the first cycle
			assertNull(results.poll(300, TimeUnit.MILLISECONDS));
			// Drops the entries of the first cycle's three GETs, so the next poll sees only the
			// PUT.
			puts.clear();

			// the PUT every second cycle, then no more once removed
			service.removeCycleEndpointIf(e -> e != put);
			// This is the second run of the same cycle object, the cycle in which the PUT is due.
			cycle.run(1);
			assertEquals("put ok", poll(results));
			assertEquals("PUT {\"x\":1}", puts.poll());
			service.removeAllCycleEndpoints();
			// These two runs include another even cycle, so a PUT that was still subscribed would
			// arrive within the wait.
			cycle.run(2);
			assertNull(results.poll(300, TimeUnit.MILLISECONDS));
		} finally {
			server.stop(0);
		}
		// refused connection
		service.subscribeJsonEveryCycle(url + "/json", (result, error) -> results.add(error.getMessage()));
		// The server is stopped and the earlier endpoints were removed, so this fetch is the only
		// one and it cannot connect.
		new TestCycle().add(definition).run(1);
		assertEquals("ConnectException", poll(results).split(":")[0]);
		factory.unget(bridge);
	}

	private static String poll(LinkedBlockingQueue<String> queue) throws InterruptedException {
		return queue.poll(5, TimeUnit.SECONDS);
	}
}
