/*
 * Tests the controller that maps the boolean inputs of component io0 to an output percent. The
 * inputs form a bit value, which is matched against configured levels, and a matched level gives
 * its percent. Otherwise NO_MATCH, CONFIG_ERROR or INPUT_UNDEFINED is set, and the fallback or 100
 * is output. Values become current over two cycles.
 */
package io.vellarel.edge.controller.io.digitalinputpercentmapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.TestCycle;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class ControllerIoDigitalInputPercentMapperImplTest {

	/**
	 * With the default configuration, INPUT1 counts 1, INPUT2 4 and INPUT4 8 in the bit value, as
	 * the tests' results show.
	 */
	private enum Inputs implements io.vellarel.edge.common.channel.ChannelId {
		INPUT1, INPUT2, INPUT3, INPUT4;

		@Override
		public Doc doc() {
			return Doc.of(VellarelType.BOOLEAN);
		}
	}

	private static class InputDevice extends AbstractVellarelComponent {
		/**
		 * Given fewer than four values, the remaining inputs keep no value. The last case uses
		 * this to leave INPUT4 undefined.
		 */
		InputDevice(Boolean... values) {
			super(VellarelComponent.ChannelId.values(), Inputs.values());
			this.activate(null, "io0", "", true);
			for (var i = 0; i < values.length; i++) {
				this.channel(Inputs.values()[i]).setNextValue(values[i]);
			}
		}
	}

	/**
	 * The given entries are added to id ctrl0 and may override it. The parts are added to the
	 * cycle before the controller.
	 */
	private static ControllerIoDigitalInputPercentMapperImpl run(Map<String, Object> config, Object... parts)
			throws Exception {
		var sut = new ControllerIoDigitalInputPercentMapperImpl();
		var cycle = new TestCycle().add(parts).add(sut);
		var properties = new HashMap<String, Object>(Map.of("id", "ctrl0"));
		properties.putAll(config);
		new ComponentTest(sut) //
				.addReference("componentManager", cycle.getComponentManager()) //
				.activate(properties);
		// the inputs' values become current in the first cycle, the results in the second
		cycle.run(2);
		return sut;
	}

	private static Object value(ControllerIoDigitalInputPercentMapperImpl sut,
			ControllerIoDigitalInputPercentMapper.ChannelId channelId) {
		return sut.channel(channelId).value().get();
	}

	@Test
	public void mapsInputsToTheLevelsPercent() throws Exception {
		// Only INPUT2 is on, which gives bit value 4. With the default configuration, 4 matches
		// level 2 and outputs 60 %.
		var sut = run(Map.of(), new InputDevice(false, true, false, false));
		assertEquals(4, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.INPUT_BIT_VALUE));
		assertEquals(2, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.MATCHED_LEVEL));
		assertEquals(60, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.OUTPUT_PERCENT));
		assertEquals(true, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.IS_MATCHED));
		assertEquals("in=4 out=60%", sut.debugLog());
	}

	@Test
	public void flagsEachErrorPathAndFallsBack() throws Exception {
		// no level matches 9
		var sut = run(Map.of("fallbackOutputPercent", 70), new InputDevice(true, false, false, true));
		assertEquals(9, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.INPUT_BIT_VALUE));
		assertEquals(70, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.OUTPUT_PERCENT));
		assertEquals(true, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.NO_MATCH));

		// two levels with one bit value: inputs are not read
		sut = run(Map.of("level2InputBitValue", 8), new InputDevice(true, false, false, false));
		assertEquals(-1, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.INPUT_BIT_VALUE));
		assertEquals(100, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.OUTPUT_PERCENT));
		assertEquals(true, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.CONFIG_ERROR));

		// an invalid fallback is itself replaced by 100
		sut = run(Map.of("fallbackOutputPercent", 120), new InputDevice(true, false, false, false));
		assertEquals(100, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.OUTPUT_PERCENT));
		assertEquals(true, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.CONFIG_ERROR));

		// a missing component, an input without value
		sut = run(Map.of());
		assertEquals(-1, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.INPUT_BIT_VALUE));
		assertEquals(100, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.OUTPUT_PERCENT));
		assertEquals(true, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.INPUT_UNDEFINED));
		// Only three values are given, so INPUT4 has no value and INPUT_UNDEFINED is set.
		sut = run(Map.of(), new InputDevice(true, false, false));
		assertEquals(true, value(sut, ControllerIoDigitalInputPercentMapper.ChannelId.INPUT_UNDEFINED));
	}
}
