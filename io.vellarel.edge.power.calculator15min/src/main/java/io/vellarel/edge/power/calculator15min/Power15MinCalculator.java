/*
 * Declares the channels through which the 15-minute power calculator publishes the latest source
 * reading and the current window's statistics, alongside the controller and component channels.
 */
package io.vellarel.edge.power.calculator15min;

import io.vellarel.common.channel.PersistencePriority;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;

public interface Power15MinCalculator extends Controller, VellarelComponent {

	/**
	 * Every channel is stored at high persistence priority. Power values are integer watts, while
	 * window start and accumulated energy are longs without a unit.
	 */
	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		SOURCE_POWER(Doc.of(VellarelType.INTEGER).unit(Unit.WATT).persistencePriority(PersistencePriority.HIGH)
				.text("Last observed source active power")), //
		/**
		 * Holds the aligned window start as UTC epoch seconds, always a multiple of 900.
		 */
		WINDOW_START(Doc.of(VellarelType.LONG).persistencePriority(PersistencePriority.HIGH)
				.text("Epoch seconds (UTC) of current 15-minute window start")), //
		ELAPSED_SECONDS(Doc.of(VellarelType.INTEGER).unit(Unit.SECONDS).persistencePriority(PersistencePriority.HIGH)
				.text("Elapsed seconds in current 15-minute window")), //
		REMAINING_SECONDS(Doc.of(VellarelType.INTEGER).unit(Unit.SECONDS).persistencePriority(PersistencePriority.HIGH)
				.text("Remaining seconds in current 15-minute window")), //
		ACCUMULATED_ENERGY_WS(Doc.of(VellarelType.LONG).persistencePriority(PersistencePriority.HIGH)
				.text("Estimated energy since window start [Ws]")), //
		AVERAGE_POWER(Doc.of(VellarelType.INTEGER).unit(Unit.WATT).persistencePriority(PersistencePriority.HIGH)
				.text("Average active power over elapsed window")), //
		MIN_POWER(Doc.of(VellarelType.INTEGER).unit(Unit.WATT).persistencePriority(PersistencePriority.HIGH)
				.text("Minimum active power in current window")), //
		MAX_POWER(Doc.of(VellarelType.INTEGER).unit(Unit.WATT).persistencePriority(PersistencePriority.HIGH)
				.text("Maximum active power in current window")), //
		/**
		 * Stays empty until the first window has been completed, because the calculation reports
		 * null until then.
		 */
		LAST_WINDOW_AVERAGE_POWER(Doc.of(VellarelType.INTEGER).unit(Unit.WATT).persistencePriority(PersistencePriority.HIGH)
				.text("Average active power of previous completed 15-minute window")), //
		/**
		 * Extrapolates the current window's average by assuming the latest power holds until the
		 * window ends.
		 */
		PROJECTED_FINAL_AVERAGE_POWER(Doc.of(VellarelType.INTEGER).unit(Unit.WATT).persistencePriority(PersistencePriority.HIGH)
				.text("Projected average active power at the end of the current 15-minute window")), //
		;

		/**
		 * Metadata describing the type, unit, persistence and text of the channel, returned
		 * unchanged by doc().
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
