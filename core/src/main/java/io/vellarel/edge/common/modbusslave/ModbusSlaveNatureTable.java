package io.vellarel.edge.common.modbusslave;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.edge.common.channel.ChannelId;

import java.util.List;

/**
 * The part of a {@link ModbusSlaveTable} that one nature contributes: its channels, for an API of
 * the given access mode.
 *
 * @param nature     the nature's interface
 * @param accessMode the access mode of the API asked for
 * @param channelIds the nature's channels
 */
public record ModbusSlaveNatureTable(Class<?> nature, AccessMode accessMode, List<ChannelId> channelIds) {

	public static ModbusSlaveNatureTable of(Class<?> nature, AccessMode accessMode, ChannelId[] channelIds) {
		return new ModbusSlaveNatureTable(nature, accessMode, List.of(channelIds));
	}
}
