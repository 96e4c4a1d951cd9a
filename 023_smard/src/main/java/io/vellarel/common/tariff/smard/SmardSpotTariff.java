package io.vellarel.common.tariff.smard;

import io.vellarel.common.tariff.api.spottariff.BiddingZone;
import io.vellarel.common.tariff.api.spottariff.SpotTariff;

import java.time.Duration;
import java.time.Instant;
import java.util.NavigableMap;

/**
 * The day-ahead prices of one bidding zone as fetched from SMARD: each price holds from its
 * start for one resolution step.
 */
record SmardSpotTariff(BiddingZone biddingZone, NavigableMap<Instant, Double> prices, Duration resolution)
		implements SpotTariff {

	@Override
	public BiddingZone getBiddingZone() {
		return this.biddingZone;
	}

	@Override
	public Double getPrice(Instant time) {
		var entry = this.prices.floorEntry(time);
		if (entry == null || !time.isBefore(entry.getKey().plus(this.resolution))) {
			return null;
		}
		return entry.getValue();
	}
}
