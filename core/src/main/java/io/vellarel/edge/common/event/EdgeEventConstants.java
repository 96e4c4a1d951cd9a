package io.vellarel.edge.common.event;

/**
 * Topics of the events that the cycle sends through EventAdmin, in this order, each cycle.
 */
public final class EdgeEventConstants {

	private EdgeEventConstants() {
	}

	public static final String TOPIC_CYCLE = "io/vellarel/edge/cycle/";

	public static final String TOPIC_CYCLE_BEFORE_PROCESS_IMAGE = TOPIC_CYCLE + "BEFORE_PROCESS_IMAGE";

	public static final String TOPIC_CYCLE_AFTER_PROCESS_IMAGE = TOPIC_CYCLE + "AFTER_PROCESS_IMAGE";

	public static final String TOPIC_CYCLE_AFTER_CONTROLLERS = TOPIC_CYCLE + "AFTER_CONTROLLERS";

	public static final String TOPIC_CYCLE_EXECUTE_WRITE = TOPIC_CYCLE + "EXECUTE_WRITE";

	/**
	 * The bridges write the values that the parts have set up to here.
	 */
	public static final String TOPIC_CYCLE_AFTER_WRITE = TOPIC_CYCLE + "AFTER_WRITE";
}
