package io.vellarel.edge.common.channel;

/**
 * Identifies a channel of a component. Implemented by the {@code ChannelId} enums of the natures
 * and components.
 */
public interface ChannelId {

	/**
	 * The enum constant's name, e.g. {@code SETUP_STANDARD_CONTROL_SETPOINT}.
	 */
	String name();

	/**
	 * Describes the channel: type, access, unit and text.
	 */
	Doc doc();

	/**
	 * The channel's id in addresses: the name in UpperCamelCase, e.g.
	 * {@code SetupStandardControlSetpoint}.
	 */
	default String id() {
		return ChannelId.channelIdUpperToCamel(this.name());
	}

	/**
	 * Converts {@code UPPER_UNDERSCORE} to {@code UpperCamelCase}.
	 */
	public static String channelIdUpperToCamel(String name) {
		var result = new StringBuilder(name.length());
		for (var part : name.split("_")) {
			if (!part.isEmpty()) {
				result.append(part.charAt(0)).append(part.substring(1).toLowerCase());
			}
		}
		return result.toString();
	}
}
