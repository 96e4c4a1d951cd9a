/*
 * Declares the channels through which the active-power-setpoint controller publishes its internal
 * state: twelve debug channels and a run timestamp, each described by a Doc on an enum constant.
 * Implementations write values through the underscore-prefixed default setters. These look up the
 * channel by its ChannelId and pass the value to setNextValue. Readers use the get...Channel and
 * get... methods, which go through the same lookup and return the channel's value(). No state is
 * kept in the interface itself; every call goes back to the channel.
 */
package io.vellarel.edge.controller.pvinverter.activepowersetpoint;

import io.vellarel.common.channel.Unit;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.IntegerReadChannel;
import io.vellarel.edge.common.channel.LongReadChannel;
import io.vellarel.edge.common.channel.StringReadChannel;
import io.vellarel.edge.common.channel.value.Value;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;

/**
 * Combines the Controller and VellarelComponent contracts; everything added here is the nested
 * enum or a default method, so an implementing class gets all channel accessors without writing
 * any of them.
 */
public interface ControllerPvInverterActivePowerSetpoint extends Controller, VellarelComponent {

	/**
	 * Channel identifiers exposed by this controller.
	 */
	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {

		/** Debug: Configured active power setpoint [W]. */
		DEBUG_SETPOINT(Doc.of(VellarelType.INTEGER).unit(Unit.WATT) //
				.text("Configured active power setpoint [W].")), //

		/** Debug: Last measured inverter active power [W]. */
		DEBUG_MEASURED_ACTIVE_POWER(Doc.of(VellarelType.INTEGER).unit(Unit.WATT) //
				.text("Last measured inverter active power [W].")), //

		/** Debug: EWMA-filtered measured inverter active power [W]. */
		DEBUG_MEASURED_ACTIVE_POWER_EWMA(Doc.of(VellarelType.INTEGER).unit(Unit.WATT) //
				.text("EWMA-filtered measured inverter active power [W].")), //

		/** Debug: Control error [W] = setpoint - measured active power. */
		DEBUG_ERROR(Doc.of(VellarelType.INTEGER).unit(Unit.WATT) //
				.text("Control error [W] = setpoint - measured active power.")), //

		/** Debug: Effective deadband around setpoint [W]. */
		DEBUG_DEADBAND(Doc.of(VellarelType.INTEGER).unit(Unit.WATT) //
				.text("Effective deadband around setpoint [W].")), //

		/** Debug: Proximity band to allow opening without clear curtailment [W]. */
		DEBUG_SETPOINT_PROXIMITY_BAND(Doc.of(VellarelType.INTEGER).unit(Unit.WATT) //
				.text("Proximity band to allow opening without clear curtailment [W].")), //

		/** Debug: Band for curtailment detection against current limit [W]. */
		DEBUG_CURTAILMENT_TRACKING_BAND(Doc.of(VellarelType.INTEGER).unit(Unit.WATT) //
				.text("Band for curtailment detection against current limit [W].")), //

		/** Debug: Controller step [W] applied to previous limit before clamping. */
		DEBUG_CONTROLLER_STEP(Doc.of(VellarelType.INTEGER).unit(Unit.WATT) //
				.text("Controller step [W] applied to previous limit before clamping.")), //

		/** Debug: Human-readable explanation of the last control decision. */
		DEBUG_REASON(Doc.of(VellarelType.STRING) //
				.text("Human-readable explanation of the last control decision.")), //

		/** Debug: Calculated active power limit before boundary clamping [W]. */
		DEBUG_SET_ACTIVE_POWER_RAW(Doc.of(VellarelType.INTEGER).unit(Unit.WATT) //
				.text("Calculated active power limit before boundary clamping [W].")), //

		/** Debug: Applied active power limit after boundary clamping [W]. */
		DEBUG_SET_ACTIVE_POWER(Doc.of(VellarelType.INTEGER).unit(Unit.WATT) //
				.text("Applied active power limit after boundary clamping [W].")), //

		/** Debug: Effective upper limit [W] used to clamp the commanded power limit. */
		DEBUG_UPPER_BOUND(Doc.of(VellarelType.INTEGER).unit(Unit.WATT) //
				.text("Effective upper limit [W] used to clamp the commanded power limit.")), //

		/**
		 * Unlike the other constants this one is LONG, so a timestamp in seconds since the Unix
		 * epoch is not limited to 32 bits; its accessors below use LongReadChannel to match.
		 */
		LAST_RUN_TIME(Doc.of(VellarelType.LONG).unit(Unit.SECONDS) //
				.text("Last run timestamp as Unix timestamp [s]."));

		/**
		 * Final and set once per constant, so a channel's type, unit and text are fixed for the
		 * life of the program.
		 */
		private final Doc doc;

		/**
		 * Each constant carries its Doc, which fixes the channel's VellarelType, unit and text. The
		 * getters below must stay in step with that type: INTEGER channels map to
		 * IntegerReadChannel, LONG to LongReadChannel, and STRING to StringReadChannel. If a Doc's
		 * type changes, the matching getter's return type must change with it.
		 */
		ChannelId(Doc doc) {
			this.doc = doc;
		}

		/**
		 * Hands the framework the Doc through the io.vellarel.edge.common.channel.ChannelId
		 * interface; the same Doc instance is returned on every call.
		 */
		@Override
		public Doc doc() {
			return this.doc;
		}
	}

