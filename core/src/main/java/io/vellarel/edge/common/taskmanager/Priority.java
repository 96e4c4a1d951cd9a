package io.vellarel.edge.common.taskmanager;

/**
 * How often a task runs: HIGH every cycle, LOW less often.
 */
public enum Priority {
	HIGH, LOW;
}
