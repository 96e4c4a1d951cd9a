package io.vellarel.common.tariff.smard;

import io.vellarel.common.tariff.api.spottariff.BiddingZone;
import io.vellarel.common.tariff.api.spottariff.SpotTariff;

import java.time.Duration;
import java.time.Instant;
import java.util.NavigableMap;

/**
 * The day-ahead prices of one bidding zone as fetched from SMARD: each price holds from its
 * start for one hour, the resolution that is fetched.
 */
record SmardSpotTariff(BiddingZone biddingZone, NavigableMap<Instant, Double> prices) implements SpotTariff {

	private static final Duration RESOLUTION = Duration.ofHours(1);

	@Override
	public BiddingZone getBiddingZone() {
		return this.biddingZone;
	}

	@Override
	public Double getPrice(Instant time) {
		var entry = this.prices.floorEntry(time);
		if (entry == null || !time.isBefore(entry.getKey().plus(RESOLUTION))) {
			return null;
		}
		return entry.getValue();
	}
}
