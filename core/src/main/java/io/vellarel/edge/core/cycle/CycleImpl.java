/*
 * Runs Cycle.execute on a single thread named "Cycle", at a fixed period taken from the
 * configuration. Each run gets the components and controllers bound at that moment, and a sender
 * that posts each topic synchronously through EventAdmin with no properties. Both are bound
 * dynamically while the executor runs, so they are held in copy-on-write lists. Deactivation stops
 * the thread.
 */
package io.vellarel.edge.core.cycle;

import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the {@link Cycle} at a fixed rate for all running components and controllers.
 */
@Designate(ocd = Config.class)
@Component(name = "Core.Cycle", immediate = true, configurationPolicy = ConfigurationPolicy.OPTIONAL, service = {})
public class CycleImpl {

	private final Logger log = LoggerFactory.getLogger(CycleImpl.class);

	@Reference
	private EventAdmin eventAdmin;

	// The cycle thread iterates these lists while SCR binds and unbinds services on other threads;
	// each iteration sees the list as it was when the iteration began.
	private final List<VellarelComponent> components = new CopyOnWriteArrayList<>();
	private final List<Controller> controllers = new CopyOnWriteArrayList<>();

	private ScheduledExecutorService executor;

	// Greedy dynamic binding adds each new matching service at once, without reactivating this
	// component. The unbind method is found by the add/remove naming convention.
	@Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE, policyOption = ReferencePolicyOption.GREEDY)
	protected void addComponent(VellarelComponent component) {
		this.components.add(component);
	}

	protected void removeComponent(VellarelComponent component) {
		this.components.remove(component);
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE, policyOption = ReferencePolicyOption.GREEDY)
	protected void addController(Controller controller) {
		this.controllers.add(controller);
	}

	protected void removeController(Controller controller) {
		this.controllers.remove(controller);
	}

	@Activate
	private void activate(Config config) {
		// A single thread means one cycle at a time: if a cycle runs longer than cycleTime, the
		// next one starts late rather than overlapping it.
		this.executor = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Cycle"));
		this.executor.scheduleAtFixedRate(() -> {
			// A scheduled task that throws is never run again, so catching here keeps the later
			// cycles coming after one cycle fails.
			try {
				Cycle.execute(this.components, this.controllers,
						topic -> this.eventAdmin.sendEvent(new Event(topic, Map.of())));
			} catch (RuntimeException e) {
				this.log.error("Cycle failed", e);
			}
		}, config.cycleTime(), config.cycleTime(), TimeUnit.MILLISECONDS);
	}

	@Deactivate
	private void deactivate() {
		// shutdownNow cancels the schedule and interrupts a cycle that is still running.
		this.executor.shutdownNow();
	}
}
