/*
 * Declares the controller's monitoring channels. Each constant pairs a channel id with a Doc that
 * gives its value type, a high persistence priority and a description with units. The
 * implementation registers these ids in its constructor next to the generic component and
 * controller channels. Each run that reaches the power step writes all twelve, exposing the window
 * timing, the energy figures in watt-seconds and the power request before and after clamping.
 */
package io.vellarel.edge.controller.peakestimation;

import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;

/**
 * Controller that targets a specific average grid power over a fixed 15-minute window
 * by controlling the ESS active power.
 *
 * Strategy:
 * - Track energy of the meter since window start using integration
 * - At each tick compute remaining seconds and derive required ESS power to track average target
 * - Constrain ESS power with an EQUALS constraint, clamped by ESS min/max capabilities
 */
public interface ControllerEssGridAverage15m extends Controller, VellarelComponent {

	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		/**
		 * Holds the window start, kept as UTC wall time and converted with a UTC offset, so it is
		 * a true epoch second.
		 */
		WINDOW_START(Doc.of(VellarelType.LONG) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Epoch seconds (UTC) of current 15-minute window start")), //
		ELAPSED_SECONDS(Doc.of(VellarelType.INTEGER) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Elapsed seconds in current window")), //
		/**
		 * The implementation clamps this to the range 0 to 900.
		 */
		REMAINING_SECONDS(Doc.of(VellarelType.INTEGER) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Remaining seconds in current window")), //
		/**
		 * This is seeded with target power times the time already elapsed when a window starts
		 * fresh, so it is not purely measured.
		 */
		ACCUMULATED_ENERGY_WS(Doc.of(VellarelType.LONG) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Estimated energy since window start [Ws] based on meter power")), //
		AVERAGE_POWER_SO_FAR(Doc.of(VellarelType.INTEGER) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Average active power over elapsed window [W]")), //
		ENERGY_DIFF_WS(Doc.of(VellarelType.LONG) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Energy deviation to target so far [Ws]")), //
		EXPECTED_FINAL_ENERGY_WS(Doc.of(VellarelType.LONG) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Expected energy at window end with current meter+request [Ws]")), //
		TARGET_FINAL_ENERGY_WS(Doc.of(VellarelType.LONG) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Target energy at window end [Ws]")), //
		/**
		 * This is published even during the first five seconds of a window, when it is not sent to
		 * the ESS.
		 */
		REQUIRED_POWER(Doc.of(VellarelType.INTEGER) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Last ESS active power request after clamping [W]")), //
		REQUIRED_POWER_RAW(Doc.of(VellarelType.INTEGER) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Computed active power request before clamping [W]")),
		TARGET_ACTIVE_POWER(Doc.of(VellarelType.INTEGER) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Configured target active power [W]")), //
		METER_ACTIVE_POWER(Doc.of(VellarelType.INTEGER) //
				.persistencePriority(io.vellarel.common.channel.PersistencePriority.HIGH) //
				.text("Last observed grid active power [W]"));

		/**
		 * Holds the metadata returned by doc(), which the framework uses to build the channel.
		 */
		private final Doc doc;

		private ChannelId(Doc doc) {
			this.doc = doc;
		}

		@Override
		public Doc doc() {
			return this.doc;
		}
	}
}
