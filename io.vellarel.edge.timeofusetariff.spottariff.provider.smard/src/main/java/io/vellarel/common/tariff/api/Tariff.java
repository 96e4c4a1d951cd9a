package io.vellarel.common.tariff.api;

import java.time.Instant;

/**
 * A tariff: the price of energy over time.
 */
public interface Tariff {

	/**
	 * The price in EUR/MWh that holds at the given time; null where it is not known.
	 */
	Double getPrice(Instant time);
}
