package io.vellarel.common.bridge.http.api;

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
	 * The error for the given cause; an {@link HttpError} stays itself.
	 */
	public static HttpError from(Throwable cause) {
		if (cause instanceof HttpError error) {
			return error;
		}
		var message = cause.getMessage();
		return new HttpError(cause.getClass().getSimpleName() + (message == null ? "" : ": " + message), cause);
	}
}
