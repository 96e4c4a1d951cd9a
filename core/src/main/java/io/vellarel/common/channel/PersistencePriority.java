package io.vellarel.common.channel;

/**
 * How important it is to keep a channel's history.
 */
public enum PersistencePriority {
	LOW, MEDIUM, HIGH;
}
