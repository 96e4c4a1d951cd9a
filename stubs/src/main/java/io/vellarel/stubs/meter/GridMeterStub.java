package io.vellarel.stubs.meter;

import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.meter.api.ElectricityMeter;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.metatype.annotations.Designate;

/**
 * STAND-IN for a grid meter: not a driver. Its {@code ActivePower} channel takes its value from
 * the configuration attribute {@code activePower}, so editing its file changes it while the
 * program runs.
 */
@Designate(ocd = Config.class, factory = true)
@Component(name = "Stub.Meter.Grid", immediate = true, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class GridMeterStub extends AbstractVellarelComponent implements ElectricityMeter, VellarelComponent {

	public GridMeterStub() {
		super(VellarelComponent.ChannelId.values(), ElectricityMeter.ChannelId.values());
	}

	@Activate
	private void activate(ComponentContext context, Config config) {
		super.activate(context, config.id(), config.alias(), config.enabled());
		this._setActivePower(config.activePower());
	}

	@Modified
	private void modified(ComponentContext context, Config config) {
		super.modified(context, config.id(), config.alias(), config.enabled());
		this._setActivePower(config.activePower());
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	public String debugLog() {
		return "L:" + this.getActivePower().asString();
	}
}
