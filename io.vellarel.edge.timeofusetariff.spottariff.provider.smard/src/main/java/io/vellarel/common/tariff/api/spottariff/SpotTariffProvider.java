package io.vellarel.common.tariff.api.spottariff;

import io.vellarel.common.tariff.api.TariffProvider;

import java.util.List;

/**
 * Provides spot tariffs, one per bidding zone.
 */
public interface SpotTariffProvider extends TariffProvider {

	@Override
	List<SpotTariff> getTariffs();
}
