package io.vellarel.edge.timeofusetariff.spottariff.provider;

import io.vellarel.common.tariff.api.Tariff;
import io.vellarel.common.tariff.api.TariffUpdateStatus;
import io.vellarel.common.tariff.api.spottariff.SpotTariff;
import io.vellarel.common.tariff.api.spottariff.SpotTariffProvider;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.event.EdgeEventConstants;
import io.vellarel.edge.timeofusetariff.api.TariffComponent;

import java.util.List;
import java.util.stream.Collectors;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * A component that is a {@link SpotTariffProvider} by an underlying provider: before each
 * process image it mirrors the current price of each tariff into the channel
 * {@code <prefix>_PRICE} (e.g. {@code DeLuPrice}) and hands the failed updates to
 * {@link #setChannelsForUpdateFailures(List)}.
 */
public abstract class AbstractMirroredSpotTariffProviderComponent extends AbstractVellarelComponent
		implements SpotTariffProvider, TariffComponent, EventHandler {

	/**
	 * The channel of a tariff's current price in EUR/MWh.
	 */
	private record PriceChannelId(String name) implements io.vellarel.edge.common.channel.ChannelId {

		@Override
		public Doc doc() {
			return Doc.of(VellarelType.DOUBLE).text("Current price [EUR/MWh]");
		}
	}

	private List<TariffUpdateStatus> updateFailures = List.of();

	protected AbstractMirroredSpotTariffProviderComponent(io.vellarel.edge.common.channel.ChannelId[] firstInitialChannelIds,
			io.vellarel.edge.common.channel.ChannelId[]... furtherInitialChannelIds) {
		super(firstInitialChannelIds, furtherInitialChannelIds);
	}

	/**
	 * The provider whose tariffs are mirrored; null for none.
	 */
	public abstract SpotTariffProvider getUnderlyingProvider();

	/**
	 * Sets the component's channels for the updates that failed; an empty list for none.
	 */
	protected abstract void setChannelsForUpdateFailures(List<TariffUpdateStatus> updateFailures);

	/**
	 * The prefix of the channels of the tariff.
	 */
	protected abstract String getChannelPrefixForTariff(Tariff tariff);

	@Override
	public List<SpotTariff> getTariffs() {
		var provider = this.getUnderlyingProvider();
		return provider == null ? List.of() : provider.getTariffs();
	}

	@Override
	public List<TariffUpdateStatus> getUpdateStatuses() {
		var provider = this.getUnderlyingProvider();
		return provider == null ? List.of() : provider.getUpdateStatuses();
	}

	@Override
	public void handleEvent(Event event) {
		if (!this.isEnabled() || !EdgeEventConstants.TOPIC_CYCLE_BEFORE_PROCESS_IMAGE.equals(event.getTopic())) {
			return;
		}
		var now = this.getClock().instant();
		for (var tariff : this.getTariffs()) {
			this.priceChannel(tariff).setNextValue(tariff.getPrice(now));
		}
		this.updateFailures = this.getUpdateStatuses().stream() //
				.filter(status -> !status.isSuccessful()) //
				.toList();
		this.setChannelsForUpdateFailures(this.updateFailures);
	}

	@Override
	public String debugLog() {
		if (!this.isEnabled()) {
			return null;
		}
		var prices = this.getTariffs().stream() //
				.map(tariff -> this.getChannelPrefixForTariff(tariff) + ":"
						+ this.priceChannel(tariff).value().asString()) //
				.collect(Collectors.joining("|"));
		return (prices.isEmpty() ? "no prices" : prices + " EUR/MWh")
				+ (this.updateFailures.isEmpty() ? "" : "|UpdateFailure");
	}

	private Channel<?> priceChannel(Tariff tariff) {
		var channelId = new PriceChannelId(this.getChannelPrefixForTariff(tariff) + "_PRICE");
		var channel = this._channel(channelId.id());
		return channel != null ? channel : this.addChannel(channelId);
	}
}
