/*
 * Converts four digital input channels into one output percentage on each controller cycle.
 * applyConfig checks the configuration and stores a ParsedConfig snapshot, flagging bad addresses,
 * out-of-range numbers or duplicate bit values as an error. run() reads that snapshot, combines
 * the inputs into a 4-bit number with input 1 as the most significant bit, and looks for the level
 * with exactly that number. Every outcome, including configuration errors and unreadable inputs,
 * passes through applyResult, which writes all seven result channels.
 */
package io.vellarel.edge.controller.io.digitalinputpercentmapper;

import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.common.types.ChannelAddress;
import io.vellarel.edge.common.channel.BooleanReadChannel;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.ComponentManager;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;

import java.util.HashSet;

import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.metatype.annotations.Designate;

@Designate(ocd = Config.class, factory = true)
@Component(//
		name = "Controller.IO.DigitalInputPercentMapper", //
		immediate = true, //
		configurationPolicy = ConfigurationPolicy.REQUIRE //
)
public class ControllerIoDigitalInputPercentMapperImpl extends AbstractVellarelComponent
		implements ControllerIoDigitalInputPercentMapper, Controller, VellarelComponent {

	@Reference
	private ConfigurationAdmin cm;

	/**
	 * Used in readDigitalInput to resolve the configured input addresses into channels.
	 */
	@Reference
	private ComponentManager componentManager;

	/**
	 * level is the 1-based number reported in MATCHED_LEVEL.
	 */
	private record LevelMapping(int bitValue, int outputPercent, int level) {
	}

	/**
	 * safeFallbackOutputPercent is the value run() actually writes when no level applies.
	 */
	private record ParsedConfig(//
			ChannelAddress di1, //
			ChannelAddress di2, //
			ChannelAddress di3, //
			ChannelAddress di4, //
			LevelMapping level1, //
			LevelMapping level2, //
			LevelMapping level3, //
			LevelMapping level4, //
			int fallbackOutputPercent, //
			int safeFallbackOutputPercent, //
			boolean configError //
	) {
	}

	// Until a configuration is applied, run() reports a config error
	private ParsedConfig parsedConfig = new ParsedConfig(//
			null, null, null, null, //
			new LevelMapping(14, 100, 1), //
			new LevelMapping(13, 60, 2), //
			new LevelMapping(11, 30, 3), //
			new LevelMapping(7, 0, 4), //
			100, //
			100, //
			true //
	);

	/**
	 * Registers the generic component and controller channels together with this mapper's own
	 * channels.
	 */
	public ControllerIoDigitalInputPercentMapperImpl() {
		super(//
				VellarelComponent.ChannelId.values(), //
				Controller.ChannelId.values(), //
				ControllerIoDigitalInputPercentMapper.ChannelId.values() //
		);
	}

	@Activate
	private void activate(ComponentContext context, Config config) {
		super.activate(context, config.id(), config.alias(), config.enabled());
		this.applyConfig(config);
	}

	/**
	 * The configuration is reapplied before the base class update, while activate applies it after
	 * the base activation.
	 */
	@Modified
	private void modified(ComponentContext context, Config config) {
		this.applyConfig(config);
		super.modified(context, config.id(), config.alias(), config.enabled());
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * Checks everything and records any failure in configError rather than stopping early, so a
	 * ParsedConfig is always stored even for a broken configuration.
	 */
	private synchronized void applyConfig(Config config) {
		boolean configError = false;

		var di1 = this.parseChannelAddress(config.digitalInputChannel1());
		var di2 = this.parseChannelAddress(config.digitalInputChannel2());
		var di3 = this.parseChannelAddress(config.digitalInputChannel3());
		var di4 = this.parseChannelAddress(config.digitalInputChannel4());

		if (di1 == null || di2 == null || di3 == null || di4 == null) {
			configError = true;
		}

		var level1 = new LevelMapping(config.level1InputBitValue(), config.level1OutputPercent(), 1);
		var level2 = new LevelMapping(config.level2InputBitValue(), config.level2OutputPercent(), 2);
		var level3 = new LevelMapping(config.level3InputBitValue(), config.level3OutputPercent(), 3);
		var level4 = new LevelMapping(config.level4InputBitValue(), config.level4OutputPercent(), 4);

		for (var level : new LevelMapping[] { level1, level2, level3, level4 }) {
			if (!isBitValue(level.bitValue()) || !isPercent(level.outputPercent())) {
				configError = true;
			}
		}

		if (!isPercent(config.fallbackOutputPercent())) {
			configError = true;
		}

		// HashSet.add returns false for a value already present, so levels 8, 4, 4, 1 stop at the
		// second 4 and flag an error.
		var uniqueBitValues = new HashSet<Integer>();
		for (var level : new LevelMapping[] { level1, level2, level3, level4 }) {
			if (!uniqueBitValues.add(level.bitValue())) {
				configError = true;
				break;
			}
		}

		// With a fallback of 150 this becomes 100; configError is already true in that case, so
		// run() outputs 100.
		int safeFallbackOutputPercent = isPercent(config.fallbackOutputPercent()) //
				? config.fallbackOutputPercent() //
				: 100;

		this.parsedConfig = new ParsedConfig(//
				di1, di2, di3, di4, //
				level1, level2, level3, level4, //
				config.fallbackOutputPercent(), //
				safeFallbackOutputPercent, //
				configError //
		);
	}

	/**
	 * Returns null for blank text or text that ChannelAddress.fromString rejects, which
	 * applyConfig treats as a configuration error.
	 */
	private ChannelAddress parseChannelAddress(String value) {
		if (value == null || value.isBlank()) {
			return null;
		}
		try {
			return ChannelAddress.fromString(value);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void run() throws VellarelError.VellarelNamedException {
		// The field is read once so the whole cycle works from one snapshot, even if applyConfig
		// replaces it meanwhile.
		var config = this.parsedConfig;

		if (config.configError()) {
			this.applyResult(-1, config.safeFallbackOutputPercent(), 0, false, false, false, true);
			return;
		}

		var di1 = this.readDigitalInput(config.di1());
		var di2 = this.readDigitalInput(config.di2());
		var di3 = this.readDigitalInput(config.di3());
		var di4 = this.readDigitalInput(config.di4());

		// If any input is unreadable, nothing is matched and the fallback is written with
		// INPUT_UNDEFINED set.
		if (di1 == null || di2 == null || di3 == null || di4 == null) {
			this.applyResult(-1, config.safeFallbackOutputPercent(), 0, false, false, true, false);
			return;
		}

		// Example: inputs 1 and 3 on give 8 | 2 = 10. With the default levels 8, 4, 2 and 1
		// nothing matches, so the fallback of 100% is used and NO_MATCH is set.
		int inputBitValue = 0;
		inputBitValue |= di1 ? 8 : 0;
		inputBitValue |= di2 ? 4 : 0;
		inputBitValue |= di3 ? 2 : 0;
		inputBitValue |= di4 ? 1 : 0;

		var matchedLevel = this.findMatchingLevel(config, inputBitValue);
		if (matchedLevel != null) {
			this.applyResult(inputBitValue, matchedLevel.outputPercent(), matchedLevel.level(), true, false, false,
					false);
		} else {
			this.applyResult(inputBitValue, config.safeFallbackOutputPercent(), 0, false, true, false, false);
		}
	}

	/**
	 * Since applyConfig rejects duplicate bit values, at most one level can match; the checks run
	 * in level order 1 to 4.
	 */
	private LevelMapping findMatchingLevel(ParsedConfig config, int inputBitValue) {
		for (var level : new LevelMapping[] { config.level1(), config.level2(), config.level3(), config.level4() }) {
			if (level.bitValue() == inputBitValue) {
				return level;
			}
		}
		return null;
	}

	/**
	 * Returns null when the address is missing, the channel is not a BooleanReadChannel, its value
	 * is undefined, or the lookup throws.
	 */
	private Boolean readDigitalInput(ChannelAddress channelAddress) {
		if (channelAddress == null) {
			return null;
		}
		try {
			var channel = this.componentManager.getChannel(channelAddress);
			if (channel instanceof BooleanReadChannel) {
				return ((BooleanReadChannel) channel).value().asOptional().orElse(null);
			}
		} catch (Exception e) {
			// Channel not found or not readable
		}
		return null;
	}

	/**
	 * Sets every result channel on each call, so flags from an earlier cycle are cleared whenever
	 * the outcome changes.
	 */
	private void applyResult(int inputBitValue, int outputPercent, int matchedLevel, boolean isMatched,
			boolean noMatch, boolean inputUndefined, boolean configError) {
		this._setInputBitValue(inputBitValue);
		this._setOutputPercent(outputPercent);
		this._setMatchedLevel(matchedLevel);
		this.channel(ControllerIoDigitalInputPercentMapper.ChannelId.IS_MATCHED).setNextValue(isMatched);
		this._setNoMatch(noMatch);
		this._setInputUndefined(inputUndefined);
		this._setConfigError(configError);
	}

	/**
	 * Shows the current values of the input and output channels, for example "in=8 out=100%".
	 */
	public String debugLog() {
		return "in=" + this.getInputBitValueChannel().value().asOptionString() + " out="
				+ this.getOutputPercentChannel().value().asOptionString() + "%";
	}

	/**
	 * Four bits can express only 0..15.
	 */
	private static boolean isBitValue(int value) {
		return value >= 0 && value <= 15;
	}

	private static boolean isPercent(int value) {
		return value >= 0 && value <= 100;
	}
}
