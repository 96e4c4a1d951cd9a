/*
 * Tests core rules of channels and of the cycle, using a small Device that is both a component and
 * a controller. It checks how a next value is converted and becomes current only with a cycle. It
 * checks how write values reach a listener and are reset, and that every controller runs in every
 * cycle even when another one throws. It also checks how the debug line is built and how the
 * component manager resolves ids and channel addresses.
 */
package io.vellarel.edge.core.debuglog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.Level;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.common.types.ChannelAddress;
import io.vellarel.common.types.OptionsEnum;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.EnumWriteChannel;
import io.vellarel.edge.common.channel.IntegerWriteChannel;
import io.vellarel.edge.common.channel.StateChannel;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.test.TestCycle;
import io.vellarel.edge.controller.api.Controller;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class CoreRulesTest {

	/**
	 * When MODE has no value, asEnum gives UNDEFINED, with value -1.
	 */
	private enum Option implements OptionsEnum {
		UNDEFINED(-1, "Undefined"), ON(1, "On");

		private final int value;
		private final String name;

		private Option(int value, String name) {
			this.value = value;
			this.name = name;
		}

		@Override
		public int getValue() {
			return this.value;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public OptionsEnum getUndefined() {
			return UNDEFINED;
		}
	}

	/**
	 * The test addresses these channels as PowerValue and Alarm, as in "b0/PowerValue" and
	 * "a0/Alarm".
	 */
	private enum Channels implements io.vellarel.edge.common.channel.ChannelId {
		POWER_VALUE(Doc.of(VellarelType.INTEGER).unit(Unit.WATT).accessMode(AccessMode.READ_WRITE)), //
		MODE(Doc.of(Option.values()).accessMode(AccessMode.WRITE_ONLY)), //
		ALARM(Doc.of(Level.FAULT));

		private final Doc doc;

		private Channels(Doc doc) {
			this.doc = doc;
		}

		@Override
		public Doc doc() {
			return this.doc;
		}
	}

	/**
	 * Each run adds the device's id to the shared runs list before it may throw. This order lets
	 * the test see the calls of a failing controller too.
	 */
	private static class Device extends AbstractVellarelComponent implements Controller {
		private final List<String> runs;
		private final String failure;

		Device(String id, List<String> runs, String failure) {
			super(VellarelComponent.ChannelId.values(), Channels.values());
			this.activate(null, id, "", true);
			this.runs = runs;
			this.failure = failure;
		}

		@Override
		public void run() throws VellarelNamedException {
			this.runs.add(this.id());
			if (this.failure != null) {
				throw new VellarelNamedException(this.failure);
			}
		}

		@Override
		public String debugLog() {
			// A device without a failure has no debug text. A failing device reports "P:" followed
			// by its power value, for example "P:UNDEFINED" before any value is set.
			return this.failure == null ? null : "P:" + this.channel(Channels.POWER_VALUE).value().asString();
		}
	}

	@Test
	public void channelsConvertSwitchOnTheCycleAndReportWrites() throws Exception {
		var runs = new ArrayList<String>();
		var device = new Device("dev0", runs, null);
		IntegerWriteChannel power = device.channel(Channels.POWER_VALUE);
		// The text is parsed but stays a next value until the cycle runs. The fraction is dropped:
		// "1500.4" becomes 1500, shown as "1500 W".
		power.setNextValue("1500.4");
		assertFalse(power.value().isDefined());
		new TestCycle().add(device).run(1);
		assertEquals(1500, power.value().get());
		assertEquals("1500 W", power.value().asString());

		var written = new ArrayList<Integer>();
		power.onSetNextWrite(written::add);
		// The listener is called at once, so written already holds 7. Reading with reset then
		// returns 7 and leaves the write value empty.
		power.setNextWriteValue(7);
		assertEquals(List.of(7), written);
		assertEquals(7, power.getNextWriteValueAndReset().get());
		assertTrue(power.getNextWriteValue().isEmpty());

		EnumWriteChannel mode = device.channel(Channels.MODE);
		assertEquals(Option.UNDEFINED, mode.value().asEnum());
		mode.setNextValue(Option.ON);
		// MODE was never added to a cycle, so its process image is switched by hand.
		mode.nextProcessImage();
		assertEquals(Option.ON, mode.value().asEnum());
		assertEquals("On", mode.value().asOptionString());
		assertThrows(IllegalArgumentException.class, () -> power.setNextValue("x"));
		// Text that is not a number is refused. So is 2^40, which does not fit an integer channel.
		assertThrows(IllegalArgumentException.class, () -> power.setNextValue(1L << 40));
	}

	@Test
	public void cycleRunsEachControllerDespiteFailuresAndLogsTheDebugLines() throws Exception {
		var runs = new ArrayList<String>();
		var failing = new Device("a0", runs, "broken");
		var working = new Device("b0", runs, null);
		// b0 is added before a0, yet runs shows a0 then b0 in both cycles. a0 throwing does not
		// keep b0 or the second cycle from running.
		var cycle = new TestCycle().add(working, failing);
		((StateChannel) failing.channel(Channels.ALARM)).setNextValue(true);
		cycle.run(2);
		assertEquals(List.of("a0", "b0", "a0", "b0"), runs);

		// Only a0 gives a bracketed entry, because b0's debugLog is null. Channel values follow in
		// the given order. The unknown component x0 is shown as "?".
		assertEquals("a0[P:UNDEFINED] b0/PowerValue:UNDEFINED x0/Alarm:?",
				ControllerDebugLogImpl.line(List.of(working, failing), "b0/PowerValue", "x0/Alarm"));

		var manager = cycle.getComponentManager();
		assertEquals(failing, manager.getComponent("a0"));
		assertEquals(true, manager.getChannel(ChannelAddress.fromString("a0/Alarm")).value().get());
		assertThrows(VellarelNamedException.class, () -> manager.getComponent("x0"));
		assertThrows(VellarelNamedException.class, () -> manager.getChannel(ChannelAddress.fromString("a0/Nothing")));
		// Each address is refused: one with no slash, one with an empty part on either side, one
		// with three parts, and null.
		for (var address : new String[] { "a0", "a0/", "/Alarm", "a0/b/c", null }) {
			assertThrows(VellarelNamedException.class, () -> ChannelAddress.fromString(address));
		}
	}
}
