/*
 * Marks a component as one that provides tariffs; its channel enum has no constants, so it adds no
 * channels of its own.
 */
package io.vellarel.edge.timeofusetariff.api;

import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A component that provides tariffs in the program.
 */
public interface TariffComponent extends VellarelComponent {

	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		;

		private final Doc doc;

		private ChannelId(Doc doc) {
			this.doc = doc;
		}

		@Override
		public Doc doc() {
			return this.doc;
		}
	}
}
