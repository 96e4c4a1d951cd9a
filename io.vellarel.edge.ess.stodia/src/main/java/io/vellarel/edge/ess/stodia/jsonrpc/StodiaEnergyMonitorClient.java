/*
 * Reads the monitor snapshot. The constructor fixes one GET endpoint, and each getJson call sends
 * it through the BridgeHttp and blocks on the returned future. It then rejects status codes of 300
 * and above and turns the JSON body into an EnergyMonitorResponse.
 */
package io.vellarel.edge.ess.stodia.jsonrpc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.vellarel.common.bridge.http.api.BridgeHttp;
import io.vellarel.common.bridge.http.api.HttpMethod;
import io.vellarel.common.bridge.http.api.HttpResponse;
import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.common.exceptions.VellarelException;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

//Gets data from the API server 
public class StodiaEnergyMonitorClient {
	
	private final BridgeHttp httpBridge;
	private final BridgeHttp.Endpoint endpoint;
	private final Gson gson = new Gson(); 
	private static final int CONNECT_TIMEOUT = 200;
	private static final int READ_TIMEOUT = 200;
	
	public StodiaEnergyMonitorClient(String hostUrl, BridgeHttp httpBridge) {
		this.httpBridge = httpBridge;
		// Built once and reused, since the GET has no body (null) and no headers.
		this.endpoint = new BridgeHttp.Endpoint(hostUrl, HttpMethod.GET, CONNECT_TIMEOUT, READ_TIMEOUT, null, Collections.emptyMap());
	}
		
	public EnergyMonitorResponse getJson() throws VellarelError.VellarelNamedException {
		try {
			HttpResponse<JsonElement> response = this.httpBridge.requestJson(this.endpoint).get();
			var status = response.status();
			if (status.code() >= 300) {
				throw new VellarelException("Error while reading from Stodia API. Response code: " + status.code() + " (" + status.description() + "). ");
			}
			// A 2xx reply with no body gives a null JsonElement, and Gson then returns null rather
			// than throwing, so callers may get null.
			return gson.fromJson(response.data(), EnergyMonitorResponse.class);
		} catch (ExecutionException e) {
			// Uses the wrapped cause's type and message, since the ExecutionException only wraps
			// the failure from the bridge.
			throw new VellarelException("Unable to read from Stodia API. " + e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new VellarelException("Unable to read from Stodia API. " + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}
	

	
}
