/*
 * Float channel without write methods; TypeDoc.createChannelInstance creates it for a non-writable
 * FLOAT doc, and FloatWriteChannel extends it.
 */
package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a Float.
 */
public class FloatReadChannel extends AbstractReadChannel<Float> {

	public FloatReadChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
