package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding an Integer that takes values to write.
 */
public class IntegerWriteChannel extends IntegerReadChannel implements WriteChannel<Integer> {

	public IntegerWriteChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
