package io.vellarel.common.tariff.api;

import java.time.Clock;
import java.util.List;

/**
 * Provides tariffs and keeps them up to date.
 */
public interface TariffProvider {

	/**
	 * The clock that the provider reads the current time from.
	 */
	Clock getClock();

	/**
	 * The tariffs known so far.
	 */
	List<? extends Tariff> getTariffs();

	/**
	 * The status of the last update of each tariff.
	 */
	List<TariffUpdateStatus> getUpdateStatuses();
}
