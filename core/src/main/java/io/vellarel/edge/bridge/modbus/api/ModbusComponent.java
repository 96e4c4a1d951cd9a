package io.vellarel.edge.bridge.modbus.api;

import io.vellarel.common.channel.Level;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A component that talks to its device through a Modbus bridge.
 */
public interface ModbusComponent extends VellarelComponent {

	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		/**
		 * Set by the bridge while the device does not answer the component's requests.
		 */
		MODBUS_COMMUNICATION_FAILED(Doc.of(Level.FAULT) //
				.text("Modbus communication failed"));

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
	 * Asks the bridge to read all of the component's registers again in the next cycle,
	 * reconnecting if needed.
	 */
	void retryModbusCommunication();
}
