package io.vellarel.edge.common.channel;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * An integer channel whose values stand for the options of its {@link EnumDoc}.
 */
public class EnumReadChannel extends AbstractReadChannel<Integer> {

	public EnumReadChannel(VellarelComponent component, ChannelId channelId, EnumDoc doc) {
		super(component, channelId, doc);
	}
}
