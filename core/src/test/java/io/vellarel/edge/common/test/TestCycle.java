package io.vellarel.edge.common.test;

import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;
import io.vellarel.edge.core.componentmanager.ComponentManagerImpl;
import io.vellarel.edge.core.cycle.Cycle;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Runs the program's {@link Cycle} over the parts of a test: their channels switch to the next
 * values, each part that is an {@link EventHandler} gets the cycle's events, the enabled
 * controllers run. Holds a {@link ComponentManagerImpl} that knows the test's components.
 */
public class TestCycle {

	private final List<Object> parts = new ArrayList<>();
	private final ComponentManagerImpl componentManager;

	public TestCycle(Clock clock) {
		this.componentManager = new ComponentManagerImpl(clock);
	}

	public TestCycle() {
		this(Clock.systemDefaultZone());
	}

	/**
	 * Adds components, controllers, event handlers.
	 */
	public TestCycle add(Object... parts) throws Exception {
		for (var part : parts) {
			this.parts.add(part);
			if (part instanceof VellarelComponent component) {
				new ComponentTest(this.componentManager).addReference("addComponent", component);
			}
		}
		return this;
	}

	public ComponentManagerImpl getComponentManager() {
		return this.componentManager;
	}

	/**
	 * Runs the given number of cycles.
	 */
	public TestCycle run(int cycles) {
		for (var i = 0; i < cycles; i++) {
			Cycle.execute(this.of(VellarelComponent.class), this.of(Controller.class), topic -> {
				for (var handler : this.of(EventHandler.class)) {
					handler.handleEvent(new Event(topic, Map.of()));
				}
			});
		}
		return this;
	}

	/**
	 * Runs cycles, 20 ms apart, until the condition holds; at most about 5 s.
	 */
	public TestCycle runUntil(BooleanSupplier condition) throws InterruptedException {
		for (var i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			this.run(1);
		}
		return this;
	}

	private <T> List<T> of(Class<T> type) {
		return this.parts.stream().filter(type::isInstance).map(type::cast).toList();
	}
}
