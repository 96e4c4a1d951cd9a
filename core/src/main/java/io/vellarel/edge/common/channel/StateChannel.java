package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A boolean channel that tells whether a state of a {@link io.vellarel.common.channel.Level} is present.
 */
public class StateChannel extends AbstractReadChannel<Boolean> {

	public StateChannel(VellarelComponent component, ChannelId channelId, StateDoc doc) {
		super(component, channelId, doc);
	}
}