	/**
	 * Every accessor group below follows this pattern: the ...Channel getter looks the channel up
	 * by its ChannelId, the plain getter returns that channel's value(), and the _set methods pass
	 * a value to setNextValue.
	 */
	public default IntegerReadChannel getDebugSetpointChannel() {
		return this.channel(ChannelId.DEBUG_SETPOINT);
	}

	/**
	 * Reads through the channel on each call, so it reflects whatever the channel currently holds
	 * rather than a copy cached here.
	 */
	public default Value<Integer> getDebugSetpoint() {
		return this.getDebugSetpointChannel().value();
	}

	/**
	 * The boxed overload accepts null, so a caller can pass an absent value straight through
	 * without converting it to a number first.
	 */
	public default void _setDebugSetpoint(Integer value) {
		this.getDebugSetpointChannel().setNextValue(value);
	}

	/**
	 * Java picks this overload for a primitive int argument and the boxed one for an Integer,
	 * including null.
	 */
	public default void _setDebugSetpoint(int value) {
		this.getDebugSetpointChannel().setNextValue(value);
	}

	/**
	 * Holds the latest raw reading, while the EWMA channel further down holds the smoothed one;
	 * both are written by the implementation, not computed here.
	 */
	public default IntegerReadChannel getDebugMeasuredActivePowerChannel() {
		return this.channel(ChannelId.DEBUG_MEASURED_ACTIVE_POWER);
	}

	public default Value<Integer> getDebugMeasuredActivePower() {
		return this.getDebugMeasuredActivePowerChannel().value();
	}

	public default void _setDebugMeasuredActivePower(Integer value) {
		this.getDebugMeasuredActivePowerChannel().setNextValue(value);
	}

	public default void _setDebugMeasuredActivePower(int value) {
		this.getDebugMeasuredActivePowerChannel().setNextValue(value);
	}

	/**
	 * Per the channel's Doc the error is setpoint minus measured power, so a positive value means
	 * the inverter delivers less than the setpoint; e.g. setpoint 5000 W and measured 4200 W give
	 * an error of 800 W.
	 */
	public default IntegerReadChannel getDebugErrorChannel() {
		return this.channel(ChannelId.DEBUG_ERROR);
	}

	public default Value<Integer> getDebugError() {
		return this.getDebugErrorChannel().value();
	}

	public default void _setDebugError(Integer value) {
		this.getDebugErrorChannel().setNextValue(value);
	}

	public default void _setDebugError(int value) {
		this.getDebugErrorChannel().setNextValue(value);
	}

	/**
	 * This group sits after the error channel although its constant comes before it in the enum;
	 * the order has no effect, since each accessor looks up its own id.
	 */
	public default IntegerReadChannel getDebugMeasuredActivePowerEwmaChannel() {
        return this.channel(ChannelId.DEBUG_MEASURED_ACTIVE_POWER_EWMA);
    }

    public default Value<Integer> getDebugMeasuredActivePowerEwma() {
        return this.getDebugMeasuredActivePowerEwmaChannel().value();
    }

    public default void _setDebugMeasuredActivePowerEwma(Integer value) {
        this.getDebugMeasuredActivePowerEwmaChannel().setNextValue(value);
    }

    public default void _setDebugMeasuredActivePowerEwma(int value) {
        this.getDebugMeasuredActivePowerEwmaChannel().setNextValue(value);
    }

    /**
     * Only stores the band the implementation reports; no comparison with DEBUG_ERROR happens in
     * this interface.
     */
    public default IntegerReadChannel getDebugDeadbandChannel() {
        return this.channel(ChannelId.DEBUG_DEADBAND);
    }

    public default Value<Integer> getDebugDeadband() {
        return this.getDebugDeadbandChannel().value();
    }

    public default void _setDebugDeadband(Integer value) {
        this.getDebugDeadbandChannel().setNextValue(value);
    }

    public default void _setDebugDeadband(int value) {
        this.getDebugDeadbandChannel().setNextValue(value);
    }

    /**
     * Like the deadband, this band is computed elsewhere and only published here for inspection.
     */
    public default IntegerReadChannel getDebugSetpointProximityBandChannel() {
        return this.channel(ChannelId.DEBUG_SETPOINT_PROXIMITY_BAND);
    }

    public default Value<Integer> getDebugSetpointProximityBand() {
        return this.getDebugSetpointProximityBandChannel().value();
    }

