/*
 * Double channel without write methods; TypeDoc.createChannelInstance creates it for a
 * non-writable DOUBLE doc, and DoubleWriteChannel extends it.
 */
package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a Double.
 */
public class DoubleReadChannel extends AbstractReadChannel<Double> {

	public DoubleReadChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
