/*
 * Runs the calculator in a test cycle against a meter stub and a fixed clock, and checks every
 * channel it publishes for the current window. It also checks that an undefined source leaves all
 * channels empty and that a malformed address fails activation.
 */
package io.vellarel.edge.power.calculator15min;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.TestCycle;
import io.vellarel.edge.meter.api.ElectricityMeter;
import io.vellarel.edge.power.calculator15min.Power15MinCalculator.ChannelId;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class Power15MinCalculatorImplTest {

	/**
	 * Activated in its constructor as meter0 with a fixed active power, so the address
	 * meter0/ActivePower resolves; null leaves the power undefined.
	 */
	private static class Meter extends AbstractVellarelComponent implements ElectricityMeter {
		Meter(Integer activePower) {
			super(VellarelComponent.ChannelId.values(), ElectricityMeter.ChannelId.values());
			this.activate(null, "meter0", "", true);
			this._setActivePower(activePower);
		}
	}

	/**
	 * The calculator is added to the cycle before activation, with the cycle's component manager
	 * as the reference used to find the source channel.
	 */
	private static Power15MinCalculatorImpl start(TestCycle cycle, String address) throws Exception {
		var sut = new Power15MinCalculatorImpl();
		cycle.add(sut);
		new ComponentTest(sut) //
				.addReference("componentManager", cycle.getComponentManager()) //
				.activate(Map.of("id", "calc0", "sourceChannelAddress", address));
		return sut;
	}

	private static Object value(Power15MinCalculatorImpl sut, ChannelId channelId) {
		return sut.channel(channelId).value().get();
	}

	@Test
	public void publishesTheWindowOfTheMeterPower() throws Exception {
		// At 1000 s the window is [900, 1800): 100 s have elapsed and 800 s remain. The first 500
		// W sample is backfilled over the elapsed time, giving 500 × 100 = 50000 Ws.
		var clock = Clock.fixed(Instant.ofEpochSecond(1000), ZoneOffset.UTC);
		var cycle = new TestCycle(clock).add(new Meter(500));
		var sut = start(cycle, "meter0/ActivePower");
		// Two cycles, so the computed values reach value().
		cycle.run(2);
		assertEquals(500, value(sut, ChannelId.SOURCE_POWER));
		assertEquals(900L, value(sut, ChannelId.WINDOW_START));
		assertEquals(100, value(sut, ChannelId.ELAPSED_SECONDS));
		assertEquals(800, value(sut, ChannelId.REMAINING_SECONDS));
		assertEquals(50_000L, value(sut, ChannelId.ACCUMULATED_ENERGY_WS));
		assertEquals(500, value(sut, ChannelId.AVERAGE_POWER));
		assertEquals(500, value(sut, ChannelId.MIN_POWER));
		assertEquals(500, value(sut, ChannelId.MAX_POWER));
		assertEquals(500, value(sut, ChannelId.PROJECTED_FINAL_AVERAGE_POWER));
		assertEquals(null, value(sut, ChannelId.LAST_WINDOW_AVERAGE_POWER));
	}

	@Test
	public void leavesChannelsWithoutSourceValueAndRefusesAMalformedAddress() throws Exception {
		var cycle = new TestCycle().add(new Meter(null));
		var sut = start(cycle, "meter0/ActivePower");
		cycle.run(2);
		// With an undefined meter power every channel stays without a value, not zero.
		for (var channel : sut.channels()) {
			assertFalse(channel.value().isDefined(), channel.toString());
		}

		assertThrows(VellarelNamedException.class, () -> start(new TestCycle(), "meter0-ActivePower"));
	}
}
