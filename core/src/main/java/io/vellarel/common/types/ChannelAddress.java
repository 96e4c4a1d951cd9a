package io.vellarel.common.types;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;

/**
 * Address of a channel: {@code componentId/ChannelId}.
 */
public record ChannelAddress(String componentId, String channelId) {

	/**
	 * Parses {@code componentId/ChannelId}.
	 *
	 * @throws VellarelNamedException if the text is not of that form
	 */
	public static ChannelAddress fromString(String address) throws VellarelNamedException {
		var parts = address == null ? new String[0] : address.split("/", -1);
		if (parts.length != 2 || parts[0].isBlank() || parts[1].isBlank()) {
			throw new VellarelNamedException("Invalid channel address [" + address + "]");
		}
		return new ChannelAddress(parts[0].trim(), parts[1].trim());
	}

	@Override
	public String toString() {
		return this.componentId + "/" + this.channelId;
	}
}
