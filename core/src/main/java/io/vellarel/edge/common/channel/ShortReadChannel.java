/*
 * Short channel without write methods; TypeDoc.createChannelInstance creates it for a non-writable
 * SHORT doc, and ShortWriteChannel extends it.
 */
package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A channel holding a Short.
 */
public class ShortReadChannel extends AbstractReadChannel<Short> {

	public ShortReadChannel(VellarelComponent component, ChannelId channelId, TypeDoc doc) {
		super(component, channelId, doc);
	}
}
