/*
 * Boolean channel without write methods; TypeDoc.createChannelInstance creates it for a
 * non-writable BOOLEAN doc, and BooleanWriteChannel extends it.
 */
package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a Boolean.
 */
public class BooleanReadChannel extends AbstractReadChannel<Boolean> {

	public BooleanReadChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
