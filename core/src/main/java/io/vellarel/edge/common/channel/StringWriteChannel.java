package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a String that takes values to write.
 */
public class StringWriteChannel extends StringReadChannel implements WriteChannel<String> {

	public StringWriteChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
