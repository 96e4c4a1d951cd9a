package io.vellarel.common.tariff.smard;

/**
 * The settings of a {@link SmardTariffProvider} taken from its component's configuration.
 *
 * @param serviceRanking the ranking of the provider among the tariff providers
 */
public record SmardTariffConfig(int serviceRanking) {
}
