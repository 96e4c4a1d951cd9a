package io.vellarel.edge.common.component;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.modbusslave.ModbusSlaveNatureTable;

import java.util.Collection;

/**
 * A component of the program: it has an id and channels.
 */
public interface VellarelComponent {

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
	 * The table that this nature contributes to a {@code ModbusSlaveTable}.
	 */
	public static ModbusSlaveNatureTable getModbusSlaveNatureTable(AccessMode accessMode) {
		return ModbusSlaveNatureTable.of(VellarelComponent.class, accessMode, ChannelId.values());
	}

	String id();

	boolean isEnabled();

	Collection<Channel<?>> channels();

	/**
	 * The channel with the given id.
	 *
	 * @throws IllegalArgumentException if the component has no such channel
	 */
	<T extends Channel<?>> T channel(io.vellarel.edge.common.channel.ChannelId channelId);

	/**
	 * The channel with the given id in UpperCamelCase, or null.
	 */
	Channel<?> _channel(String channelId);

	/**
	 * A short text of the component's state for the debug log, or null for none.
	 */
	default String debugLog() {
		return null;
	}
}
