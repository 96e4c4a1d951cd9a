package io.vellarel.stubs.stodia;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * STAND-IN for the Stodia energy monitor REST API of a storage system, not part of the program: an
 * HTTP server on the loopback address with a simulated battery (10 kWh, up to 5 kW each way, SoC
 * starting at 50 %).
 * <ul>
 * <li>GET (any path) answers the energy monitor JSON: current unix timestamp, SoC in 0.1 %,
 * actual power, allowed charge and discharge power (0 at the SoC limits), voltages, and the
 * inverters sharing the power;
 * <li>PUT with {@code {"SET_ACTIVE_POWER_EQUALS_W": n}} answers {@code ok}; the battery then runs
 * at n W (positive discharges), limited to the allowed power, which the next GET reports.
 * </ul>
 * Start: {@code java -cp 'launcher/target/felix/bundle/*' io.vellarel.stubs.stodia.StodiaEnergyMonitorStub
 * [port] [inverters] [ok|old|error]} (default 20902, 2, ok): {@code old} answers with a timestamp 60 s
 * old, {@code error} answers every request with status 500.
 */
public class StodiaEnergyMonitorStub {

	private static final double CAPACITY_WH = 10_000;
	private static final int MAX_POWER_W = 5000;
	private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
			.withZone(ZoneOffset.UTC);

	private final int inverters;
	private final String mode;
	private double soc = 50;
	private int requestedPower = 0;
	private int power = 0;
	private double energyWh = 0;
	private long lastUpdate = System.currentTimeMillis();

	private StodiaEnergyMonitorStub(int inverters, String mode) {
		this.inverters = inverters;
		this.mode = mode;
	}

	public static void main(String[] args) throws IOException {
		var port = args.length > 0 ? Integer.parseInt(args[0]) : 20902;
		var stub = new StodiaEnergyMonitorStub(args.length > 1 ? Integer.parseInt(args[1]) : 2,
				args.length > 2 ? args[2] : "ok");
		var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", stub::handle);
		server.start();
		System.out.println("Stodia energy monitor stand-in on http://127.0.0.1:" + port + " (" + stub.inverters
				+ " inverters, mode " + stub.mode + ")");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		this.update();
		var method = exchange.getRequestMethod();
		var request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status;
		String body;
		if (this.mode.equals("error")) {
			status = 500;
			body = "error: simulated failure";
		} else if (method.equals("PUT")) {
			try {
				this.requestedPower = JsonParser.parseString(request).getAsJsonObject().get("SET_ACTIVE_POWER_EQUALS_W")
						.getAsInt();
				this.power = this.limit(this.requestedPower);
				status = 200;
				body = "ok";
			} catch (RuntimeException e) {
				status = 400;
				body = "error: expected {\"SET_ACTIVE_POWER_EQUALS_W\": n}";
			}
			System.out.println("PUT " + exchange.getRequestURI().getPath() + " " + request + " -> " + status + " " + body
					+ " (power " + this.power + " W)");
		} else {
			status = 200;
			body = this.energyMonitor().toString();
		}
		var bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Runs the battery at its power since the last request.
	 */
	private void update() {
		var now = System.currentTimeMillis();
		var wh = this.power * (now - this.lastUpdate) / 3_600_000.0;
		this.lastUpdate = now;
		this.energyWh += Math.abs(wh);
		this.soc = Math.max(0, Math.min(100, this.soc - wh / CAPACITY_WH * 100));
		this.power = this.limit(this.power);
	}

	/**
	 * The power within what the battery allows at its SoC.
	 */
	private int limit(int power) {
		return Math.max(-this.allowedChargePower(), Math.min(this.allowedDischargePower(), power));
	}

	private int allowedChargePower() {
		return this.soc >= 100 ? 0 : MAX_POWER_W;
	}

	private int allowedDischargePower() {
		return this.soc <= 5 ? 0 : MAX_POWER_W;
	}

	private JsonObject energyMonitor() {
		var now = Instant.now().minusSeconds(this.mode.equals("old") ? 60 : 0);
		var voltage = Math.round((46 + 12 * this.soc / 100) * 10) / 10.0;
		var json = new JsonObject();
		json.addProperty("ACTUAL_POWER_W", this.power);
		json.addProperty("ACTUAL_SOC_10PCT", Math.round(this.soc * 10));
		json.addProperty("ACTUAL_VOLTAGE_V", voltage);
		json.addProperty("ACTUAL_VOLTAGE_1_V", Math.round(voltage / 2));
		json.addProperty("ACTUAL_VOLTAGE_2_V", Math.round(voltage / 2));
		json.addProperty("ALLOWED_CHARGE_POWER_W", this.allowedChargePower());
		json.addProperty("ALLOWED_DISCHARGE_POWER_W", this.allowedDischargePower());
		json.addProperty("ALLOWED_CHARGE_VOLTAGE_V", 58);
		json.addProperty("ALLOWED_DISCHARGE_VOLTAGE_V", 46);
		json.addProperty("ALLOWED_MAX_SOC_10PCT", 1000);
		json.addProperty("ALLOWED_MIN_SOC_10PCT", 50);
		json.addProperty("POWER_ACTIVE_TOTAL_W", this.power);
		json.addProperty("POWER_APPARENT_TOTAL_KVA", Math.abs(this.power) / 1000);
		json.addProperty("POWER_AVAILABLE_TOTAL_W", 2 * MAX_POWER_W);
		json.addProperty("POWER_REACTIVE_TOTAL_KVAR", 0);
		json.addProperty("POWER_REQUEST_W", this.requestedPower);
		json.addProperty("TIMESTAMP_DATETIME", DATETIME.format(now));
		json.addProperty("TIMESTAMP_UNIXTIME", now.getEpochSecond());
		var inverters = new JsonArray();
		for (var i = 0; i < this.inverters; i++) {
			var data = new JsonObject();
			data.addProperty("ENERGY_TOTAL_10KWH", Math.round(this.energyWh / this.inverters / 10_000));
			data.addProperty("POWER_ACTIVE_W", this.power / this.inverters);
			data.addProperty("POWER_APPARENT_KVA", Math.abs(this.power) / this.inverters / 1000);
			data.addProperty("POWER_MAX_10KW", 1);
			data.addProperty("POWER_REACTIVE_KVAR", 0);
			data.addProperty("STATUS", this.power == 0 ? 0 : 1);
			data.addProperty("ERROR", 0);
			var inverter = new JsonObject();
			inverter.addProperty("INVERTER_ID", i + 1);
			inverter.add("INVERTER_DATA", data);
			inverters.add(inverter);
		}
		json.add("INVERTER", inverters);
		return json;
	}
}
