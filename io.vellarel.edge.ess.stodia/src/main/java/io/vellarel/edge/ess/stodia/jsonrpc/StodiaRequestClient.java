/*
 * Sends a power setpoint. Each putJson call wraps the value in a PowerRequest and serializes it to
 * JSON as the body of a PUT to the fixed host URL. It blocks until the bridge answers and throws
 * VellarelException unless the reply signals success. Nothing is returned and no state changes
 * between calls.
 */
package io.vellarel.edge.ess.stodia.jsonrpc;

import com.google.gson.Gson;

import io.vellarel.common.bridge.http.api.BridgeHttp;
import io.vellarel.common.bridge.http.api.HttpMethod;
import io.vellarel.common.bridge.http.api.HttpResponse;
import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.common.exceptions.VellarelException;

import java.util.Map;
import java.util.concurrent.ExecutionException;

//Writes data to the API server, gets no data back
public class StodiaRequestClient {
	
	private final BridgeHttp httpBridge;
	private final Gson gson = new Gson(); 
	private static final int CONNECT_TIMEOUT = 200;
	private static final int READ_TIMEOUT = 200;
	private final String hostUrl;

	
	public StodiaRequestClient(String hostUrl, BridgeHttp httpBridge) {
		this.hostUrl = hostUrl;
		this.httpBridge = httpBridge;
	}
		
	public void putJson(int requestedPower) throws VellarelError.VellarelNamedException {
		
		try {
			var payloadObject = new PowerRequest();
			payloadObject.setSetActivePowerEqualsW(requestedPower);
			// A new endpoint is built per call because the body carries the current value;
			// putJson(-1500) sends {"SET_ACTIVE_POWER_EQUALS_W":-1500} with a JSON content type.
			BridgeHttp.Endpoint endpoint = new BridgeHttp.Endpoint(hostUrl, HttpMethod.PUT, CONNECT_TIMEOUT, READ_TIMEOUT,gson.toJson(payloadObject), 
			Map.of("Content-Type", "application/json"));
			HttpResponse<String> response = this.httpBridge.request(endpoint).get();
			var status = response.status();
			String dataString = response.data();
			// The match is case-sensitive and may fall anywhere in the body: {"result":"ok"}
			// passes, while a 200 with an empty body throws.
			if (status.code() >= 300 || dataString == null || !dataString.contains("ok")) { //if the request is correct, status code is below 300 and the data contains ok
				throw new VellarelException("Error while writing: " + requestedPower + " to Stodia API. Response code: " + status.code() + " (" + status.description() + "). " + dataString);
			}
		} catch (ExecutionException e) {
			// Reports the wrapped cause, not the ExecutionException itself.
			throw new VellarelException("Unable to writing to Stodia API. " + e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage());
		} catch (InterruptedException e) {
			// Restores the interrupt flag before converting to an VellarelException.
			Thread.currentThread().interrupt();
			throw new VellarelException("Unable to writing to Stodia API. " + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}
	
}
