/*
 * Integer channel without write methods; TypeDoc.createChannelInstance creates it for a
 * non-writable INTEGER doc, and IntegerWriteChannel extends it.
 */
package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding an Integer.
 */
public class IntegerReadChannel extends AbstractReadChannel<Integer> {

	public IntegerReadChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
