package io.vellarel.common.channel;

/**
 * Severity of a state channel.
 */
public enum Level {
	INFO, WARNING, FAULT;
}
