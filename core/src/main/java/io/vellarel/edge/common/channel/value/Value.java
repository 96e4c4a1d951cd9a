package io.vellarel.edge.common.channel.value;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.common.types.OptionsEnum;
import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.channel.EnumDoc;

import java.util.Optional;

/**
 * A channel's value at one moment; it may be undefined (null).
 *
 * @param <T> the type of the value
 */
public class Value<T> {

	public static final String UNDEFINED_VALUE_STRING = "UNDEFINED";

	private final Channel<T> parent;
	private final T value;

	public Value(Channel<T> parent, T value) {
		this.parent = parent;
		this.value = value;
	}

	public T get() {
		return this.value;
	}

	public boolean isDefined() {
		return this.value != null;
	}

	public T orElse(T alternative) {
		return this.value != null ? this.value : alternative;
	}

	public Optional<T> asOptional() {
		return Optional.ofNullable(this.value);
	}

	/**
	 * The value.
	 *
	 * @throws VellarelNamedException if it is undefined
	 */
	public T getOrError() throws VellarelNamedException {
		if (this.value == null) {
			throw new VellarelNamedException("Value of channel [" + this.parent.address() + "] is undefined");
		}
		return this.value;
	}

	/**
	 * The option that the value stands for; the undefined option where none does.
	 */
	@SuppressWarnings("unchecked")
	public <O extends OptionsEnum> O asEnum() {
		if (this.parent.channelDoc() instanceof EnumDoc doc) {
			return (O) doc.getOption((Integer) this.value);
		}
		throw new IllegalArgumentException("Channel [" + this.parent.address() + "] holds no options");
	}

	/**
	 * The value with its unit, or its option's name.
	 */
	public String asString() {
		if (this.value == null || this.parent.channelDoc() instanceof EnumDoc) {
			return this.asOptionString();
		}
		var symbol = this.parent.channelDoc().getUnit().getSymbol();
		return symbol.isEmpty() ? this.value.toString() : this.value + " " + symbol;
	}

	public String asStringWithoutUnit() {
		return this.value == null ? UNDEFINED_VALUE_STRING : this.value.toString();
	}

	/**
	 * The name of the option that the value stands for; the plain value on a channel without
	 * options.
	 */
	public String asOptionString() {
		if (this.value != null && this.parent.channelDoc() instanceof EnumDoc doc) {
			var option = doc.getOption((Integer) this.value);
			return option != null ? option.getName() : this.value.toString();
		}
		return this.asStringWithoutUnit();
	}

	@Override
	public String toString() {
		return this.asString();
	}
}
