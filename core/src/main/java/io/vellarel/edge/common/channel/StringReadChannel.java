/*
 * String channel without write methods; TypeDoc.createChannelInstance creates it for a
 * non-writable STRING doc, and StringWriteChannel extends it.
 */
package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a String.
 */
public class StringReadChannel extends AbstractReadChannel<String> {

	public StringReadChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
