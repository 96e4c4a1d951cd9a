/*
 * Long channel without write methods; TypeDoc.createChannelInstance creates it for a non-writable
 * LONG doc, and LongWriteChannel extends it.
 */
package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a Long.
 */
public class LongReadChannel extends AbstractReadChannel<Long> {

	public LongReadChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
