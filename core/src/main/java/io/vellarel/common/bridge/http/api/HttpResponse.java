package io.vellarel.common.bridge.http.api;

/**
 * A received HTTP response: its status and its body as data.
 *
 * @param <T> the type of the data, e.g. {@code String} or a parsed {@code JsonElement}
 */
public record HttpResponse<T>(HttpStatus status, T data) {
}
