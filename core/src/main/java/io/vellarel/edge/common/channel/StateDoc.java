package io.vellarel.edge.common.channel;

import io.vellarel.common.channel.Level;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * Doc of a boolean state channel with a {@link Level}.
 */
public class StateDoc extends AbstractDoc<StateDoc> {

	public StateDoc(Level level) {
		super(VellarelType.BOOLEAN);
	}

	@Override
	protected StateDoc self() {
		return this;
	}

	/**
	 * Names the channel's text by a translation key; like {@link #text(String)}, nothing reads it,
	 * so it is not kept.
	 */
	public StateDoc translationKey(Class<?> clazz, String key) {
		return this;
	}

	@Override
	public Channel<?> createChannelInstance(VellarelComponent component, ChannelId channelId) {
		return new StateChannel(component, channelId, this);
	}
}
