package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a Short that takes values to write.
 */
public class ShortWriteChannel extends ShortReadChannel implements WriteChannel<Short> {

	public ShortWriteChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
