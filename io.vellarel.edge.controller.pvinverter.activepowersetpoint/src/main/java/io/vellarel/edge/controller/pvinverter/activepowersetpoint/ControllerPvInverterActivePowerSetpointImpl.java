/*
 * Regulates a PV inverter's active power limit so that its measured active power, smoothed by an
 * adaptive EWMA, tracks a configured setpoint. Each run() cycle reads the measurement, filters it,
 * and derives an error. It then picks a raw limit by a forced direct write, a deadband hold, a
 * decay toward the setpoint, or an asymmetric proportional step. That limit is clamped to zero and
 * the inverter's maximum, and written unless another controller already wrote the limit this
 * cycle. The current limit, force flag, EWMA and MANUAL_ON memory persist between cycles;
 * activate/modified reseed them, and MANUAL_OFF or deactivation releases the limit.
 */
package io.vellarel.edge.controller.pvinverter.activepowersetpoint;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.ComponentManager;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;
import io.vellarel.edge.pvinverter.api.ManagedSymmetricPvInverter;

import java.time.Instant;
import java.util.Optional;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Designate(ocd = Config.class, factory = true)
@Component(//
		name = "Controller.PvInverter.ActivePowerSetpoint", //
		immediate = true, //
		configurationPolicy = ConfigurationPolicy.REQUIRE //
)
public class ControllerPvInverterActivePowerSetpointImpl extends AbstractVellarelComponent
        implements
        ControllerPvInverterActivePowerSetpoint,
        Controller,
        VellarelComponent {

	// Control is intentionally asymmetric: open up carefully, close down fast.
	private static final double PROPORTIONAL_GAIN_UP = 0.15;
	/**
	 * Example: an error of +10000 W gives a step of +1500 W, while -10000 W gives -3000 W, before
	 * the per-cycle caps below.
	 */
	private static final double PROPORTIONAL_GAIN_DOWN = 0.30;

	// Per-cycle limit ramp. Upward steps are intentionally slower to avoid
	// repeatedly overshooting the point where the PV starts curtailing again.
	private static final int MAX_STEP_UP_W_PER_CYCLE = 2_000;
	/**
	 * These caps apply after the gain, so +20000 W error (3000 W raw step) opens only 2000 W, and
	 * -40000 W error (-12000 W) closes 10000 W.
	 */
	private static final int MAX_STEP_DOWN_W_PER_CYCLE = 10_000;
	/**
	 * Used only by decayTowardSetpoint, which pulls an above-setpoint limit down by this amount
	 * per cycle.
	 */
	private static final int LIMIT_DECAY_STEP_W = 1_000;

	// Ignore small regulation errors to reduce inverter command jitter.
	// The deadband intentionally scales with the requested PV active setpoint:
	// - small grid/feed-in setpoints -> tighter regulation
	// - larger PV-production setpoints -> wider regulation band
	private static final double DEADBAND_PCT_OF_SETPOINT = 0.015;
	/**
	 * Example: setpoint 20000 W gives 300 W; 5000 W gives 75 W, clamped up to 200 W; the 2000 W
	 * cap starts at about 133333 W.
	 */
	private static final int DEADBAND_MIN_W = 200;
	private static final int DEADBAND_MAX_W = 2_000;

	// If the PV feedback is still close to the current limit, assume the inverter is
	// curtailing. In that case we trust the available PV surplus more and allow a
	// positive recovery step even when measured PV is still below the site setpoint.
	private static final double CURTAILMENT_TRACKING_BAND_PCT = 0.08;
	/**
	 * Example: with max(setpoint, limit) = 50000 W the band is 4000 W; at 10000 W it would be 800
	 * W, raised to 1500 W.
	 */
	private static final int CURTAILMENT_TRACKING_BAND_MIN_W = 1_500;
	private static final int CURTAILMENT_TRACKING_BAND_MAX_W = 8_000;

	// If not curtailed, we only allow limit increases when PV feedback is already
	// approaching the site setpoint. This intentionally scales with the target PV
	// active setpoint, so larger setpoints get a wider approach band.
	private static final double SETPOINT_PROXIMITY_BAND_PCT = 0.15;
	/**
	 * Example: setpoint 20000 W gives 3000 W, so a PV reading of at least 17000 W permits opening
	 * without curtailment.
	 */
	private static final int SETPOINT_PROXIMITY_BAND_MIN_W = 2_000;
	private static final int SETPOINT_PROXIMITY_BAND_MAX_W = 10_000;

	// Use a relatively strong low-pass filter for discrete PV measurements.
	private static final int EWMA_WINDOW_SAMPLES = 20;
	/**
	 * With 20 samples alpha is 2/21, about 0.095, so each new sample moves the average by roughly
	 * a tenth of its difference.
	 */
	private static final double EWMA_ALPHA = 2.0d / (EWMA_WINDOW_SAMPLES + 1d);
	private static final double EWMA_ALPHA_FAST = 0.35d;
	/**
	 * A sample at least this far from the average switches to the fast alpha so step changes are
	 * followed within a few cycles.
	 */
	private static final int EWMA_FAST_DELTA_W = 1_500;

	private final Logger log = LoggerFactory.getLogger(ControllerPvInverterActivePowerSetpointImpl.class);

	@Reference
	private ComponentManager componentManager;

	private String pvInverterId;
	private Mode mode = Mode.MANUAL_ON;
	private int activePowerSetpoint = 0;
	/**
	 * -1 marks that no limit has been established; it triggers initialization to the setpoint and
	 * a forced write.
	 */
	private int currentActivePowerLimit = -1;
	/**
	 * While true, calculateRawLimit returns the setpoint unchanged; it is cleared only after a
	 * successful write in applyLimitAndLog.
	 */
	private boolean forceSendSetpoint = true;
	/**
	 * Lets MANUAL_OFF release the inverter limit once after a MANUAL_ON period rather than every
	 * cycle.
	 */
	private boolean wasManualOn = false;
	/**
	 * Null means the filter is reseeded from the next raw sample instead of blending with stale
	 * history.
	 */
	private Double measuredActivePowerEwma = null;

	public ControllerPvInverterActivePowerSetpointImpl() {
		super(//
				VellarelComponent.ChannelId.values(), //
				Controller.ChannelId.values(), //
				ControllerPvInverterActivePowerSetpoint.ChannelId.values() //
		);
	}

	@Activate
	private void activate(ComponentContext context, Config config) {
		super.activate(context, config.id(), config.alias(), config.enabled());
		this.applyConfig(config);
	}

	@Modified
	private void modified(ComponentContext context, Config config) {
		super.modified(context, config.id(), config.alias(), config.enabled());
		this.applyConfig(config);
	}

	private void applyConfig(Config config) {
		// Negative configured setpoints are treated as 0 W.
		int newActivePowerSetpoint = Math.max(0, config.activePowerSetpoint());

		this.pvInverterId = config.pvInverter_id();

		Mode previousMode = this.mode;
		int previousSetpoint = this.activePowerSetpoint;

		this.mode = config.mode() != null ? config.mode() : Mode.MANUAL_ON;
		this.activePowerSetpoint = newActivePowerSetpoint;

		// A write is forced when the setpoint changed, when the mode switched into MANUAL_ON, or
		// when no limit exists yet. On first activation the limit is still -1, so a write is
		// always forced.
		this.forceSendSetpoint = previousSetpoint != newActivePowerSetpoint
				|| previousMode != Mode.MANUAL_ON && this.mode == Mode.MANUAL_ON
				|| this.currentActivePowerLimit < 0;

		// Only a forced write resets the limit, so a reconfiguration that keeps setpoint and mode
		// preserves the limit reached so far.
		if (this.forceSendSetpoint) {
			// Initialize the controller output from the newly applied setpoint.
			this.currentActivePowerLimit = this.activePowerSetpoint;
		}
	}

	@Override
	@Deactivate
	protected void deactivate() {
		try {
			// A failed lookup or write is only logged, so super.deactivate() still runs.
			var pvInverter = this.componentManager.<ManagedSymmetricPvInverter>getComponent(this.pvInverterId);
			pvInverter.setActivePowerLimit(null);
		} catch (VellarelNamedException e) {
			this.logError(this.log, e.getMessage());
		}
		super.deactivate();
	}

	@Override
	public void run() throws VellarelNamedException {
		// Recorded before any early return, so the run time updates even in MANUAL_OFF or without
		// a measurement.
		this._setLastRunTime(Instant.now(this.componentManager.getClock()).getEpochSecond());

		var pvInverter = this.componentManager.<ManagedSymmetricPvInverter>getComponent(this.pvInverterId);

		// MANUAL_OFF ends the cycle here; otherwise the limit is initialized if needed before
		// measuring.
		if (this.handleMode(pvInverter)) {
			return;
		}

		// Without a measurement the EWMA is cleared and nothing is written this cycle, leaving the
		// inverter's last limit in place.
		var measuredActivePowerOpt = this.readMeasuredActivePowerOrHandleMissing(pvInverter);
		if (measuredActivePowerOpt.isEmpty()) {
			return;
		}

		final int measuredActivePower = measuredActivePowerOpt.get();
		final int filteredMeasuredActivePower = this.updateMeasuredActivePowerEwma(measuredActivePower);
		// The error uses the filtered value, while the opening checks in calculateRawLimit use the
		// raw measurement.
		final int errorW = this.calculateErrorAndUpdateDebug(measuredActivePower, filteredMeasuredActivePower);

		var decision = this.calculateRawLimitAndUpdateDebug(measuredActivePower, errorW);
		var boundedLimit = this.calculateBoundedLimit(pvInverter, decision.rawLimit());
		this.applyLimitAndLog(pvInverter, measuredActivePower, filteredMeasuredActivePower, errorW, decision,
				boundedLimit);
	}

	private boolean handleMode(ManagedSymmetricPvInverter pvInverter) throws VellarelNamedException {
		if (this.mode == Mode.MANUAL_OFF) {
			this.handleManualOff(pvInverter);
			return true;
		}

		this.wasManualOn = true;
		this.initializeCurrentLimitIfRequired();
		return false;
	}

	private Optional<Integer> readMeasuredActivePowerOrHandleMissing(
			ManagedSymmetricPvInverter pvInverter) {
		var measuredActivePowerOpt = pvInverter.getActivePower().asOptional();
		if (measuredActivePowerOpt.isEmpty()) {
			this.handleMissingMeasuredActivePower();
			return Optional.empty();
		}
		return measuredActivePowerOpt;
	}

	private int calculateErrorAndUpdateDebug(int measuredActivePower, int filteredMeasuredActivePower) {
		var errorW = this.activePowerSetpoint - filteredMeasuredActivePower;
		this._setDebugSetpoint(this.activePowerSetpoint);
		this._setDebugMeasuredActivePower(measuredActivePower);
		this._setDebugMeasuredActivePowerEwma(filteredMeasuredActivePower);
		this._setDebugError(errorW);
		return errorW;
	}

	private ControlDecision calculateRawLimitAndUpdateDebug(int measuredActivePower, int errorW) {
		var decision = this.calculateRawLimit(measuredActivePower, errorW);
		this._setDebugSetActivePowerRaw(decision.rawLimit());
		return decision;
	}

	private BoundedLimit calculateBoundedLimit(ManagedSymmetricPvInverter pvInverter, int rawLimit) {
		return this.applyBoundsAndDebug(pvInverter, rawLimit);
	}

	private void applyLimitAndLog(ManagedSymmetricPvInverter pvInverter, int measuredActivePower,
			int filteredMeasuredActivePower, int errorW, ControlDecision decision, BoundedLimit boundedLimit)
			throws VellarelNamedException {

		var limit = boundedLimit.limit();
		var activePowerLimitChannel = pvInverter.getActivePowerLimitChannel();
		// Yielding to an earlier writer leaves currentActivePowerLimit and forceSendSetpoint
		// untouched, so a pending forced write is retried next cycle.
		if (activePowerLimitChannel.getNextWriteValue().isPresent()) {
			this.logInfo(this.log, "Setpoint controller skipped PV limit " + limit
					+ " W because another controller already wrote active power limit in this cycle.");
			return;
		}

		pvInverter.setActivePowerLimit(limit);
		// The applied, clamped value becomes the base for the next cycle's proportional step.
		this.currentActivePowerLimit = limit;
		this.forceSendSetpoint = false;
		this._setDebugSetActivePower(limit);

		// Example: raw -500 W applied as 0 W yields " Clamped from raw -500 W to applied 0 W.".
		String clampedReason = decision.rawLimit() != limit
				? " Clamped from raw " + decision.rawLimit() + " W to applied " + limit + " W."
				: "";
		this._setDebugReason(decision.reason() + (clampedReason.isBlank() ? "" : " " + clampedReason.trim()));

		this.logInfo(this.log, "Setpoint controller applied PV limit. MeasuredPowerRaw=" + measuredActivePower
				+ " W, MeasuredPowerEwma=" + filteredMeasuredActivePower + " W, Setpoint=" + this.activePowerSetpoint
				+ " W, Error=" + errorW + " W, AppliedLimit=" + limit + " W, RawLimit=" + decision.rawLimit()
				+ " W, UpperBound=" + boundedLimit.upperBound() + " W. Decision: " + decision.reason() + "."
				+ clampedReason);
	}

	private void handleManualOff(ManagedSymmetricPvInverter pvInverter) throws VellarelNamedException {
		// The release is sent only on the first MANUAL_OFF cycle after the controller ran in
		// MANUAL_ON.
		if (this.wasManualOn) {
			pvInverter.setActivePowerLimit(null);
			this.logInfo(this.log, "Setpoint controller is MANUAL_OFF. Released active power limit.");
		}
		this.wasManualOn = false;
		// Resetting to -1 makes the next MANUAL_ON cycle start again from the setpoint with a
		// forced write.
		this.currentActivePowerLimit = -1;
		this.measuredActivePowerEwma = null;

		this._setDebugSetpoint(this.activePowerSetpoint);
		this._setDebugMeasuredActivePowerEwma((Integer) null);
		this._setDebugSetActivePowerRaw((Integer) null);
		this._setDebugSetActivePower((Integer) null);
		this._setDebugUpperBound((Integer) null);
		this._setDebugDeadband((Integer) null);
		this._setDebugSetpointProximityBand((Integer) null);
		this._setDebugCurtailmentTrackingBand((Integer) null);
		this._setDebugControllerStep((Integer) null);
		this._setDebugReason((String) null);
	}

	private void initializeCurrentLimitIfRequired() {
		// Covers a return from MANUAL_OFF without reconfiguration, where applyConfig did not run.
		if (this.currentActivePowerLimit < 0) {
			this.currentActivePowerLimit = this.activePowerSetpoint;
			this.forceSendSetpoint = true;
		}
	}

	private int updateMeasuredActivePowerEwma(int measuredActivePower) {
		// The first sample seeds the average directly.
		if (this.measuredActivePowerEwma == null) {
			this.measuredActivePowerEwma = (double) measuredActivePower;
		} else {
			var deltaToEwma = Math.abs(measuredActivePower - this.measuredActivePowerEwma);
			// Example: EWMA 10000 W and sample 12000 W differ by 2000 W, so alpha 0.35 gives 10700
			// W; a 10500 W sample uses 2/21 and gives about 10048 W.
			var alpha = deltaToEwma >= EWMA_FAST_DELTA_W ? EWMA_ALPHA_FAST : EWMA_ALPHA;
			this.measuredActivePowerEwma = alpha * measuredActivePower + (1d - alpha)
					* this.measuredActivePowerEwma;
		}
		// The average keeps its double precision; only the returned value is rounded.
		return (int) Math.round(this.measuredActivePowerEwma);
	}

	private void handleMissingMeasuredActivePower() {
		this.measuredActivePowerEwma = null;
		this._setDebugSetpoint(this.activePowerSetpoint);
		this._setDebugMeasuredActivePower((Integer) null);
		this._setDebugMeasuredActivePowerEwma((Integer) null);
		this._setDebugError((Integer) null);
		this._setDebugSetActivePowerRaw((Integer) null);
		this._setDebugSetActivePower((Integer) null);
		this._setDebugUpperBound((Integer) null);
		this._setDebugDeadband((Integer) null);
		this._setDebugSetpointProximityBand((Integer) null);
		this._setDebugCurtailmentTrackingBand((Integer) null);
		this._setDebugControllerStep((Integer) null);
		this._setDebugReason((String) null);
	}

	/**
	 * Checks run in order: forced write, deadband, blocked opening with decay, then proportional
	 * step. All three bands are published to the debug channels even when an earlier check
	 * decides.
	 */
	private ControlDecision calculateRawLimit(int measuredActivePower, int errorW) {
		var currentLimit = this.currentActivePowerLimit;

		// Keep the current limit if we are already within the regulation deadband.
		var deadbandW = this.getDeadbandW();
		var setpointProximityBandW = this.getSetpointProximityBandW();
		var curtailmentTrackingBandW = this.getCurtailmentTrackingBandW(currentLimit);
		this._setDebugDeadband(deadbandW);
		this._setDebugSetpointProximityBand(setpointProximityBandW);
		this._setDebugCurtailmentTrackingBand(curtailmentTrackingBandW);

		// A forced write ignores the error entirely, so the first cycle after a setpoint change
		// writes the setpoint exactly.
		if (this.forceSendSetpoint) {
			this._setDebugControllerStep(0);
			return new ControlDecision(this.activePowerSetpoint,
					"initial write or setpoint change -> set limit directly to setpoint");
		}

		// Example: setpoint 20000 W and filtered 19800 W give error 200 W, inside the 300 W band,
		// so the limit is held.
		if (Math.abs(errorW) <= deadbandW) {
			this._setDebugControllerStep(0);
			return new ControlDecision(currentLimit,
					"inside deadband (+/-" + deadbandW + " W) -> keep current limit");
		}

		// On a positive error, only open the limit if the PV is likely curtailed by the
		// current limit or already close to the setpoint; otherwise decay toward the setpoint.
		if (errorW > 0 && !this.allowOpeningForPositiveError(measuredActivePower, currentLimit)) {
			// Blocking the opening step stops a limit that is not restricting output from
			// ratcheting upward while PV lacks the power to follow.
			var decayedLimit = this.decayTowardSetpoint(currentLimit);
			this._setDebugControllerStep(decayedLimit - currentLimit);
			return new ControlDecision(decayedLimit,
					"positive error, but not curtailed and not close to setpoint -> do not open; decay toward setpoint");
		}

		// Apply one proportional step toward the setpoint.
		// Opening is deliberately conservative, closing is intentionally faster.
		var stepW = this.calculateControllerStep(errorW);
		// The result may be negative or above the inverter maximum; applyBoundsAndDebug clamps it.
		var nextLimit = currentLimit + stepW;
		this._setDebugControllerStep(stepW);
		return new ControlDecision(nextLimit, stepW > 0
				? "increase limit by +" + stepW + " W (positive error)"
				: "decrease limit by " + stepW + " W (negative error)");
	}

	private boolean allowOpeningForPositiveError(int measuredActivePower, int currentLimit) {
		if (this.isLikelyCurtailed(measuredActivePower, currentLimit)) {
			return true;
		}

		// Example: setpoint 20000 W, band 3000 W, so opening is allowed once raw PV reaches 17000
		// W.
		return measuredActivePower >= this.activePowerSetpoint - this.getSetpointProximityBandW();
	}

	private boolean isLikelyCurtailed(int measuredActivePower, int currentLimit) {
		// Example: limit 20000 W, setpoint 18000 W gives a 1600 W band, so raw PV of 18400 W or
		// more counts as curtailed.
		return measuredActivePower >= currentLimit - this.getCurtailmentTrackingBandW(currentLimit);
	}

	private int getDeadbandW() {
		return this.clamp((int) Math.round(this.activePowerSetpoint * DEADBAND_PCT_OF_SETPOINT),
				DEADBAND_MIN_W, DEADBAND_MAX_W);
	}

	private int getSetpointProximityBandW() {
		return this.clamp((int) Math.round(this.activePowerSetpoint * SETPOINT_PROXIMITY_BAND_PCT),
				SETPOINT_PROXIMITY_BAND_MIN_W, SETPOINT_PROXIMITY_BAND_MAX_W);
	}

	private int getCurtailmentTrackingBandW(int currentLimit) {
		// Basing the band on the larger value keeps it wide while the limit sits above the
		// setpoint.
		int reference = Math.max(this.activePowerSetpoint, currentLimit);
		return this.clamp((int) Math.round(reference * CURTAILMENT_TRACKING_BAND_PCT),
				CURTAILMENT_TRACKING_BAND_MIN_W, CURTAILMENT_TRACKING_BAND_MAX_W);
	}

	private int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private int decayTowardSetpoint(int currentLimit) {
		// Decay never raises the limit and never takes it below the setpoint; a limit at or below
		// the setpoint stays unchanged.
		if (currentLimit <= this.activePowerSetpoint) {
			return currentLimit;
		}
		return Math.max(this.activePowerSetpoint, currentLimit - LIMIT_DECAY_STEP_W);
	}

	private int calculateControllerStep(int errorW) {
		var gain = errorW > 0 ? PROPORTIONAL_GAIN_UP : PROPORTIONAL_GAIN_DOWN;
		// Example: error +5000 W gives round(750) = 750 W; error -2000 W gives -600 W.
		var step = (int) Math.round(errorW * gain);
		if (step == 0) {
			// If rounding yields zero, the step is forced to 1 W in the error's direction so the
			// limit still moves.
			step = Integer.signum(errorW);
		}

		if (step > 0) {
			return Math.min(MAX_STEP_UP_W_PER_CYCLE, step);
		}
		return Math.max(-MAX_STEP_DOWN_W_PER_CYCLE, step);
	}

	/**
	 * Carries the applied limit together with the bound used, for logging.
	 */
	private record BoundedLimit(int limit, int upperBound) {
	}

	/**
	 * Pairs the unclamped limit with the human-readable reason written to the debug channel and
	 * log.
	 */
	private record ControlDecision(int rawLimit, String reason) {
	}

	private BoundedLimit applyBoundsAndDebug(ManagedSymmetricPvInverter pvInverter, int rawLimit) {
		// Respect the inverter's max active power when available, otherwise fall back
		// to the larger of the configured setpoint and the raw limit.
		Integer upperBound = pvInverter.getMaxActivePower().orElse(Math.max(this.activePowerSetpoint, rawLimit));
		this._setDebugUpperBound(upperBound);

		// Example: maximum 30000 W and raw 32000 W apply 30000 W; raw -500 W applies 0 W.
		return new BoundedLimit(Math.max(0, Math.min(upperBound, rawLimit)), upperBound);
	}
}
