/*
 * Acts both as the factory of cycle services and as their clock. create registers each new service
 * in a shared set, and the service's close takes it out again through remove. Every event on the
 * execute-write topic calls onCycle on each registered service, so the services send their due
 * requests in that phase.
 */
package io.vellarel.edge.bridge.http.cycle;

import io.vellarel.common.bridge.http.api.BridgeHttp;
import io.vellarel.edge.common.event.EdgeEventConstants;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.event.propertytypes.EventTopics;

/**
 * Creates {@link HttpBridgeCycleService}s through {@link BridgeHttp#createService} and drives
 * them: each cycle's write phase sends their due requests.
 */
@Component(name = "Bridge.Http.Cycle", immediate = true, service = { HttpBridgeCycleServiceDefinition.class,
		EventHandler.class })
@EventTopics(EdgeEventConstants.TOPIC_CYCLE_EXECUTE_WRITE)
public class HttpBridgeCycleServiceDefinition
		implements BridgeHttp.ServiceDefinition<HttpBridgeCycleService>, EventHandler {

	// A concurrent key set, so the event thread can iterate over it while bridges create or close
	// services.
	private final Set<HttpBridgeCycleServiceImpl> services = ConcurrentHashMap.newKeySet();

	@Override
	public HttpBridgeCycleService create(BridgeHttp bridge) {
		var service = new HttpBridgeCycleServiceImpl(bridge, this);
		this.services.add(service);
		return service;
	}

	void remove(HttpBridgeCycleServiceImpl service) {
		this.services.remove(service);
	}

	@Override
	public void handleEvent(Event event) {
		// An event on any other topic is ignored, even if it is delivered here.
		if (!EdgeEventConstants.TOPIC_CYCLE_EXECUTE_WRITE.equals(event.getTopic())) {
			return;
		}
		for (var service : this.services) {
			service.onCycle();
		}
	}
}
