/*
 * Holds the subscriptions of one bridge. On each onCycle call from its definition, it sends the
 * subscriptions that are due through the bridge's request and routes the response or an HttpError
 * to that subscription's handlers. Each subscription's open flag keeps at most one of its requests
 * in flight: the flag is set before sending and cleared once the outcome has been handled. close
 * drops all subscriptions and unregisters the service from the definition, so later cycles skip
 * it.
 */
package io.vellarel.edge.bridge.http.cycle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.vellarel.common.bridge.http.api.BridgeHttp;
import io.vellarel.common.bridge.http.api.HttpError;
import io.vellarel.common.bridge.http.api.HttpMethod;
import io.vellarel.common.bridge.http.api.HttpResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link HttpBridgeCycleService} of one bridge; its definition calls {@link #onCycle()} once
 * per cycle.
 */
class HttpBridgeCycleServiceImpl implements HttpBridgeCycleService {

	/**
	 * Used as both the connect timeout and the read timeout of the JSON GET, in ms.
	 */
	private static final int JSON_TIMEOUT = 5000;

	private final Logger log = LoggerFactory.getLogger(HttpBridgeCycleServiceImpl.class);

	private final BridgeHttp bridge;
	private final HttpBridgeCycleServiceDefinition definition;
	private final List<CycleEndpoint> endpoints = new CopyOnWriteArrayList<>();
	/**
	 * Starts at 0 and is raised before the check, so the first cycle is 1: a subscription with
	 * cycle 3 is sent in cycles 3, 6 and 9.
	 */
	private long cycleCount = 0;

	HttpBridgeCycleServiceImpl(BridgeHttp bridge, HttpBridgeCycleServiceDefinition definition) {
		this.bridge = bridge;
		this.definition = definition;
	}

	@Override
	public CycleEndpoint subscribeCycle(int cycle, Supplier<BridgeHttp.Endpoint> endpoint,
			ResponseHandler<HttpResponse<String>> onResult, Consumer<HttpError> onError) {
		var cycleEndpoint = new CycleEndpoint(cycle, endpoint, onResult, onError);
		this.endpoints.add(cycleEndpoint);
		return cycleEndpoint;
	}

	@Override
	public CycleEndpoint subscribeJsonEveryCycle(String url, BiConsumer<HttpResponse<JsonElement>, HttpError> handler) {
		// Built once, so the supplier below hands out the same endpoint every cycle.
		var endpoint = new BridgeHttp.Endpoint(url, HttpMethod.GET, JSON_TIMEOUT, JSON_TIMEOUT, null, Map.of());
		return this.subscribeCycle(1, () -> endpoint, response -> {
			// An error status is reported with a null response and an HttpError naming the code
			// and description, for example "Response status 404 (Not Found)".
			if (response.status().isError()) {
				handler.accept(null, new HttpError("Response status " + response.status().code() + " ("
						+ response.status().description() + ")"));
				return;
			}
			JsonElement json;
			try {
				json = JsonParser.parseString(response.data());
			} catch (JsonParseException e) {
				handler.accept(null, HttpError.noJson(e));
				return;
			}
			handler.accept(new HttpResponse<>(response.status(), json), null);
		}, error -> handler.accept(null, error));
	}

	@Override
	public void removeCycleEndpointIf(Predicate<CycleEndpoint> filter) {
		// A subscription removed while its request is open still gets that response handled,
		// because send holds the CycleEndpoint itself.
		this.endpoints.removeIf(filter);
	}

	@Override
	public void removeAllCycleEndpoints() {
		this.endpoints.clear();
	}

	@Override
	public void close() {
		this.removeAllCycleEndpoints();
		this.definition.remove(this);
	}

	/**
	 * Sends the requests that are due in this cycle.
	 */
	void onCycle() {
		this.cycleCount++;
		for (var endpoint : this.endpoints) {
			// compareAndSet runs only when the subscription is due, and it fails while the last
			// request is still open; such a turn is skipped, not queued.
			if (this.cycleCount % endpoint.cycle == 0 && endpoint.open.compareAndSet(false, true)) {
				this.send(endpoint);
			}
		}
	}

	private void send(CycleEndpoint endpoint) {
		try {
			// The supplier runs on each send, so it can build a fresh endpoint every time.
			this.bridge.request(endpoint.endpoint.get()).whenComplete((response, error) -> {
				try {
					if (error != null) {
						this.handleError(endpoint, HttpError.from(error));
					} else {
						try {
							endpoint.onResult.accept(response);
						} catch (Exception e) {
							// A ResponseHandler that throws, a VellarelNamedException included,
							// reaches onError just like a failed request.
							this.handleError(endpoint, new HttpError(e.getMessage(), e));
						}
					}
				} finally {
					// Cleared in finally, so the subscription is sent again on its next due cycle
					// even if onError throws.
					endpoint.open.set(false);
				}
			});
		} catch (RuntimeException e) {
			// Here the supplier or request threw synchronously; the flag is cleared before onError
			// so that the next due cycle tries again.
			endpoint.open.set(false);
			this.handleError(endpoint, HttpError.from(e));
		}
	}

	private void handleError(CycleEndpoint endpoint, HttpError error) {
		try {
			endpoint.onError.accept(error);
		} catch (RuntimeException e) {
			this.log.warn("Handling [" + error.getMessage() + "] failed: " + e.getMessage());
		}
	}
}
