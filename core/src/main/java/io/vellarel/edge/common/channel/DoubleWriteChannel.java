package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a Double that takes values to write.
 */
public class DoubleWriteChannel extends DoubleReadChannel implements WriteChannel<Double> {

	public DoubleWriteChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
