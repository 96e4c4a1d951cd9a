package io.vellarel.common.bridge.http.api;

/**
 * Gives each user its own {@link BridgeHttp}.
 */
public interface BridgeHttpFactory {

	/**
	 * A new bridge for the caller.
	 */
	BridgeHttp get();

	/**
	 * Hands the bridge back: closes the services created on it and releases its connections.
	 */
	void unget(BridgeHttp bridge);
}
