package io.vellarel.edge.common.channel;

import io.vellarel.common.channel.Level;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.types.OptionsEnum;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * Describes a channel. Created with one of the {@code of(...)} factories and refined with the
 * builder methods of the returned type.
 */
public interface Doc {

	/**
	 * A channel holding a value of the given type.
	 */
	public static TypeDoc of(VellarelType type) {
		return new TypeDoc(type);
	}

	/**
	 * A boolean state channel of the given severity.
	 */
	public static StateDoc of(Level level) {
		return new StateDoc(level);
	}

	/**
	 * An integer channel whose values stand for the given options.
	 */
	public static EnumDoc of(OptionsEnum[] options) {
		return new EnumDoc(options);
	}

	VellarelType getType();

	Unit getUnit();

	/**
	 * Creates the channel that this Doc describes, for the given component.
	 */
	Channel<?> createChannelInstance(VellarelComponent component, ChannelId channelId);
}
