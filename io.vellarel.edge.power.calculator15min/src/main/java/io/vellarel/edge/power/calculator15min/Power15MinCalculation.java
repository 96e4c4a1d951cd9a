/*
 * Integrates sampled active power into 15-minute windows aligned to multiples of 900 epoch
 * seconds. Each update opens or rolls over the window, adds energy since the previous sample at
 * that sample's power, tracks min and max, and returns a Snapshot of the window so far.
 */
package io.vellarel.edge.power.calculator15min;

import java.time.Duration;
import java.time.Instant;

final class Power15MinCalculation {

	static final int WINDOW_SECONDS = 15 * 60;

	private Instant windowStart;
	private Instant lastSample;
	private int lastPower;
	private long accumulatedEnergyWs;
	private int minPower;
	private int maxPower;
	private Integer lastWindowAveragePower;

	public Snapshot update(Instant now, int power) {
		if (this.windowStart == null) {
			this.resetWindow(now, power);
		}

		this.advanceWindowIfNeeded(now, power);
		this.accumulate(now, power);
		this.updateExtremes(power);

		return this.toSnapshot(now, power);
	}

	/**
	 * Back-fills the part of the window before this sample as if power had been constant: a first
	 * sample 300 s after the aligned start at 1000 W begins with 300000 Ws.
	 */
	private void resetWindow(Instant now, int power) {
		this.windowStart = alignToWindowStart(now);
		this.lastSample = now;
		this.lastPower = power;

		final var elapsedSeconds = elapsedSeconds(this.windowStart, now);
		this.accumulatedEnergyWs = (long) power * elapsedSeconds;
		this.minPower = power;
		this.maxPower = power;
	}

	/**
	 * On reaching the window end, the old window is closed at exactly windowEnd using the last
	 * power, and its average is taken over the full 900 s. A new window is then opened around now,
	 * skipping any windows in between.
	 */
	private void advanceWindowIfNeeded(Instant now, int power) {
		final var windowEnd = this.windowStart.plusSeconds(WINDOW_SECONDS);
		if (now.isBefore(windowEnd)) {
			return;
		}

		this.accumulateUntil(windowEnd);
		this.lastWindowAveragePower = (int) (this.accumulatedEnergyWs / WINDOW_SECONDS);
		this.resetWindow(now, power);
	}

	private void accumulate(Instant now, int power) {
		this.accumulateUntil(now);
		this.lastPower = power;
	}

	/**
	 * Samples at or before the last one add nothing and leave lastSample unchanged. Sub-Ws
	 * remainders are truncated, e.g. 333 W over 1500 ms adds 499 Ws, not 499.5.
	 */
	private void accumulateUntil(Instant until) {
		final var dtMillis = Duration.between(this.lastSample, until).toMillis();
		if (dtMillis <= 0) {
			return;
		}

		this.accumulatedEnergyWs += (this.lastPower * dtMillis) / 1000L;
		this.lastSample = until;
	}

	private void updateExtremes(int power) {
		this.minPower = Math.min(this.minPower, power);
		this.maxPower = Math.max(this.maxPower, power);
	}

	private Snapshot toSnapshot(Instant now, int power) {
		final var elapsedSeconds = elapsedSeconds(this.windowStart, now);
		final var remainingSeconds = Math.max(WINDOW_SECONDS - elapsedSeconds, 0);
		final var averagePower = elapsedSeconds > 0 //
				? (int) (this.accumulatedEnergyWs / elapsedSeconds) //
				: power;
		// Assumes the current power holds for the rest of the window: 300000 Ws after 300 s plus
		// 2000 W over the remaining 600 s gives 1500000 / 900 = 1666 W.
		final var projectedFinalAveragePower = (int) ((this.accumulatedEnergyWs
				+ ((long) power * remainingSeconds)) / WINDOW_SECONDS);

		return new Snapshot(this.windowStart, elapsedSeconds, remainingSeconds, this.accumulatedEnergyWs,
				averagePower, this.minPower, this.maxPower, this.lastWindowAveragePower, projectedFinalAveragePower);
	}

	private static Instant alignToWindowStart(Instant now) {
		final var epochSecond = now.getEpochSecond();
		return Instant.ofEpochSecond((epochSecond / WINDOW_SECONDS) * WINDOW_SECONDS);
	}

	private static int elapsedSeconds(Instant from, Instant to) {
		return (int) Math.max(Duration.between(from, to).getSeconds(), 0);
	}

	public static record Snapshot(//
			Instant windowStart, //
			int elapsedSeconds, //
			int remainingSeconds, //
			long accumulatedEnergyWs, //
			int averagePower, //
			int minPower, //
			int maxPower, //
			Integer lastWindowAveragePower, //
			int projectedFinalAveragePower //
	) {
	}
}
