package io.vellarel.common.tariff.api.spottariff;

/**
 * A bidding zone of the day-ahead market.
 */
public enum BiddingZone {
	/**
	 * Germany and Luxembourg.
	 */
	DE_LU, //
	/**
	 * Austria.
	 */
	AT; //
}
