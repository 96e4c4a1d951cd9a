/*
 * Runs as a configured controller that, on each run, reads an integer power value from a
 * configured channel. It feeds that value with the current time into a single
 * Power15MinCalculation and copies the resulting snapshot into this component's channels. All
 * window state lives in that one calculation object, so all runs of an instance share one running
 * window.
 */
package io.vellarel.edge.power.calculator15min;

import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.common.types.ChannelAddress;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.ComponentManager;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.type.TypeUtils;
import io.vellarel.edge.controller.api.Controller;

import java.time.Instant;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.metatype.annotations.Designate;

@Designate(ocd = Config.class, factory = true)
@Component(name = "Power.15MinCalculator", //
		immediate = true, //
		configurationPolicy = ConfigurationPolicy.REQUIRE //
)
public class Power15MinCalculatorImpl extends AbstractVellarelComponent implements Power15MinCalculator, Controller, VellarelComponent {

	/**
	 * Kept for the lifetime of this object, so energy and extremes accumulate across runs, with
	 * each run counting as one sample.
	 */
	private final Power15MinCalculation calculation = new Power15MinCalculation();

	@Reference
	private ComponentManager componentManager;

	private ChannelAddress sourceChannelAddress;

	public Power15MinCalculatorImpl() {
		super(//
				VellarelComponent.ChannelId.values(), //
				Controller.ChannelId.values(), //
				Power15MinCalculator.ChannelId.values() //
		);
	}

	@Activate
	private void activate(ComponentContext context, Config config) throws VellarelError.VellarelNamedException {
		super.activate(context, config.id(), config.alias(), config.enabled());

		// The configured address is parsed once here; run depends on it being set, so run must not
		// be called before activation.
		this.sourceChannelAddress = ChannelAddress.fromString(config.sourceChannelAddress());
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	public void run() throws VellarelError.VellarelNamedException {
		final var channel = this.componentManager.getChannel(this.sourceChannelAddress);
		// Reading and conversion happen before update, so an exception here leaves the window
		// state untouched.
		final var sourcePower = TypeUtils.<Integer>getAsType(VellarelType.INTEGER,
				channel.value().getOrError());

		// Time comes from the component manager's clock, so window alignment and elapsed times
		// follow that clock.
		final var now = Instant.now(this.componentManager.getClock());
		final var snapshot = this.calculation.update(now, sourcePower);
		this.updateChannels(sourcePower, snapshot);
	}

	private void updateChannels(int sourcePower, Power15MinCalculation.Snapshot snapshot) {
		// Values are only staged with setNextValue; LAST_WINDOW_AVERAGE_POWER receives null until
		// the first window has been completed.
		this.channel(Power15MinCalculator.ChannelId.SOURCE_POWER).setNextValue(sourcePower);
		// The window start is written as epoch seconds to match the LONG channel type.
		this.channel(Power15MinCalculator.ChannelId.WINDOW_START).setNextValue(snapshot.windowStart().getEpochSecond());
		this.channel(Power15MinCalculator.ChannelId.ELAPSED_SECONDS).setNextValue(snapshot.elapsedSeconds());
		this.channel(Power15MinCalculator.ChannelId.REMAINING_SECONDS).setNextValue(snapshot.remainingSeconds());
		this.channel(Power15MinCalculator.ChannelId.ACCUMULATED_ENERGY_WS).setNextValue(snapshot.accumulatedEnergyWs());
		this.channel(Power15MinCalculator.ChannelId.AVERAGE_POWER).setNextValue(snapshot.averagePower());
		this.channel(Power15MinCalculator.ChannelId.MIN_POWER).setNextValue(snapshot.minPower());
		this.channel(Power15MinCalculator.ChannelId.MAX_POWER).setNextValue(snapshot.maxPower());
		this.channel(Power15MinCalculator.ChannelId.LAST_WINDOW_AVERAGE_POWER).setNextValue(snapshot.lastWindowAveragePower());
		this.channel(Power15MinCalculator.ChannelId.PROJECTED_FINAL_AVERAGE_POWER).setNextValue(snapshot.projectedFinalAveragePower());
	}

}
