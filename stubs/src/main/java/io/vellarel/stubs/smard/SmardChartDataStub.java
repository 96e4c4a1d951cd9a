package io.vellarel.stubs.smard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * STAND-IN for the SMARD chart-data API (day-ahead prices), not part of the program: an HTTP
 * server on the loopback address answering
 * <ul>
 * <li>{@code /FILTER/REGION/index_hour.json} with {@code {"timestamps": [...]}}: the
 * starts (Monday 00:00 UTC, in ms) of the weekly series files of the last four weeks up to the
 * week of tomorrow;
 * <li>{@code /FILTER/REGION/FILTER_REGION_hour_START.json} with
 * {@code {"series": [[ms, price], ...]}}: one entry per hour of the week from START, the price
 * in EUR/MWh computed from the entry's time and the filter (a daily curve), null from the day
 * after tomorrow on (not yet auctioned).
 * </ul>
 * Start: {@code java -cp 'launcher/target/felix/bundle/*' io.vellarel.stubs.smard.SmardChartDataStub [port]}
 * (default port 20901); the program reads it with {@code -Dio.vellarel.smard.url=http://127.0.0.1:PORT}.
 */
public class SmardChartDataStub {

	private static final Pattern INDEX = Pattern.compile("/(\\d+)/([A-Za-z-]+)/index_hour\\.json");
	private static final Pattern SERIES = Pattern
			.compile("/(\\d+)/([A-Za-z-]+)/\\1_\\2_hour_(\\d+)\\.json");

	public static void main(String[] args) throws IOException {
		var port = args.length > 0 ? Integer.parseInt(args[0]) : 20901;
		var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", SmardChartDataStub::handle);
		server.start();
		System.out.println("SMARD chart-data stand-in on http://127.0.0.1:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		var path = exchange.getRequestURI().getPath();
		var now = Instant.now();
		String body = null;
		var index = INDEX.matcher(path);
		var series = SERIES.matcher(path);
		if (index.matches()) {
			body = "{\"timestamps\":" + weekStarts(now) + "}";
		} else if (series.matches()) {
			body = "{\"series\":" + series(Integer.parseInt(series.group(1)), Long.parseLong(series.group(3)), now) + "}";
		}
		System.out.println(exchange.getRequestMethod() + " " + path + " -> " + (body == null ? 404 : 200));
		var bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "application/json");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static ArrayList<Long> weekStarts(Instant now) {
		var last = now.plus(Duration.ofDays(1)).atZone(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS)
				.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		var starts = new ArrayList<Long>();
		for (var week = 3; week >= 0; week--) {
			starts.add(last.minusWeeks(week).toInstant().toEpochMilli());
		}
		return starts;
	}

	private static String series(int filter, long start, Instant now) {
		var auctioned = now.atZone(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS).plusDays(2).toInstant();
		var entries = new ArrayList<String>();
		for (var time = Instant.ofEpochMilli(start); time.isBefore(Instant.ofEpochMilli(start).plus(Duration.ofDays(7))); time = time
				.plus(Duration.ofHours(1))) {
			var price = time.isBefore(auctioned) ? String.format(Locale.ROOT, "%.2f", price(filter, time)) : "null";
			entries.add("[" + time.toEpochMilli() + "," + price + "]");
		}
		return "[" + String.join(",", entries) + "]";
	}

	/**
	 * Low at night and midday, high in the morning and evening; each filter a little apart.
	 */
	private static double price(int filter, Instant time) {
		var hour = time.atZone(ZoneOffset.UTC).getHour();
		return 80 + 30 * Math.sin(2 * Math.PI * (hour - 3) / 12) + filter % 10;
	}
}
