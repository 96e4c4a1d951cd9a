package io.vellarel.edge.common.test;

import io.vellarel.edge.common.component.AbstractVellarelComponent;

/**
 * Base of the stand-in components for tests of other parts: has an id and the channels of the
 * given ChannelIds, enabled, whose values the test sets.
 *
 * @param <SELF> the concrete class, for chaining its {@code with...} setters
 */
public abstract class AbstractDummyVellarelComponent<SELF extends AbstractDummyVellarelComponent<SELF>>
		extends AbstractVellarelComponent {

	protected AbstractDummyVellarelComponent(String id, io.vellarel.edge.common.channel.ChannelId[]... channelIds) {
		super(new io.vellarel.edge.common.channel.ChannelId[0], channelIds);
		this.activate(null, id, "", true);
	}

	protected abstract SELF self();
}
