package io.vellarel.edge.common.channel;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * A channel that takes values to write to its device or component.
 *
 * @param <T> the type of the value
 */
public interface WriteChannel<T> extends Channel<T> {

	/**
	 * Sets the value to be written next.
	 */
	void setNextWriteValue(T value) throws VellarelNamedException;

	/**
	 * Sets the value to be written next, converted to the channel's type.
	 */
	void setNextWriteValueFromObject(Object value) throws VellarelNamedException;

	Optional<T> getNextWriteValue();

	/**
	 * The value to be written next; the pending value is cleared.
	 */
	Optional<T> getNextWriteValueAndReset();

	/**
	 * Called with each value written to this channel.
	 */
	void onSetNextWrite(Consumer<T> callback);
}
