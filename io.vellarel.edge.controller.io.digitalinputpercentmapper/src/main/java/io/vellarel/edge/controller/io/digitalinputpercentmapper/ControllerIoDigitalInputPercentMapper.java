/*
 * Declares the mapper controller's status channels and the accessors for them. The implementation
 * writes every channel on each cycle: the combined 4-bit input value, the chosen output percent,
 * the matched level number, whether a level matched, and three state flags that explain why no
 * level was used. Callers read the output percent through getOutputPercent; the
 * underscore-prefixed setters are for the implementation only.
 */
package io.vellarel.edge.controller.io.digitalinputpercentmapper;

import io.vellarel.common.channel.Level;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.IntegerReadChannel;
import io.vellarel.edge.common.channel.StateChannel;
import io.vellarel.edge.common.channel.value.Value;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;

public interface ControllerIoDigitalInputPercentMapper extends Controller, VellarelComponent {

	/**
	 * Channel identifiers registered by the implementation's constructor, together with the
	 * generic component and controller channel sets.
	 */
	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		/**
		 * The value -1 is written when the configuration is in error or any input cannot be read,
		 * so 0 always means all four inputs are off.
		 */
		INPUT_BIT_VALUE(Doc.of(VellarelType.INTEGER) //
				.text("Calculated 4-bit input value [0..15], or -1 if input is undefined")), //
		OUTPUT_PERCENT(Doc.of(VellarelType.INTEGER) //
				.text("Mapped output percent [0..100]")), //
		/**
		 * Holds 0 whenever IS_MATCHED is false.
		 */
		MATCHED_LEVEL(Doc.of(VellarelType.INTEGER) //
				.text("Matched level [1..4] or 0 if no match")), //
		/**
		 * This channel has no accessor here; the implementation sets it through channel()
		 * directly.
		 */
		IS_MATCHED(Doc.of(VellarelType.BOOLEAN) //
				.text("True if one configured level matched")), //
		/**
		 * NO_MATCH and INPUT_UNDEFINED are informational states, while CONFIG_ERROR is a fault. At
		 * most one of the three is set in a cycle.
		 */
		NO_MATCH(Doc.of(Level.INFO) //
				.text("All inputs valid but no configured level matched")), //
		INPUT_UNDEFINED(Doc.of(Level.INFO) //
				.text("At least one digital input is undefined or unreadable")), //
		CONFIG_ERROR(Doc.of(Level.FAULT) //
				.text("Configuration is invalid")), //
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

	public default IntegerReadChannel getInputBitValueChannel() {
		return this.channel(ChannelId.INPUT_BIT_VALUE);
	}

	public default void _setInputBitValue(int value) {
		this.getInputBitValueChannel().setNextValue(value);
	}

	public default IntegerReadChannel getOutputPercentChannel() {
		return this.channel(ChannelId.OUTPUT_PERCENT);
	}

	/**
	 * The returned Value can be undefined, for example before the first cycle has run.
	 */
	public default Value<Integer> getOutputPercent() {
		return this.getOutputPercentChannel().value();
	}

	public default void _setOutputPercent(int value) {
		this.getOutputPercentChannel().setNextValue(value);
	}

	public default IntegerReadChannel getMatchedLevelChannel() {
		return this.channel(ChannelId.MATCHED_LEVEL);
	}

	public default void _setMatchedLevel(int value) {
		this.getMatchedLevelChannel().setNextValue(value);
	}

	public default StateChannel getNoMatchChannel() {
		return this.channel(ChannelId.NO_MATCH);
	}

	public default void _setNoMatch(boolean value) {
		this.getNoMatchChannel().setNextValue(value);
	}

	public default StateChannel getInputUndefinedChannel() {
		return this.channel(ChannelId.INPUT_UNDEFINED);
	}

	public default void _setInputUndefined(boolean value) {
		this.getInputUndefinedChannel().setNextValue(value);
	}

	public default StateChannel getConfigErrorChannel() {
		return this.channel(ChannelId.CONFIG_ERROR);
	}

	public default void _setConfigError(boolean value) {
		this.getConfigErrorChannel().setNextValue(value);
	}
}