    public default void _setDebugSetpointProximityBand(Integer value) {
        this.getDebugSetpointProximityBandChannel().setNextValue(value);
    }

    public default void _setDebugSetpointProximityBand(int value) {
        this.getDebugSetpointProximityBandChannel().setNextValue(value);
    }

    /**
     * Per its Doc this band is measured against the current limit, not against the setpoint, which
     * sets it apart from the proximity band above.
     */
    public default IntegerReadChannel getDebugCurtailmentTrackingBandChannel() {
        return this.channel(ChannelId.DEBUG_CURTAILMENT_TRACKING_BAND);
    }

    public default Value<Integer> getDebugCurtailmentTrackingBand() {
        return this.getDebugCurtailmentTrackingBandChannel().value();
    }

    public default void _setDebugCurtailmentTrackingBand(Integer value) {
        this.getDebugCurtailmentTrackingBandChannel().setNextValue(value);
    }

    public default void _setDebugCurtailmentTrackingBand(int value) {
        this.getDebugCurtailmentTrackingBandChannel().setNextValue(value);
    }

    /**
     * Per its Doc the step is added to the previous limit before clamping, so together with the
     * raw and applied channels it shows each stage; e.g. previous limit 6000 W plus step 800 W
     * gives a raw 6800 W, which an upper bound of 6500 W would clamp to an applied 6500 W.
     */
    public default IntegerReadChannel getDebugControllerStepChannel() {
        return this.channel(ChannelId.DEBUG_CONTROLLER_STEP);
    }

    public default Value<Integer> getDebugControllerStep() {
        return this.getDebugControllerStepChannel().value();
    }

    public default void _setDebugControllerStep(Integer value) {
        this.getDebugControllerStepChannel().setNextValue(value);
    }

    public default void _setDebugControllerStep(int value) {
        this.getDebugControllerStepChannel().setNextValue(value);
    }

    public default StringReadChannel getDebugReasonChannel() {
        return this.channel(ChannelId.DEBUG_REASON);
    }

    public default Value<String> getDebugReason() {
        return this.getDebugReasonChannel().value();
    }

    /**
     * Only a String overload exists, as there is no primitive counterpart; the signature lets a
     * caller pass null.
     */
    public default void _setDebugReason(String value) {
        this.getDebugReasonChannel().setNextValue(value);
    }

    /**
     * Holds the value before clamping, so it can lie outside the range the applied limit is kept
     * within.
     */
    public default IntegerReadChannel getDebugSetActivePowerRawChannel() {
        return this.channel(ChannelId.DEBUG_SET_ACTIVE_POWER_RAW);
    }

    public default Value<Integer> getDebugSetActivePowerRaw() {
        return this.getDebugSetActivePowerRawChannel().value();
    }

    public default void _setDebugSetActivePowerRaw(Integer value) {
        this.getDebugSetActivePowerRawChannel().setNextValue(value);
    }

    public default void _setDebugSetActivePowerRaw(int value) {
        this.getDebugSetActivePowerRawChannel().setNextValue(value);
    }

    /**
     * Holds the limit after clamping, i.e. the value actually commanded; compare with the raw
     * channel to see whether clamping took effect.
     */
    public default IntegerReadChannel getDebugSetActivePowerChannel() {
        return this.channel(ChannelId.DEBUG_SET_ACTIVE_POWER);
    }

    public default Value<Integer> getDebugSetActivePower() {
        return this.getDebugSetActivePowerChannel().value();
    }

    public default void _setDebugSetActivePower(Integer value) {
        this.getDebugSetActivePowerChannel().setNextValue(value);
    }

    public default void _setDebugSetActivePower(int value) {
        this.getDebugSetActivePowerChannel().setNextValue(value);
    }

    /**
     * Reports the bound used for clamping; the clamping itself is done by the implementation, not
     * here.
     */
    public default IntegerReadChannel getDebugUpperBoundChannel() {
        return this.channel(ChannelId.DEBUG_UPPER_BOUND);
    }

    public default Value<Integer> getDebugUpperBound() {
        return this.getDebugUpperBoundChannel().value();
    }

    public default void _setDebugUpperBound(Integer value) {
        this.getDebugUpperBoundChannel().setNextValue(value);
    }

    public default void _setDebugUpperBound(int value) {
        this.getDebugUpperBoundChannel().setNextValue(value);
    }

    /**
     * Callers read the timestamp through this channel's value().
     */
    public default LongReadChannel getLastRunTimeChannel() {
        return this.channel(ChannelId.LAST_RUN_TIME);
    }

    /**
     * Takes a primitive long, so this method cannot write null; per the channel's unit the value
     * is in seconds, not milliseconds.
     */
    public default void _setLastRunTime(long value) {
        this.getLastRunTimeChannel().setNextValue(value);
    }
}
