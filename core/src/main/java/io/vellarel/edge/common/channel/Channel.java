package io.vellarel.edge.common.channel;

import io.vellarel.common.types.ChannelAddress;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.value.Value;

import java.util.function.Consumer;

/**
 * A value of a component. A new value is set as the next value; the cycle makes it the current
 * value at the start of the next process image.
 *
 * @param <T> the type of the value
 */
public interface Channel<T> {

	ChannelId channelId();

	ChannelAddress address();

	Doc channelDoc();

	VellarelType getType();

	/**
	 * Sets the next value, converted to the channel's type; an {@code OptionsEnum} stands for its
	 * integer value.
	 */
	void setNextValue(Object value);

	Value<T> getNextValue();

	/**
	 * Makes the next value the current one.
	 */
	void nextProcessImage();

	/**
	 * The current value, as of the last process image.
	 */
	Value<T> value();

	/**
	 * Called with the new current value at each process image.
	 */
	void onUpdate(Consumer<Value<T>> callback);
}
