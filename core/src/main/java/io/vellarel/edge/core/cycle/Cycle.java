package io.vellarel.edge.core.cycle;

import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.event.EdgeEventConstants;
import io.vellarel.edge.controller.api.Controller;

import java.util.Collection;
import java.util.Comparator;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One cycle of the program: process image, controllers, write. Each step is framed by an event
 * whose topic is sent synchronously, so the parts that handle it are done before the next step.
 */
public final class Cycle {

	private static final Logger LOG = LoggerFactory.getLogger(Cycle.class);

	private Cycle() {
	}

	/**
	 * Runs one cycle.
	 *
	 * @param components  whose channels switch to their next values
	 * @param controllers run in the order of their ids, if enabled
	 * @param sendEvent   sends the event of the given topic and returns once it is handled
	 */
	public static void execute(Collection<? extends VellarelComponent> components,
			Collection<? extends Controller> controllers, Consumer<String> sendEvent) {
		sendEvent.accept(EdgeEventConstants.TOPIC_CYCLE_BEFORE_PROCESS_IMAGE);
		for (var component : components) {
			for (var channel : component.channels()) {
				channel.nextProcessImage();
			}
		}
		sendEvent.accept(EdgeEventConstants.TOPIC_CYCLE_AFTER_PROCESS_IMAGE);

		controllers.stream() //
				.filter(Controller::isEnabled) //
				.sorted(Comparator.comparing(Controller::id)) //
				.forEach(controller -> {
					try {
						controller.run();
					} catch (Exception e) {
						LOG.warn("Controller [" + controller.id() + "] failed: " + e.getClass().getSimpleName() + ": "
								+ e.getMessage());
					}
				});
		sendEvent.accept(EdgeEventConstants.TOPIC_CYCLE_AFTER_CONTROLLERS);

		sendEvent.accept(EdgeEventConstants.TOPIC_CYCLE_EXECUTE_WRITE);
		sendEvent.accept(EdgeEventConstants.TOPIC_CYCLE_AFTER_WRITE);
	}
}
