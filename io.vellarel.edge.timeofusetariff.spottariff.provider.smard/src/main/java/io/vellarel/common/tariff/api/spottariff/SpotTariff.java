package io.vellarel.common.tariff.api.spottariff;

import io.vellarel.common.tariff.api.Tariff;

/**
 * The day-ahead spot price of one bidding zone.
 */
public interface SpotTariff extends Tariff {

	BiddingZone getBiddingZone();
}
