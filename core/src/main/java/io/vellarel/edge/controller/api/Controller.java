package io.vellarel.edge.controller.api;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A component that the cycle runs once per cycle, after the process image.
 */
public interface Controller extends VellarelComponent {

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

	/**
	 * Does the controller's work of this cycle.
	 */
	void run() throws VellarelNamedException;
}
