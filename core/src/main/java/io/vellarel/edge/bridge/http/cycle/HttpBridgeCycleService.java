package io.vellarel.edge.bridge.http.cycle;

import com.google.gson.JsonElement;

import io.vellarel.common.bridge.http.api.BridgeHttp;
import io.vellarel.common.bridge.http.api.HttpError;
import io.vellarel.common.bridge.http.api.HttpResponse;
import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Sends requests on the program's cycle (in its write phase), created on a {@link BridgeHttp}
 * with the {@link HttpBridgeCycleServiceDefinition}. A request is not sent again while its last
 * one is still open.
 */
public interface HttpBridgeCycleService extends AutoCloseable {

	/**
	 * Handles a received response; what it throws goes to the error handler.
	 *
	 * @param <T> the type of the response
	 */
	@FunctionalInterface
	public interface ResponseHandler<T> {

		void accept(T response) throws VellarelNamedException;
	}

	/**
	 * A subscription: the request built by its supplier is sent every {@code cycle} cycles.
	 */
	public static final class CycleEndpoint {

		final int cycle;
		final Supplier<BridgeHttp.Endpoint> endpoint;
		final ResponseHandler<HttpResponse<String>> onResult;
		final Consumer<HttpError> onError;
		final AtomicBoolean open = new AtomicBoolean();

		CycleEndpoint(int cycle, Supplier<BridgeHttp.Endpoint> endpoint, ResponseHandler<HttpResponse<String>> onResult,
				Consumer<HttpError> onError) {
			this.cycle = Math.max(1, cycle);
			this.endpoint = endpoint;
			this.onResult = onResult;
			this.onError = onError;
		}
	}

	/**
	 * Sends the request every {@code cycle} cycles; the response, whatever its status, goes to
	 * {@code onResult}, a failed request to {@code onError}.
	 */
	CycleEndpoint subscribeCycle(int cycle, Supplier<BridgeHttp.Endpoint> endpoint,
			ResponseHandler<HttpResponse<String>> onResult, Consumer<HttpError> onError);

	/**
	 * GETs the URL every cycle and hands the handler either the response with its JSON data or,
	 * for a failed request, an error status or a body that is no JSON, the error.
	 */
	CycleEndpoint subscribeJsonEveryCycle(String url, BiConsumer<HttpResponse<JsonElement>, HttpError> handler);

	/**
	 * Ends the subscriptions that the filter matches.
	 */
	void removeCycleEndpointIf(Predicate<CycleEndpoint> filter);

	/**
	 * Ends all subscriptions.
	 */
	void removeAllCycleEndpoints();

	/**
	 * Ends all subscriptions and leaves the cycle.
	 */
	@Override
	void close();
}
