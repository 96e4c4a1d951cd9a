/*
 * Wraps a SmardTariffProvider in an OSGi component whose base class mirrors that provider's spot
 * tariffs into channels. On activation, the provider is built from the configured service ranking,
 * the HTTP bridge factory, the component manager's clock and the component id. Deactivation stops
 * and drops it. The base class reaches the provider through getUnderlyingProvider and calls back
 * for channel prefixes and update-failure reporting.
 */
package io.vellarel.edge.timeofusetariff.spottariff.provider.smard;

import io.vellarel.common.bridge.http.api.BridgeHttpFactory;
import io.vellarel.common.tariff.api.Tariff;
import io.vellarel.common.tariff.api.TariffProvider;
import io.vellarel.common.tariff.api.TariffUpdateStatus;
import io.vellarel.common.tariff.api.spottariff.SpotTariff;
import io.vellarel.common.tariff.api.spottariff.SpotTariffProvider;
import io.vellarel.common.tariff.smard.SmardTariffConfig;
import io.vellarel.common.tariff.smard.SmardTariffProvider;
import io.vellarel.edge.common.channel.ChannelUtils;
import io.vellarel.edge.common.component.ComponentManager;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.event.EdgeEventConstants;
import io.vellarel.edge.timeofusetariff.api.TariffComponent;
import io.vellarel.edge.timeofusetariff.spottariff.provider.AbstractMirroredSpotTariffProviderComponent;

import java.time.Clock;
import java.util.List;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.EventHandler;
import org.osgi.service.event.propertytypes.EventTopics;
import org.osgi.service.metatype.annotations.Designate;

@Designate(ocd = Config.class, factory = true)
@Component(//
		name = "Tariff.SpotTariff.SMARD", //
		immediate = true, //
		configurationPolicy = ConfigurationPolicy.REQUIRE //
)
@EventTopics(EdgeEventConstants.TOPIC_CYCLE_BEFORE_PROCESS_IMAGE)
public class EdgeSmardTariffProviderImpl extends AbstractMirroredSpotTariffProviderComponent
		implements EdgeSmardTariffProvider, SpotTariffProvider, TariffProvider, VellarelComponent, EventHandler {

	@Reference
	private BridgeHttpFactory bridgeHttpFactory;

	@Reference
	private ComponentManager componentManager;

	private SmardTariffProvider provider;

	public EdgeSmardTariffProviderImpl() {
		super(//
				VellarelComponent.ChannelId.values(), //
				TariffComponent.ChannelId.values(), //
				EdgeSmardTariffProvider.ChannelId.values() //
		);
	}

	@Activate
	protected synchronized void activate(ComponentContext context, Config config) {
		// A disabled configuration activates the base class with enabled set to false and creates
		// no provider, so getUnderlyingProvider returns null.
		if (!config.enabled()) {
			super.activate(context, config.id(), config.alias(), false);
			return;
		}
		var providerConfig = new SmardTariffConfig(config.service_ranking());
		this.provider = new SmardTariffProvider(providerConfig, this.bridgeHttpFactory, this.componentManager.getClock(),
				config.id());
		// The provider is assigned before the base class activates, so getUnderlyingProvider
		// already returns it during that call; the provider itself is started only afterwards.
		super.activate(context, config.id(), config.alias(), true);
		this.provider.activate();
	}

	@Deactivate
	@Override
	protected synchronized void deactivate() {
		// The provider is null after a disabled activation; clearing the field keeps a stopped
		// provider from being handed out again.
		if (this.provider != null) {
			this.provider.deactivate();
			this.provider = null;
		}
		super.deactivate();
	}

	@Override
	public SpotTariffProvider getUnderlyingProvider() {
		return this.provider;
	}

	@Override
	protected void setChannelsForUpdateFailures(List<TariffUpdateStatus> updateFailures) {
		// One failure or several set the same warning channel to true, and an empty list resets it
		// to false.
		ChannelUtils.setValue(this, EdgeSmardTariffProvider.ChannelId.UPDATE_FAILURE, !updateFailures.isEmpty());
	}

	@Override
	protected String getChannelPrefixForTariff(Tariff tariff) {
		// Every tariff handed in is cast to SpotTariff. The prefix is the bidding zone's enum
		// constant name, so a zone constant DE_LU yields the prefix "DE_LU".
		return ((SpotTariff) tariff).getBiddingZone().name();
	}

	@Override
	public Clock getClock() {
		// This is the same clock source the provider was built with in activate.
		return this.componentManager.getClock();
	}
}
