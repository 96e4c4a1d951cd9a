package io.vellarel.common.bridge.http.api;

import com.google.gson.JsonElement;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Sends HTTP requests. Got from the {@link BridgeHttpFactory} and handed back to it with
 * {@link BridgeHttpFactory#unget(BridgeHttp)}, which also closes the services created on it.
 */
public interface BridgeHttp {

	/**
	 * One HTTP request.
	 *
	 * @param url            the full URL
	 * @param method         the HTTP method
	 * @param connectTimeout in ms, for opening the connection
	 * @param readTimeout    in ms, for the response once the request is sent
	 * @param body           the request body; null for none
	 * @param headers        the request headers
	 */
	public record Endpoint(String url, HttpMethod method, int connectTimeout, int readTimeout, String body,
			Map<String, String> headers) {
	}

	/**
	 * Creates a service that works on a {@link BridgeHttp}, e.g. requests on the cycle.
	 *
	 * @param <S> the type of the service
	 */
	public interface ServiceDefinition<S extends AutoCloseable> {

		/**
		 * Creates the service working on the given bridge.
		 */
		S create(BridgeHttp bridge);
	}

	/**
	 * Sends the request. The future completes with the response, whatever its status, or fails
	 * with an {@link HttpError}.
	 */
	CompletableFuture<HttpResponse<String>> request(Endpoint endpoint);

	/**
	 * Sends the request and parses the body of a success response as JSON; the data of an error
	 * status is null. The future fails with an {@link HttpError}, also for a body that is no
	 * JSON.
	 */
	CompletableFuture<HttpResponse<JsonElement>> requestJson(Endpoint endpoint);

	/**
	 * Creates the service of the definition on this bridge; it is closed when the bridge is
	 * handed back.
	 */
	<S extends AutoCloseable> S createService(ServiceDefinition<S> definition);
}
