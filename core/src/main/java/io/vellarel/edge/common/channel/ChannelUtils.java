package io.vellarel.edge.common.channel;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.common.types.OptionsEnum;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * Helpers for setting channel values.
 */
public final class ChannelUtils {

	private ChannelUtils() {
	}

	/**
	 * Sets the next value of the component's channel.
	 */
	public static void setValue(VellarelComponent component, ChannelId channelId, Object value) {
		component.channel(channelId).setNextValue(value);
	}

	/**
	 * Writes the option unless the channel already reads it.
	 */
	public static void setWriteValueIfNotRead(EnumWriteChannel channel, OptionsEnum value)
			throws VellarelNamedException {
		var current = channel.value().get();
		if (current == null || current != value.getValue()) {
			channel.setNextWriteValue(value);
		}
	}
}
