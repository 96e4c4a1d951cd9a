package io.vellarel.stubs.digitalinput;

import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.metatype.annotations.Designate;

/**
 * STAND-IN for a digital input device (a relay or I/O board): not a driver. Its boolean channels
 * {@code Input1}..{@code Input4} take their values from its configuration, so editing its file
 * changes them while the program runs.
 */
@Designate(ocd = Config.class, factory = true)
@Component(name = "Stub.IO.DigitalInput", immediate = true, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class DigitalInputStub extends AbstractVellarelComponent implements VellarelComponent {

	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		INPUT1, INPUT2, INPUT3, INPUT4;

		@Override
		public Doc doc() {
			return Doc.of(VellarelType.BOOLEAN);
		}
	}

	public DigitalInputStub() {
		super(VellarelComponent.ChannelId.values(), ChannelId.values());
	}

	@Activate
	private void activate(ComponentContext context, Config config) {
		super.activate(context, config.id(), config.alias(), config.enabled());
		this.apply(config);
	}

	@Modified
	private void modified(ComponentContext context, Config config) {
		super.modified(context, config.id(), config.alias(), config.enabled());
		this.apply(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	private void apply(Config config) {
		this.channel(ChannelId.INPUT1).setNextValue(config.input1());
		this.channel(ChannelId.INPUT2).setNextValue(config.input2());
		this.channel(ChannelId.INPUT3).setNextValue(config.input3());
		this.channel(ChannelId.INPUT4).setNextValue(config.input4());
	}
}
