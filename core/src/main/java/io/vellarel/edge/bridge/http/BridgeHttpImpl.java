/*
 * Sends requests asynchronously through JDK HttpClients that are cached per connect timeout, and
 * turns every transport failure into an HttpError. It also tracks the services created on the
 * bridge, so close can shut them and the clients down together. request builds the JDK request,
 * picks the client and maps the reply into an HttpResponse, and requestJson adds JSON parsing on
 * top of request.
 */
package io.vellarel.edge.bridge.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.vellarel.common.bridge.http.api.BridgeHttp;
import io.vellarel.common.bridge.http.api.HttpError;
import io.vellarel.common.bridge.http.api.HttpResponse;
import io.vellarel.common.bridge.http.api.HttpStatus;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link BridgeHttp} on the JDK's {@link HttpClient} (HTTP/1.1), one client per connect
 * timeout.
 */
public class BridgeHttpImpl implements BridgeHttp {

	private final Logger log = LoggerFactory.getLogger(BridgeHttpImpl.class);

	/**
	 * Keyed by the connect timeout in ms, because an HttpClient fixes its connect timeout when it
	 * is built: endpoints with 1000 and 5000 get two clients, while two endpoints with 5000 share
	 * one.
	 */
	private final Map<Integer, HttpClient> clients = new ConcurrentHashMap<>();
	/**
	 * A CopyOnWriteArrayList lets close iterate without a ConcurrentModificationException while
	 * createService adds a service.
	 */
	private final List<AutoCloseable> services = new CopyOnWriteArrayList<>();

	@Override
	public CompletableFuture<HttpResponse<String>> request(Endpoint endpoint) {
		try {
			// URI.create and header throw unchecked exceptions for a malformed URL or header, and
			// the catch below turns them into a failed future instead of a throw to the caller.
			var request = HttpRequest.newBuilder(URI.create(endpoint.url())) //
					.timeout(Duration.ofMillis(endpoint.readTimeout())) //
					.method(endpoint.method().name(), endpoint.body() == null //
							? BodyPublishers.noBody() //
							: BodyPublishers.ofString(endpoint.body()));
			endpoint.headers().forEach(request::header);
			return this.client(endpoint.connectTimeout()) //
					.sendAsync(request.build(), BodyHandlers.ofString()) //
					.handle((response, error) -> {
						if (error != null) {
							// Wrapping the error in a CompletionException keeps the HttpError as
							// the cause the future reports, and HttpError.from unwraps it for
							// callers.
							throw new CompletionException(HttpError.from(error));
						}
						// Every status, 4xx and 5xx included, completes the future normally; only
						// transport failures make it fail.
						return new HttpResponse<>(HttpStatus.of(response.statusCode()), response.body());
					});
		} catch (RuntimeException e) {
			return CompletableFuture.failedFuture(HttpError.from(e));
		}
	}

	@Override
	public CompletableFuture<HttpResponse<JsonElement>> requestJson(Endpoint endpoint) {
		return this.request(endpoint).thenApply(response -> {
			// An error status skips parsing, so a body that is not JSON does not fail the future;
			// the data is null instead.
			if (response.status().isError()) {
				return new HttpResponse<JsonElement>(response.status(), null);
			}
			try {
				return new HttpResponse<>(response.status(), JsonParser.parseString(response.data()));
			} catch (JsonParseException e) {
				// Thrown inside thenApply, so the returned future fails with this HttpError as its
				// cause.
				throw new CompletionException(HttpError.noJson(e));
			}
		});
	}

	@Override
	public <S extends AutoCloseable> S createService(ServiceDefinition<S> definition) {
		var service = definition.create(this);
		this.services.add(service);
		return service;
	}

	/**
	 * Closes the services created on this bridge and its clients.
	 */
	public void close() {
		// Each service is closed on its own, and a failing close is logged while the rest are
		// still closed.
		for (var service : this.services) {
			try {
				service.close();
			} catch (Exception e) {
				this.log.warn("Closing " + service + " failed: " + e.getMessage());
			}
		}
		this.services.clear();
		// The clients are shut down after the services. Clearing the map means a later request on
		// this bridge builds a fresh client.
		this.clients.values().forEach(HttpClient::shutdownNow);
		this.clients.clear();
	}

	private HttpClient client(int connectTimeout) {
		// ConcurrentHashMap.computeIfAbsent builds at most one client per timeout, even when
		// requests arrive concurrently.
		return this.clients.computeIfAbsent(connectTimeout, timeout -> HttpClient.newBuilder() //
				.version(HttpClient.Version.HTTP_1_1) //
				.connectTimeout(Duration.ofMillis(timeout)) //
				.build());
	}
}
