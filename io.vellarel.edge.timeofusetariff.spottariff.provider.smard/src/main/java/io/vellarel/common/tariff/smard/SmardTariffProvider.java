/*
 * Keeps the latest hourly prices and the outcome of the last update for each bidding zone,
 * refreshed by a loop on one daemon thread. activate takes an HTTP bridge from the factory and
 * starts the loop; deactivate stops the thread and gives the bridge back. update needs that
 * bridge, so it may only run between the two calls. Each update walks the zones in turn, with
 * fetch reading the index and then the series files through get. Success replaces the zone's
 * tariff, while failure only records the error, so the earlier prices stay available. Getters
 * return sorted snapshots of concurrent maps and may run while the loop writes.
 */
package io.vellarel.common.tariff.smard;

import com.google.gson.JsonElement;

import io.vellarel.common.bridge.http.api.BridgeHttp;
import io.vellarel.common.bridge.http.api.BridgeHttpFactory;
import io.vellarel.common.bridge.http.api.HttpMethod;
import io.vellarel.common.tariff.api.TariffUpdateStatus;
import io.vellarel.common.tariff.api.spottariff.BiddingZone;
import io.vellarel.common.tariff.api.spottariff.SpotTariff;
import io.vellarel.common.tariff.api.spottariff.SpotTariffProvider;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the day-ahead prices of each bidding zone from the SMARD chart-data API and keeps them.
 *
 * <p>
 * Per zone, the index {@code BASE/FILTER/REGION/index_hour.json} lists the start times of the
 * series files ({@code {"timestamps": [ms, ...]}}); the file holding the current time and the
 * later ones are fetched from {@code BASE/FILTER/REGION/FILTER_REGION_hour_START.json}
 * ({@code {"series": [[ms, price or null], ...]}}, prices in EUR/MWh). An update runs at
 * activation, then every 15 minutes, or after 30 seconds while an update failed. The base URL is
 * the system property {@value #URL_PROPERTY}.
 */
public class SmardTariffProvider implements SpotTariffProvider {

	/**
	 * The property is read once in the constructor, so setting it later affects only providers
	 * created afterwards.
	 */
	public static final String URL_PROPERTY = "io.vellarel.smard.url";

	private static final String DEFAULT_URL = "https://www.smard.de/app/chart_data";
	private static final String RESOLUTION = "hour";
	private static final Duration UPDATE_INTERVAL = Duration.ofMinutes(15);
	private static final Duration RETRY_INTERVAL = Duration.ofSeconds(30);
	/**
	 * Used for both timeouts of every request's endpoint.
	 */
	private static final int TIMEOUT = 10_000;

	/**
	 * The chart-data filter and region of each zone's day-ahead price.
	 */
	private static final Map<BiddingZone, String> FILTERS = Map.of(//
			BiddingZone.DE_LU, "4169/DE-LU", //
			BiddingZone.AT, "4170/AT");

	private final Logger log = LoggerFactory.getLogger(SmardTariffProvider.class);

	private final BridgeHttpFactory bridgeHttpFactory;
	private final Clock clock;
	private final String id;
	private final String baseUrl;
	/**
	 * Concurrent maps, because the update thread writes them while getters run on other threads.
	 * Each map holds at most one entry per zone; tariffs are replaced only on success, statuses on
	 * every attempt.
	 */
	private final Map<BiddingZone, SpotTariff> tariffs = new ConcurrentHashMap<>();
	private final Map<BiddingZone, TariffUpdateStatus> statuses = new ConcurrentHashMap<>();

	/**
	 * Set only between activate and deactivate; get, and therefore update, needs it.
	 */
	private BridgeHttp bridgeHttp;
	private ScheduledExecutorService executor;

	public SmardTariffProvider(SmardTariffConfig config, BridgeHttpFactory bridgeHttpFactory, Clock clock, String id) {
		this.bridgeHttpFactory = bridgeHttpFactory;
		this.clock = clock;
		this.id = id;
		this.baseUrl = System.getProperty(URL_PROPERTY, DEFAULT_URL);
	}

	/**
	 * Starts the updates.
	 */
	public synchronized void activate() {
		this.bridgeHttp = this.bridgeHttpFactory.get();
		this.executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
			var thread = new Thread(runnable, "SMARD " + this.id);
			thread.setDaemon(true);
			return thread;
		});
		// The first update runs on the executor thread at once, so activate returns without
		// waiting for the network.
		this.executor.execute(this::updateAndSchedule);
	}

	/**
	 * Stops the updates.
	 */
	public synchronized void deactivate() {
		if (this.executor != null) {
			// shutdownNow interrupts a running update. Clearing the field under the same lock that
			// updateAndSchedule takes keeps a finishing update from scheduling on the stopped
			// executor.
			this.executor.shutdownNow();
			this.executor = null;
		}
		if (this.bridgeHttp != null) {
			this.bridgeHttpFactory.unget(this.bridgeHttp);
			this.bridgeHttp = null;
		}
	}

	private void updateAndSchedule() {
		// The update runs outside the lock, so deactivate is not held up by network calls; only
		// the check and the scheduling are locked.
		var delay = this.update() ? UPDATE_INTERVAL : RETRY_INTERVAL;
		synchronized (this) {
			if (this.executor != null) {
				this.executor.schedule(this::updateAndSchedule, delay.toMillis(), TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Updates the prices of every zone and records each zone's status.
	 *
	 * @return whether all zones were updated
	 */
	boolean update() {
		var success = true;
		for (var zone : BiddingZone.values()) {
			try {
				var prices = this.fetch(FILTERS.get(zone));
				this.tariffs.put(zone, new SmardSpotTariff(zone, prices));
				this.statuses.put(zone, new TariffUpdateStatus(zone.name(), this.clock.instant(), null));
				this.log.info("[" + this.id + "] Updated " + zone + ": " + prices.size() + " prices");
			} catch (Exception e) {
				success = false;
				// A failed request surfaces from the future as an ExecutionException, so its cause
				// is reported instead, for example the response-status error thrown by get.
				var cause = e instanceof ExecutionException && e.getCause() != null ? e.getCause() : e;
				var error = cause.getClass().getSimpleName() + ": " + cause.getMessage();
				this.statuses.put(zone, new TariffUpdateStatus(zone.name(), this.clock.instant(), error));
				this.log.warn("[" + this.id + "] Update of " + zone + " failed: " + error);
				// Restores the interrupt flag and skips the remaining zones, which keep their
				// previous status, so a shutdown ends the loop without further requests.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return success;
	}

	private TreeMap<Instant, Double> fetch(String filter) throws Exception {
		var path = this.baseUrl + "/" + filter + "/";
		// For the filter 4169/DE-LU this gives the file prefix 4169_DE-LU_hour_, to which a start
		// time and .json are appended.
		var name = filter.replace('/', '_') + "_" + RESOLUTION + "_";
		var now = this.clock.millis();
		var timestamps = new ArrayList<Long>();
		for (var timestamp : this.get(path + "index_" + RESOLUTION + ".json").getAsJsonObject().getAsJsonArray("timestamps")) {
			timestamps.add(timestamp.getAsLong());
		}
		// The index order is not relied on; sorting lets the next step take the latest start that
		// is not after now.
		timestamps.sort(Comparator.naturalOrder());
		// the file holding the current time, and the later ones
		var first = timestamps.stream().filter(t -> t <= now).reduce((a, b) -> b).orElse(Long.MIN_VALUE);
		var prices = new TreeMap<Instant, Double>();
		for (var timestamp : timestamps) {
			// Files older than the one holding now are skipped: with starts t-1w, t and t+1w and
			// now at t+1.5h, only t and t+1w are fetched. If every start lies after now, first is
			// Long.MIN_VALUE and every file is fetched.
			if (timestamp < first) {
				continue;
			}
			for (var entry : this.get(path + name + timestamp + ".json").getAsJsonObject().getAsJsonArray("series")) {
				var pair = entry.getAsJsonArray();
				// Hours whose price is null get no entry, so getPrice returns null for them.
				if (!pair.get(1).isJsonNull()) {
					prices.put(Instant.ofEpochMilli(pair.get(0).getAsLong()), pair.get(1).getAsDouble());
				}
			}
		}
		// Throwing here makes the zone count as failed, so an empty result never replaces the
		// zone's earlier prices.
		if (prices.isEmpty()) {
			throw new IllegalStateException("No prices in " + path);
		}
		return prices;
	}

	private JsonElement get(String url) throws Exception {
		var endpoint = new BridgeHttp.Endpoint(url, HttpMethod.GET, TIMEOUT, TIMEOUT, null, Map.of());
		// Blocks the update thread until the response arrives or the request fails.
		var response = this.bridgeHttp.requestJson(endpoint).get();
		if (response.status().isError()) {
			throw new IllegalStateException(
					"Response status " + response.status().code() + " (" + response.status().description() + ") for " + url);
		}
		return response.data();
	}

	@Override
	public Clock getClock() {
		return this.clock;
	}

	@Override
	public List<SpotTariff> getTariffs() {
		// Ordered by the enum's declaration order, so DE_LU comes before AT.
		return this.tariffs.values().stream() //
				.sorted(Comparator.comparing(SpotTariff::getBiddingZone)) //
				.toList();
	}

	@Override
	public List<TariffUpdateStatus> getUpdateStatuses() {
		// Ordered by zone name as text, so AT comes before DE_LU, unlike the order in getTariffs.
		return this.statuses.values().stream() //
				.sorted(Comparator.comparing(TariffUpdateStatus::name)) //
				.toList();
	}
}
