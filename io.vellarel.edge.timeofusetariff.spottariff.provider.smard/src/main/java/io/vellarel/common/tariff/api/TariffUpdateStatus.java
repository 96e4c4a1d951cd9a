package io.vellarel.common.tariff.api;

import java.time.Instant;

/**
 * The outcome of one update of a tariff.
 *
 * @param name  the name of the updated tariff
 * @param time  when the update ended
 * @param error why it failed; null if it succeeded
 */
public record TariffUpdateStatus(String name, Instant time, String error) {

	public boolean isSuccessful() {
		return this.error == null;
	}
}
