package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a Boolean that takes values to write.
 */
public class BooleanWriteChannel extends BooleanReadChannel implements WriteChannel<Boolean> {

	public BooleanWriteChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
