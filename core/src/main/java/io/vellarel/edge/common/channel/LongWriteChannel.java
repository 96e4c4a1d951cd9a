package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a Long that takes values to write.
 */
public class LongWriteChannel extends LongReadChannel implements WriteChannel<Long> {

	public LongWriteChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
