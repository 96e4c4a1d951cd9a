package io.vellarel.edge.power.calculator15min;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Instant;

import org.junit.jupiter.api.Test;

public class Power15MinCalculationTest {

	private static Instant at(long epochSecond) {
		return Instant.ofEpochSecond(epochSecond);
	}

	@Test
	public void backfillsTheFirstSampleAndClosesTheWindowAtItsEnd() {
		var calculation = new Power15MinCalculation();
		// 500 W first seen 300 s into the window [900, 1800)
		var s = calculation.update(at(1200), 500);
		assertEquals(at(900), s.windowStart());
		assertEquals(300, s.elapsedSeconds());
		assertEquals(600, s.remainingSeconds());
		assertEquals(150_000, s.accumulatedEnergyWs());
		assertEquals(500, s.averagePower());
		assertNull(s.lastWindowAveragePower());

		// 2000 W from 1500 s: 500 W counted until then, projected at 2000 W for the rest
		s = calculation.update(at(1500), 2000);
		assertEquals(300_000, s.accumulatedEnergyWs());
		assertEquals(500, s.averagePower());
		assertEquals(500, s.minPower());
		assertEquals(2000, s.maxPower());
		assertEquals((300_000 + 2000 * 300) / 900, s.projectedFinalAveragePower());

		// boundary crossed at 1900: the old window is closed at 1800 with the last power (2000 W),
		// the new one is backfilled from 1800 with the new power and its extremes restart
		s = calculation.update(at(1900), 100);
		assertEquals((300_000 + 2000 * 300) / 900, s.lastWindowAveragePower());
		assertEquals(at(1800), s.windowStart());
		assertEquals(100, s.elapsedSeconds());
		assertEquals(10_000, s.accumulatedEnergyWs());
		assertEquals(100, s.minPower());
		assertEquals(100, s.maxPower());
	}

	@Test
	public void clockSteppingBackwardsAddsNothing() {
		var calculation = new Power15MinCalculation();
		calculation.update(at(1200), 1000);

		// back within the window: no energy, elapsed follows the clock
		var s = calculation.update(at(1000), 3000);
		assertEquals(300_000, s.accumulatedEnergyWs());
		assertEquals(100, s.elapsedSeconds());
		assertEquals(3000, s.maxPower());

		// back before the window start: elapsed is 0, the average is the current power
		s = calculation.update(at(800), 200);
		assertEquals(at(900), s.windowStart());
		assertEquals(0, s.elapsedSeconds());
		assertEquals(900, s.remainingSeconds());
		assertEquals(200, s.averagePower());
		assertEquals(300_000, s.accumulatedEnergyWs());

		// forward again: counted from the last sample kept (1200 s) at the last power
		s = calculation.update(at(1210), 200);
		assertEquals(300_000 + 200 * 10, s.accumulatedEnergyWs());
	}
}
