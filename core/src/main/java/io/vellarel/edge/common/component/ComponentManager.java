package io.vellarel.edge.common.component;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.common.types.ChannelAddress;
import io.vellarel.edge.common.channel.Channel;

import java.time.Clock;

/**
 * Finds the running components and their channels.
 */
public interface ComponentManager {

	/**
	 * The component with the given id.
	 *
	 * @throws VellarelNamedException if there is none
	 */
	<T extends VellarelComponent> T getComponent(String componentId) throws VellarelNamedException;

	/**
	 * The channel at {@code componentId/ChannelId}.
	 *
	 * @throws VellarelNamedException if there is no such component or channel
	 */
	Channel<?> getChannel(ChannelAddress address) throws VellarelNamedException;

	/**
	 * The program's clock.
	 */
	Clock getClock();
}
