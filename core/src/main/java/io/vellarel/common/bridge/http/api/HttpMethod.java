package io.vellarel.common.bridge.http.api;

/**
 * The HTTP method of a {@link BridgeHttp.Endpoint}.
 */
public enum HttpMethod {
	GET, //
	PUT; //
}
