package io.vellarel.common.bridge.http.api;

/**
 * The status of an HTTP response: its code and a short description of it.
 */
public record HttpStatus(int code, String description) {

	/**
	 * The status of the given code, with the usual reason phrase as description.
	 */
	public static HttpStatus of(int code) {
		var description = switch (code) {
		case 200 -> "OK";
		case 201 -> "Created";
		case 204 -> "No Content";
		case 400 -> "Bad Request";
		case 401 -> "Unauthorized";
		case 403 -> "Forbidden";
		case 404 -> "Not Found";
		case 405 -> "Method Not Allowed";
		case 500 -> "Internal Server Error";
		case 502 -> "Bad Gateway";
		case 503 -> "Service Unavailable";
		default -> "HTTP " + code;
		};
		return new HttpStatus(code, description);
	}

	/**
	 * Whether the code is not a success code (below 200 or from 300).
	 */
	public boolean isError() {
		return this.code < 200 || this.code >= 300;
	}
}
