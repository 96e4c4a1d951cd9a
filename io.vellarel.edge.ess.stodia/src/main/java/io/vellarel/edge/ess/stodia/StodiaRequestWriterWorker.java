/*
 * Pushes the active power setpoint of the parent ESS to a REST endpoint on every bridge cycle
 * unless the config is read-only. The constructor subscribes to the cycle service with three
 * callbacks: a supplier that builds a JSON PUT from the parent's next target, a response check,
 * and an error logger. deactivate drops that subscription, after which the worker sends nothing.
 */
package io.vellarel.edge.ess.stodia;

import com.google.gson.Gson;

import io.vellarel.common.bridge.http.api.BridgeHttp;
import io.vellarel.common.bridge.http.api.HttpError;
import io.vellarel.common.bridge.http.api.HttpMethod;
import io.vellarel.common.bridge.http.api.HttpResponse;
import io.vellarel.common.exceptions.VellarelException;
import io.vellarel.edge.bridge.http.cycle.HttpBridgeCycleService;
import io.vellarel.edge.ess.stodia.jsonrpc.PowerRequest;

import java.util.Map;

public class StodiaRequestWriterWorker {

	/**
	 * Used for every request built below; the connect and read timeouts are passed to the endpoint
	 * as separate values.
	 */
	private static final int CONNECT_TIMEOUT = 200;
	private static final int READ_TIMEOUT = 200;

	private final StodiaEssImpl parent;
	private final String requestUrl;
	private final boolean isReadOnly;
	private final Gson gson = new Gson();
	private final HttpBridgeCycleService httpBridgeCycleService;
	private HttpBridgeCycleService.CycleEndpoint cycleEndpoint;

	public StodiaRequestWriterWorker(StodiaEssImpl parent, Config config,
			HttpBridgeCycleService httpBridgeCycleService) {
		this.parent = parent;
		this.requestUrl = config.requestUrl();
		this.isReadOnly = config.isReadOnly();
		this.httpBridgeCycleService = httpBridgeCycleService;
		// The supplier lambda runs on each cycle, so the power target is read fresh every time
		// instead of being fixed when subscribing.
		if (!isReadOnly) {
			this.cycleEndpoint = this.httpBridgeCycleService.subscribeCycle(//
					1, // run every cycle
					() -> this.buildEndpoint(this.parent.getNextActivePowerTarget()), //
					this::handleResponse, //
					this::handleError //
			);
		} else {
			// A null endpoint marks read-only mode and turns deactivate into a no-op.
			this.cycleEndpoint = null;
		}

	}

	public void deactivate() {
		if (this.cycleEndpoint != null) {
			// Removal matches by reference identity, so only this worker's own subscription is
			// removed, even if another endpoint compares equal.
			this.httpBridgeCycleService.removeCycleEndpointIf(ce -> ce == this.cycleEndpoint);
			this.cycleEndpoint = null;
		}
	}

	/**
	 * Builds the endpoint that sends the requested active power as JSON.
	 * 
	 * @param requestedPower the requested active power in W
	 * @return the endpoint
	 */
	private BridgeHttp.Endpoint buildEndpoint(int requestedPower) {
		PowerRequest payloadObject = new PowerRequest();
		payloadObject.setSetActivePowerEqualsW(requestedPower);

		// Gson serialises the request object into the PUT body, and the header declares that body
		// as JSON.
		return new BridgeHttp.Endpoint(//
				this.requestUrl, //
				HttpMethod.PUT, //
				CONNECT_TIMEOUT, //
				READ_TIMEOUT, //
				this.gson.toJson(payloadObject), //
				Map.of("Content-Type", "application/json")); //
	}

	/**
	 * The function that handles the response.
	 * 
	 * @param response the response data
	 * @throws VellarelException on any error
	 */
	public void handleResponse(HttpResponse<String> response) throws VellarelException {
		// In read-only mode the response is never inspected and nothing is thrown.
		if (this.isReadOnly) {
			return;
		}
		var status = response.status();
		var body = response.data();
		// Success needs both a status below 300 and a body containing "ok"; for example, 200 with
		// {"status":"ok"} passes, while 200 with an empty body or any 404 throws.
		if (status.code() >= 300 || body == null || !body.contains("ok")) {
			// The message re-reads the current target, which matches the value that was sent only
			// if the parent has not changed it since the request was built.
			throw new VellarelException("Error while writing: " + this.parent.getNextActivePowerTarget()
					+ " to Stodia API. Response code: " + status.code() + " (" + status.description() + "). " + body);
		}
	}

	/**
	 * The function that handles an http error.
	 * 
	 * @param error the occurred http error
	 */
	public void handleError(HttpError error) {
		// A null error is ignored; otherwise only the message is logged, and nothing here retries
		// the request.
		if (error != null) {
			parent.log.error("REST-Api HTTP put json failed: " + error.getMessage());
		}
	}

}
