package io.vellarel.edge.bridge.modbus.api.element;

import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.bridge.modbus.api.ElementToChannelConverter;
import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.channel.WriteChannel;
import io.vellarel.edge.common.type.TypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A register element with a value of type T, decoded from its registers and encoded into them,
 * and mapped to channels through converters: a read gives each mapped channel its next value, a
 * write takes the pending write value of a mapped write channel.
 *
 * @param <SELF> the concrete element, returned by {@link #wordOrder(WordOrder)}
 * @param <T>    the type of the value
 */
public abstract class AbstractModbusElement<SELF extends AbstractModbusElement<SELF, T>, T> extends ModbusElement {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractModbusElement.class);

	/**
	 * A channel that the element's value goes to, through a converter.
	 */
	public record ChannelMapping(Channel<?> channel, ElementToChannelConverter converter) {
	}

	private final List<ChannelMapping> mappings = new ArrayList<>();
	private WordOrder wordOrder = WordOrder.MSWLSW;
	private volatile T value;

	protected AbstractModbusElement(int startAddress, int length) {
		super(startAddress, length);
	}

	protected abstract SELF self();

	/**
	 * Decodes the registers, most significant word first.
	 */
	protected abstract T fromWords(int[] words);

	/**
	 * Encodes the value into the registers, most significant word first.
	 *
	 * @throws IllegalArgumentException if the value does not fit
	 */
	protected abstract int[] toWords(Object value);

	/**
	 * Sets the order of the registers of a value of more than one register (default
	 * {@link WordOrder#MSWLSW}).
	 */
	public SELF wordOrder(WordOrder wordOrder) {
		this.wordOrder = wordOrder;
		return this.self();
	}

	public void addMapping(Channel<?> channel, ElementToChannelConverter converter) {
		this.mappings.add(new ChannelMapping(channel, converter));
	}

	public List<ChannelMapping> getMappings() {
		return this.mappings;
	}

	/**
	 * The value of the last read; null before it or after a failed one.
	 */
	public T getValue() {
		return this.value;
	}

	/**
	 * Takes the registers read, or null after a failed read, and sets the mapped channels' next
	 * values through their converters.
	 */
	public void setInputWords(int[] words) {
		this.value = words == null ? null : this.fromWords(this.ordered(words));
		for (var mapping : this.mappings) {
			try {
				mapping.channel().setNextValue(mapping.converter().elementToChannel(this.value));
			} catch (IllegalArgumentException e) {
				LOG.warn("Value [" + this.value + "] of register " + this.getStartAddress() + " does not fit channel ["
						+ mapping.channel().address() + "]: " + e.getMessage());
				mapping.channel().setNextValue(null);
			}
		}
	}

	/**
	 * The registers to write: the pending write value of the first mapped write channel that has
	 * one, through its converter; null if there is none.
	 */
	public int[] getOutputWords() {
		for (var mapping : this.mappings) {
			if (mapping.channel() instanceof WriteChannel<?> channel && channel.getNextWriteValue().isPresent()) {
				var value = mapping.converter().channelToElement(channel.getNextWriteValue().get());
				if (value == null) {
					return null;
				}
				try {
					return this.ordered(this.toWords(value));
				} catch (IllegalArgumentException e) {
					LOG.warn("Value [" + value + "] of channel [" + channel.address() + "] cannot be written to register "
							+ this.getStartAddress() + ": " + e.getMessage());
					channel.getNextWriteValueAndReset();
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Clears the pending write values of the mapped write channels once they are written.
	 */
	public void clearOutput() {
		for (var mapping : this.mappings) {
			if (mapping.channel() instanceof WriteChannel<?> channel) {
				channel.getNextWriteValueAndReset();
			}
		}
	}

	private int[] ordered(int[] words) {
		if (this.wordOrder == WordOrder.MSWLSW || words.length < 2) {
			return words;
		}
		var result = new int[words.length];
		for (var i = 0; i < words.length; i++) {
			result[i] = words[words.length - 1 - i];
		}
		return result;
	}

	/**
	 * The value as a whole number, rounded.
	 *
	 * @throws IllegalArgumentException if it is none or outside the range
	 */
	protected static long toLong(Object value, long min, long max) {
		long result = TypeUtils.<Long>getAsType(VellarelType.LONG, value);
		if (result < min || result > max) {
			throw new IllegalArgumentException("out of range " + min + ".." + max);
		}
		return result;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(" + this.getStartAddress() + ")="
				+ (this.value == null ? "null" : this.value) + " " + Arrays.toString(this.mappings.toArray());
	}
}
