package io.vellarel.common.channel;

/**
 * Who may read and write a channel.
 */
public enum AccessMode {
	READ_ONLY, READ_WRITE, WRITE_ONLY;
}
