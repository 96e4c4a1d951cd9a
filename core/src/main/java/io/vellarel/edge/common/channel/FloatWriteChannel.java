package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a Float that takes values to write.
 */
public class FloatWriteChannel extends FloatReadChannel implements WriteChannel<Float> {

	public FloatWriteChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
