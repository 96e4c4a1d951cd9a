/*
 * Declares the SMARD spot-tariff component type by combining the component, tariff-component and
 * spot-tariff-provider contracts. It adds one warning-level channel that signals failed tariff
 * updates.
 */
package io.vellarel.edge.timeofusetariff.spottariff.provider.smard;

import io.vellarel.common.channel.Level;
import io.vellarel.common.tariff.api.spottariff.SpotTariffProvider;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.timeofusetariff.api.TariffComponent;
import io.vellarel.edge.timeofusetariff.spottariff.provider.AbstractMirroredSpotTariffProviderComponent;

public interface EdgeSmardTariffProvider extends VellarelComponent, TariffComponent, SpotTariffProvider {

	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		/**
		 * The translation key is looked up relative to the shared mirrored-provider base class
		 * rather than this interface.
		 */
		UPDATE_FAILURE(Doc.of(Level.WARNING)//
				.translationKey(AbstractMirroredSpotTariffProviderComponent.class, "smard.updateFailure")//
		);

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
