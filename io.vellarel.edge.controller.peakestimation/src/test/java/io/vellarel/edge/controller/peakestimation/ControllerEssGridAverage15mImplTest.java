/*
 * Drives the quarter-hour grid average controller with a hand-set clock, a meter whose power the
 * test sets, and a dummy ESS behind a PowerImpl. start activates everything at a given time with a
 * 10000 W target. at moves the clock, sets the meter and runs one cycle, then returns the ESS's
 * set point. The tests check the correction formula with its 100 W rounding, the seeding of a
 * window entered mid-way, the hold at each window start, a clock going backwards, and clamping to
 * both the configured and the ESS charge limits.
 */
package io.vellarel.edge.controller.peakestimation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.DummyManagedSymmetricEss;
import io.vellarel.edge.common.test.TestCycle;
import io.vellarel.edge.controller.peakestimation.ControllerEssGridAverage15m.ChannelId;
import io.vellarel.edge.ess.power.PowerImpl;
import io.vellarel.edge.meter.api.ElectricityMeter;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class ControllerEssGridAverage15mImplTest {

	/**
	 * This is a bare electricity meter activated as meter0, which matches the meter_id given to
	 * the controller.
	 */
	private static class Meter extends AbstractVellarelComponent implements ElectricityMeter {
		Meter() {
			super(VellarelComponent.ChannelId.values(), ElectricityMeter.ChannelId.values());
			this.activate(null, "meter0", "", true);
		}
	}

	/**
	 * The test moves this clock by hand in UTC, so window boundaries fall exactly on the quarter
	 * hours of the given times.
	 */
	private static class TestClock extends Clock {
		private Instant instant;

		@Override
		public ZoneId getZone() {
			return ZoneOffset.UTC;
		}

		@Override
		public Clock withZone(ZoneId zone) {
			// The zone is ignored, so the controller always sees the instant the test set.
			return this;
		}

		@Override
		public Instant instant() {
			// This returns null until start or at sets an instant.
			return this.instant;
		}
	}

	private final TestClock clock = new TestClock();
	private final Meter meter = new Meter();
	private final PowerImpl power = new PowerImpl();
	/**
	 * The clamp tests show -20000 W and 20000 W as the allowed charge and discharge powers that
	 * bound the set point.
	 */
	private final DummyManagedSymmetricEss ess = new DummyManagedSymmetricEss("ess0", this.power, 100, -20000,
			20000, 30000);
	private final ControllerEssGridAverage15mImpl sut = new ControllerEssGridAverage15mImpl();
	private TestCycle cycle;

	/**
	 * Target 10000 W, activated at the given time.
	 */
	private void start(String time, int maxChargePower) throws Exception {
		this.clock.instant = Instant.parse("2025-01-01T" + time + "Z");
		// PowerImpl is activated with this ESS as its addEss reference before the cycle and the
		// controller are built.
		new ComponentTest(this.power).addReference("addEss", this.ess).activate(Map.of());
		this.cycle = new TestCycle(this.clock).add(this.meter, this.ess, this.power, this.sut);
		new ComponentTest(this.sut) //
				.addReference("componentManager", this.cycle.getComponentManager()) //
				.activate(Map.of("id", "ctrl0", "meter_id", "meter0", "ess_id", "ess0", //
						"targetActivePower", 10000, "maxChargePower", maxChargePower));
	}

	/**
	 * One cycle at the time with the meter's power; the set point the ESS got.
	 */
	private int at(String time, int meterPower) {
		this.clock.instant = Instant.parse("2025-01-01T" + time + "Z");
		// The meter value is set before the cycle, so the controller reads it in that same cycle.
		this.meter._setActivePower(meterPower);
		this.cycle.run(1);
		return this.ess.activePower;
	}

	private Object value(ChannelId channelId) {
		// getNextValue returns what the controller set during the cycle just run, without waiting
		// for another cycle.
		return this.sut.channel(channelId).getNextValue().get();
	}

	@Test
	public void requestsTheCorrectionFromTheEss() throws Exception {
		// The start lies 10 s into the window that began at 10:30:00.
		this.start("10:30:10", 5000);
		// seeded with 10 s at target; (100000 - 7500 * 10) / 20 = 1250, rounded to 100 W
		assertEquals(1300, this.at("10:30:10", 12000));
		// 10 s × 10000 W = 100000 Ws. A cycle at the activation instant adds nothing because no
		// time has elapsed.
		assertEquals(100000L, this.value(ChannelId.ACCUMULATED_ENERGY_WS));
		// 10 s at 20000 W: (300000 - 150000) / 20
		assertEquals(7500, this.at("10:30:20", 20000));
	}

	@Test
	public void holdsAtEachWindowStartAndIgnoresTheClockGoingBack() throws Exception {
		// The start lies 890 s into the 10:30 window, seeded with 890 × 10000 = 8900000 Ws.
		this.start("10:44:50", 5000);
		// 10 s left: (8900000 - 6675000) / 10, clamped to the allowed discharge power
		assertEquals(20000, this.at("10:44:50", 10000));
		// The raw value keeps 222500 W, so the clamp shows up only in the applied set point.
		assertEquals(222500, this.value(ChannelId.REQUIRED_POWER_RAW));

		// the boundary starts the next window, which holds for 5 s
		assertEquals(0, this.at("10:45:00", 10000));
		assertEquals(Instant.parse("2025-01-01T10:45:00Z").getEpochSecond(), this.value(ChannelId.WINDOW_START));
		assertEquals(0L, this.value(ChannelId.ACCUMULATED_ENERGY_WS));
		assertEquals(0, this.at("10:45:04", 10000));
		// At 4 s the request is already computed but not yet applied.
		assertEquals(500, this.value(ChannelId.REQUIRED_POWER));
		// Once the 5 s hold ends, the computed value is sent, rounded to 100 W.
		assertEquals(600, this.at("10:45:05", 10000));

		// back before the window start: no energy, elapsed 0, hold
		assertEquals(0, this.at("10:44:55", 10000));
		// The sum keeps the 5 s × 10000 W = 50000 Ws from the last interval.
		assertEquals(50000L, this.value(ChannelId.ACCUMULATED_ENERGY_WS));
	}

	@Test
	public void clampsChargeToTheConfiguredMaxChargePower() throws Exception {
		this.start("10:30:30", 5000);
		// This first cycle at the activation time sets the baseline for the next one.
		this.at("10:30:30", 0);
		// 120 s at 0 W: (300000 - 7500 * 150) / 20 = -41250, beyond the configured -5000
		assertEquals(-5000, this.at("10:32:30", 0));
		// The raw request keeps the full value before clamping.
		assertEquals(-41250, this.value(ChannelId.REQUIRED_POWER_RAW));
	}

	@Test
	public void clampsChargeToTheEssLimitWithinTheConfiguredOne() throws Exception {
		// The configured limit of 50000 allows more charge than the ESS does, so the ESS's -20000
		// W decides.
		this.start("10:30:30", 50000);
		this.at("10:30:30", 0);
		// -41250 is within the configured -50000 but beyond the allowed -20000
		assertEquals(-20000, this.at("10:32:30", 0));
	}
}
