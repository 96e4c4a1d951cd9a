/*
 * Runs once per controller cycle to keep the grid meter's average over the current quarter-hour
 * close to a configured target by setting an ESS active-power constraint. Each run reads the clock
 * and the meter, then moves the window forward on a boundary. On a fresh window it seeds the
 * energy total from the target power, then integrates meter power. From the energy deviation it
 * derives a correction power, clamps it, and logs and publishes it. The four window fields are
 * shared across runs, and the call order in run() matters: seeding sets the last sample time to
 * now, so integration adds nothing in that same cycle.
 */
package io.vellarel.edge.controller.peakestimation;

import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.ComponentManager;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.type.Phase;
import io.vellarel.edge.controller.api.Controller;
import io.vellarel.edge.ess.api.ManagedSymmetricEss;
import io.vellarel.edge.ess.power.api.Pwr;
import io.vellarel.edge.ess.power.api.Relationship;
import io.vellarel.edge.meter.api.ElectricityMeter;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Designate(ocd = Config.class, factory = true)
@Component( //
		name = "Controller.Ess.GridAverage15m", //
		immediate = true, //
		configurationPolicy = ConfigurationPolicy.REQUIRE //
)
public class ControllerEssGridAverage15mImpl extends AbstractVellarelComponent implements
		ControllerEssGridAverage15m, Controller, VellarelComponent {

	/**
	 * Sets the 900 s window length. It is used for the boundary test and for remaining time.
	 */
	private static final int WINDOW_SECONDS = 15 * 60; // 15 minutes
	/**
	 * Serves two purposes: no constraint is applied until 5 s into a window, and it is the
	 * smallest divisor for the correction.
	 */
	private static final int WINDOW_START_HOLD_SECONDS = 5; // hold at window start before enforcing

	private final Logger log = LoggerFactory.getLogger(ControllerEssGridAverage15mImpl.class);

	@Reference
	private ComponentManager componentManager;

	private Config config;

	// Window state
	private LocalDateTime windowStartUtc;
	/**
	 * Counts energy in watt-seconds. It is reset to zero on a new window, then overwritten by
	 * seeding on the next run.
	 */
	private long accumulatedWs; // Ws
	/**
	 * Marks the instant of the previous integration step, and each step measures its interval from
	 * here.
	 */
	private LocalDateTime lastSampleUtc;
	private ZoneId zone;
	/**
	 * Set by resetWindow and advanceWindowIfNeeded, cleared by seeding, so seeding happens once
	 * per window.
	 */
	private boolean freshWindow = true;

	public ControllerEssGridAverage15mImpl() {
		super(//
				VellarelComponent.ChannelId.values(), //
				Controller.ChannelId.values(), //
				ControllerEssGridAverage15m.ChannelId.values() //
		);
	}

	@Activate
	private void activate(ComponentContext context, Config config) {
		super.activate(context, config.id(), config.alias(), config.enabled());
		this.config = config;
		// The zone must be set before toUtc is called on the next line.
		this.zone = this.componentManager.getClock().getZone();
		this.resetWindow(this.toUtc(LocalDateTime.now(this.componentManager.getClock())));
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	public void run() throws VellarelError.VellarelNamedException {
		// Reads the clock once, so every step of this run sees the same instant.
		final var now = LocalDateTime.now(this.componentManager.getClock());
		final var utcNow = this.toUtc(now);

		final var meter = (ElectricityMeter) this.componentManager.getComponent(this.config.meter_id());
		// A missing meter value counts as 0 W for both integration and the channels.
		final int pMeter = meter.getActivePower().orElse(0);

		// 1) Advance window if needed
		this.advanceWindowIfNeeded(utcNow);
		// 2) Initialize fresh window energy based on target power over elapsed time
		this.initializeWindowEnergyIfNeeded(utcNow, pMeter);
		// 3) Integrate energy since last sample
		this.accumulateEnergy(utcNow, pMeter);

		// 4) Compute elapsed and remaining seconds in window
		final long windowElapsed = this.calculateElapsedSeconds(utcNow);
		// Example: 10:37:42 in a 10:30 window gives elapsed 462 and remaining 438.
		final long windowRemaining = this.calculateRemainingSeconds(windowElapsed);

		// 5) Calculate, clamp and apply new power request
		this.applyPower(windowElapsed, windowRemaining, pMeter);
	}

	/**
	 * Floors to the quarter hour: 10:37:42 becomes a window start of 10:30:00.
	 */
	private void resetWindow(LocalDateTime utc) {
		var minute = utc.getMinute();
		var rasterMinute = (minute / 15) * 15;
		this.windowStartUtc = utc.withMinute(rasterMinute).withSecond(0).withNano(0);

		this.lastSampleUtc = utc;
		this.accumulatedWs = 0L;

		this.freshWindow = true;
	}

	private void advanceWindowIfNeeded(LocalDateTime utcNow) {
		// The window changes only once now is at or past start plus 900 s. It then floors from
		// now, so skipped windows are jumped over in one step.
		if (utcNow.isBefore(this.windowStartUtc.plusSeconds(WINDOW_SECONDS))) {
			return;
		}

		var minute = utcNow.getMinute();
		var rasterMinute = (minute / 15) * 15;
		this.windowStartUtc = utcNow.withMinute(rasterMinute).withSecond(0).withNano(0);

		this.accumulatedWs = 0L;
		this.lastSampleUtc = utcNow;

		this.freshWindow = true;
	}

	private void accumulateEnergy(LocalDateTime utcNow, int pMeter) {
		// Integrates with a rectangle, using the current power for the whole interval since the
		// last sample. Example: 3000 W over 1500 ms adds 4500 Ws. A negative interval adds
		// nothing, and the integer division truncates.
		long dtMillis = Duration.between(this.lastSampleUtc, utcNow).toMillis();
		if (dtMillis < 0) {
			dtMillis = 0;
		}
		this.accumulatedWs += (pMeter * dtMillis) / 1000;

		this.lastSampleUtc = utcNow;
	}

	private void initializeWindowEnergyIfNeeded(LocalDateTime utcNow, int pMeter) {
		if (!this.freshWindow) {
			return;
		}

		// Seeding assumes the target was met for the part of the window before this run. Example:
		// a 4000 W target at 462 s elapsed gives 1,848,000 Ws.
		var elapsedSinceStartMs = Duration.between(this.windowStartUtc, utcNow).toMillis();
		this.accumulatedWs = (elapsedSinceStartMs > 0) ? (this.config.targetActivePower() * elapsedSinceStartMs) / 1000
				: 0;

		this.lastSampleUtc = utcNow;
		this.freshWindow = false;
	}

	/**
	 * Returns whole seconds, truncated and never negative.
	 */
	private long calculateElapsedSeconds(LocalDateTime utcNow) {
		var elapsed = Duration.between(this.windowStartUtc, utcNow).getSeconds();

		return Math.max(elapsed, 0);
	}

	private long calculateRemainingSeconds(long windowElapsed) {
		var remaining = WINDOW_SECONDS - windowElapsed;

		return Math.max(remaining, 0);
	}

	/**
	 * Returns 0 at the exact start or end of a window. Otherwise it divides the energy deviation
	 * from (target − 2500 W) × elapsed by a horizon of 5 to 20 s.
	 */
	private int calculateRequiredPower(long windowElapsed, long windowRemaining) {
		if (windowElapsed <= 0 || windowRemaining <= 0) {
			return 0;
		}

		final var powerOffset = 2500;
		var targetSoFarWs = (this.config.targetActivePower() - powerOffset) * windowElapsed;
		var energyDiffWs = this.accumulatedWs - targetSoFarWs;
		// The horizon is remaining time capped at 20 and floored at 5. Example: target 4000,
		// elapsed 300 and 600,000 Ws accumulated gives (600000 − 450000) / 20 = 7500 W; with 3 s
		// remaining the divisor becomes 5.
		var correctionSeconds = Math.max(WINDOW_START_HOLD_SECONDS, Math.min(windowRemaining, 20));
		var correction = energyDiffWs / correctionSeconds;

		return (int) correction;
	}

	/**
	 * Applies the lower bound first, then the ESS maximum. If the two bounds cross, the maximum
	 * wins. Example: a request of −8000 with config 5000 and ESS minimum −10000 gives −5000.
	 */
	private int clampToEssLimits(ManagedSymmetricEss ess, int requiredPower) {
		final var power = ess.getPower();
		final var minPower = power.getMinPower(ess, Phase.SingleOrAllPhase.ALL, Pwr.ACTIVE);
		final var maxPower = power.getMaxPower(ess, Phase.SingleOrAllPhase.ALL, Pwr.ACTIVE);

		// The sign is forced negative, so a config of 5000 or -5000 both give -5000. The lower
		// bound is the less negative of this value and the ESS minimum.
		final var configuredMaxCharge = -Math.abs(this.config.maxChargePower());
		final var maxCharge = Math.max(configuredMaxCharge, minPower);

		var clamped = requiredPower;
		if (clamped < maxCharge) {
			clamped = maxCharge;
		}
		if (clamped > maxPower) {
			clamped = maxPower;
		}

		return clamped;
	}

	private void logState(long windowElapsed, long windowRemaining, int pMeter, int reqRaw, int reqClamped,
			ManagedSymmetricEss ess) {
		// Computes the average in W as energy over elapsed seconds, and 0 at elapsed 0.
		final var avgSoFar = windowElapsed > 0 ? (this.accumulatedWs / windowElapsed) : 0;
		final var targetSoFarWs = this.config.targetActivePower() * windowElapsed;
		final var energyDiffWs = this.accumulatedWs - targetSoFarWs;

		final var power = ess.getPower();
		final var minPower = power.getMinPower(ess, Phase.SingleOrAllPhase.ALL, Pwr.ACTIVE);
		final var maxPower = power.getMaxPower(ess, Phase.SingleOrAllPhase.ALL, Pwr.ACTIVE);
		final var configuredMaxCharge = -Math.abs(this.config.maxChargePower());
		final var maxCharge = Math.max(configuredMaxCharge, minPower);

		// Projects the window total with meter power plus the clamped request held for the rest of
		// the window. Example: 1,200,000 + (3000 + 500) × 438 = 2,733,000 Ws.
		final var expectedFinalEnergyWs = this.accumulatedWs + (pMeter * windowRemaining)
				+ (reqClamped * windowRemaining);
		// Equals target × 900 whenever elapsed does not exceed the window length.
		final var targetFinalEnergyWs = this.config.targetActivePower() * (windowElapsed + windowRemaining);
		final var avgDiff = avgSoFar - this.config.targetActivePower();

		this.log.info(
				"[GridAvg15m] winStart={} elapsed={}s rem={}s target={}W accWs={} avgSoFar={}W pMeter={}W energyDiffWs={} expFinalWs={} targetFinalWs={} avgDiff={}W reqRaw={}W reqClamped={}W clamp[{}/{}]",
				this.windowStartUtc, windowElapsed, windowRemaining, this.config.targetActivePower(),
				this.accumulatedWs, avgSoFar, pMeter, energyDiffWs, expectedFinalEnergyWs, targetFinalEnergyWs, avgDiff,
				reqRaw, reqClamped, maxCharge, maxPower);
	}

	/**
	 * Figures are recomputed here rather than shared with logState. The long counters are cast to
	 * int for the INTEGER channels.
	 */
	private void updateChannels(int pMeter, long windowElapsed, long windowRemaining, int reqRaw, int reqClamped) {
		final var avgSoFar = windowElapsed > 0 ? (this.accumulatedWs / windowElapsed) : 0;
		final var targetSoFarWs = this.config.targetActivePower() * windowElapsed;
		final var energyDiffWs = this.accumulatedWs - targetSoFarWs;
		final var expectedFinalEnergyWs = this.accumulatedWs + (pMeter * windowRemaining)
				+ (reqClamped * windowRemaining);
		final var targetFinalEnergyWs = this.config.targetActivePower() * (windowElapsed + windowRemaining);

		this.channel(ControllerEssGridAverage15m.ChannelId.METER_ACTIVE_POWER).setNextValue(pMeter);
		this.channel(ControllerEssGridAverage15m.ChannelId.TARGET_ACTIVE_POWER)
				.setNextValue(this.config.targetActivePower());
		this.channel(ControllerEssGridAverage15m.ChannelId.WINDOW_START)
				.setNextValue(this.windowStartUtc.toEpochSecond(ZoneOffset.UTC));
		this.channel(ControllerEssGridAverage15m.ChannelId.ELAPSED_SECONDS).setNextValue((int) windowElapsed);
		this.channel(ControllerEssGridAverage15m.ChannelId.REMAINING_SECONDS).setNextValue((int) windowRemaining);
		this.channel(ControllerEssGridAverage15m.ChannelId.ACCUMULATED_ENERGY_WS).setNextValue(this.accumulatedWs);
		this.channel(ControllerEssGridAverage15m.ChannelId.AVERAGE_POWER_SO_FAR).setNextValue((int) avgSoFar);
		this.channel(ControllerEssGridAverage15m.ChannelId.ENERGY_DIFF_WS).setNextValue(energyDiffWs);
		this.channel(ControllerEssGridAverage15m.ChannelId.EXPECTED_FINAL_ENERGY_WS)
				.setNextValue(expectedFinalEnergyWs);
		this.channel(ControllerEssGridAverage15m.ChannelId.TARGET_FINAL_ENERGY_WS)
				.setNextValue(targetFinalEnergyWs);
		this.channel(ControllerEssGridAverage15m.ChannelId.REQUIRED_POWER_RAW).setNextValue(reqRaw);
		this.channel(ControllerEssGridAverage15m.ChannelId.REQUIRED_POWER).setNextValue(reqClamped);
	}

	/**
	 * Logs and publishes on every call, but sends a constraint to the ESS only after the hold
	 * period.
	 */
	private void applyPower(long windowElapsed, long windowRemaining, int pMeter)
			throws io.vellarel.common.exceptions.VellarelError.VellarelNamedException {
		final var ess = (ManagedSymmetricEss) this.componentManager.getComponent(this.config.ess_id());

		var requiredPower = this.calculateRequiredPower(windowElapsed, windowRemaining);
		var clampedPower = this.clampToEssLimits(ess, requiredPower);

		// For the first 5 s after a window starts, the computed request is only reported.
		if (windowElapsed < WINDOW_START_HOLD_SECONDS) {
			this.logState(windowElapsed, windowRemaining, pMeter, requiredPower, clampedPower, ess);
			this.updateChannels(pMeter, windowElapsed, windowRemaining, requiredPower, clampedPower);
			return;
		}

		this.logState(windowElapsed, windowRemaining, pMeter, requiredPower, clampedPower, ess);
		this.updateChannels(pMeter, windowElapsed, windowRemaining, requiredPower, clampedPower);

		// Any exception this call throws propagates out of run().
		ess.addPowerConstraintAndValidate("GridAverage15m", Phase.SingleOrAllPhase.ALL, Pwr.ACTIVE,
				Relationship.EQUALS, clampedPower);
	}

	private LocalDateTime toUtc(LocalDateTime localDateTime) {
		// Reads the local time in the clock's zone and returns the same instant as UTC wall time.
		// In an overlap, atZone picks the earlier offset.
		return localDateTime.atZone(this.zone).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
	}

}
