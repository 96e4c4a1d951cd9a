package io.vellarel.common.bridge.http.api;

import com.google.gson.JsonParseException;

import java.util.concurrent.CompletionException;

/**
 * An HTTP request that got no usable response: the connection failed or timed out, the URL is
 * invalid, or the response could not be read.
 */
public class HttpError extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpError(String message) {
		super(message);
	}

	public HttpError(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The error for the given cause (of a {@link CompletionException}, the exception it wraps); an
	 * {@link HttpError} stays itself.
	 */
	public static HttpError from(Throwable cause) {
		if (cause instanceof CompletionException && cause.getCause() != null) {
			cause = cause.getCause();
		}
		if (cause instanceof HttpError error) {
			return error;
		}
		var message = cause.getMessage();
		return new HttpError(cause.getClass().getSimpleName() + (message == null ? "" : ": " + message), cause);
	}

	/**
	 * The error for a response body that is no JSON, with the first line of the parser's message.
	 */
	public static HttpError noJson(JsonParseException e) {
		return new HttpError("Response is no JSON: " + String.valueOf(e.getMessage()).lines().findFirst().orElse(""), e);
	}
}
