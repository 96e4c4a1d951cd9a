/*
 * Holds a channel's value in two stages. setNextValue stores a converted value, which becomes
 * visible through value() only when nextProcessImage copies it over and runs the update callbacks.
 * Write values go to a separate pending slot, which AbstractModbusElement reads with
 * getNextWriteValue and clears with getNextWriteValueAndReset. Setting a write value converts it
 * to the Doc's type, then notifies the channel's own listeners before those of the Doc.
 */
package io.vellarel.edge.common.channel;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.common.types.ChannelAddress;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.value.Value;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.type.TypeUtils;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The state every channel keeps: current and next value, the pending write value and the
 * callbacks. The write side is offered through {@link WriteChannel} by the write channels.
 *
 * @param <T> the type of the value
 */
public abstract class AbstractReadChannel<T> implements Channel<T> {

	private final VellarelComponent component;
	private final ChannelId channelId;
	private final AbstractDoc<?> doc;
	private final List<Consumer<Value<T>>> onUpdateCallbacks = new CopyOnWriteArrayList<>();
	private final List<Consumer<T>> onSetNextWriteCallbacks = new CopyOnWriteArrayList<>();
	private volatile Value<T> activeValue;
	private volatile Value<T> nextValue;
	private volatile Optional<T> nextWriteValue = Optional.empty();

	protected AbstractReadChannel(VellarelComponent component, ChannelId channelId, AbstractDoc<?> doc) {
		this.component = component;
		this.channelId = channelId;
		this.doc = doc;
		// Both stages start as a Value wrapping null, so value() never returns null itself, even
		// before the first process image.
		this.activeValue = new Value<>(this, null);
		this.nextValue = this.activeValue;
		// The Doc's init callbacks run inside this constructor, before any subclass constructor
		// body has run.
		for (var callback : doc.getOnInitCallbacks()) {
			callback.accept(this);
		}
	}

	@Override
	public ChannelId channelId() {
		return this.channelId;
	}

	@Override
	public ChannelAddress address() {
		return new ChannelAddress(this.component.id(), this.channelId.id());
	}

	@Override
	public Doc channelDoc() {
		return this.doc;
	}

	@Override
	public VellarelType getType() {
		return this.doc.getType();
	}

	@Override
	public void setNextValue(Object value) {
		// Conversion to the Doc's type happens before the assignment, so a value that fails to
		// convert leaves nextValue unchanged.
		this.nextValue = new Value<>(this, TypeUtils.<T>getAsType(this.getType(), value));
	}

	@Override
	public Value<T> getNextValue() {
		return this.nextValue;
	}

	@Override
	public void nextProcessImage() {
		// If a value is set several times between process images, only the last one becomes
		// active.
		this.activeValue = this.nextValue;
		for (var callback : this.onUpdateCallbacks) {
			callback.accept(this.activeValue);
		}
	}

	@Override
	public Value<T> value() {
		return this.activeValue;
	}

	@Override
	public void onUpdate(Consumer<Value<T>> callback) {
		this.onUpdateCallbacks.add(callback);
	}

	public void setNextWriteValue(T value) throws VellarelNamedException {
		this.setNextWriteValueFromObject(value);
	}

	public void setNextWriteValueFromObject(Object value) throws VellarelNamedException {
		T typed = TypeUtils.getAsType(this.getType(), value);
		// A value that converts to null empties the pending slot, the same as a reset.
		this.nextWriteValue = Optional.ofNullable(typed);
		// Callbacks run after the value is stored, so an exception thrown by a Doc callback
		// reaches the caller with the pending value still set.
		for (var callback : this.onSetNextWriteCallbacks) {
			callback.accept(typed);
		}
		for (var callback : this.doc.getOnChannelSetNextWriteCallbacks()) {
			callback.accept(this.component, typed);
		}
	}

	public Optional<T> getNextWriteValue() {
		return this.nextWriteValue;
	}

	/**
	 * Returns the pending value and empties the slot. AbstractModbusElement.clearOutput calls it
	 * after a write, and getOutputWords calls it when the value does not fit the register.
	 */
	public synchronized Optional<T> getNextWriteValueAndReset() {
		var result = this.nextWriteValue;
		this.nextWriteValue = Optional.empty();
		return result;
	}

	public void onSetNextWrite(Consumer<T> callback) {
		this.onSetNextWriteCallbacks.add(callback);
	}

	@Override
	public String toString() {
		return this.channelId.id() + "=" + this.activeValue.asString();
	}
}
