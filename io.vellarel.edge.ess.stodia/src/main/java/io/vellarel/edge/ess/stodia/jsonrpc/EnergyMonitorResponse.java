/*
 * Holds one snapshot read from the Stodia API. StodiaEnergyMonitorClient has Gson fill an instance
 * from the GET response body, matching each JSON key in a SerializedName annotation to its field.
 * The nested INVERTER array becomes a list of Inverter objects, each wrapping an InverterData.
 * There is no logic beyond getters and setters, and no order of calls matters. Every field is a
 * boxed type, so a key absent from the JSON leaves its field null and callers must check before
 * unboxing.
 */
package io.vellarel.edge.ess.stodia.jsonrpc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EnergyMonitorResponse {

	/**
	 * Integer fields take only whole JSON numbers: a value such as 12.5 makes Gson throw
	 * JsonSyntaxException, while 12.0 is accepted as 12.
	 */
	@SerializedName("ACTUAL_POWER_W")
	@Expose
	private Integer actualPowerW;
	@SerializedName("ACTUAL_SOC_10PCT")
	@Expose
	private Integer actualSoc10pct;
	/**
	 * Double, unlike the other voltage fields, so a fractional reading such as 230.4 parses here
	 * instead of failing.
	 */
	@SerializedName("ACTUAL_VOLTAGE_V")
	@Expose
	private Double actualVoltageV;
	@SerializedName("ACTUAL_VOLTAGE_1_V")
	@Expose
	private Integer actualVoltage1V;
	@SerializedName("ACTUAL_VOLTAGE_2_V")
	@Expose
	private Integer actualVoltage2V;
	@SerializedName("ALLOWED_CHARGE_POWER_W")
	@Expose
	private Integer allowedChargePowerW;
	@SerializedName("ALLOWED_DISCHARGE_POWER_W")
	@Expose
	private Integer allowedDischargePowerW;
	@SerializedName("ALLOWED_CHARGE_VOLTAGE_V")
	@Expose
	private Integer allowedChargeVoltageV;
	@SerializedName("ALLOWED_DISCHARGE_VOLTAGE_V")
	@Expose
	private Integer allowedDischargeVoltageV;
	@SerializedName("ALLOWED_MAX_SOC_10PCT")
	@Expose
	private Integer allowedMaxSoc10pct;
	@SerializedName("ALLOWED_MIN_SOC_10PCT")
	@Expose
	private Integer allowedMinSoc10pct;
	@SerializedName("POWER_ACTIVE_TOTAL_W")
	@Expose
	private Integer powerActiveTotalW;
	@SerializedName("POWER_APPARENT_TOTAL_KVA")
	@Expose
	private Integer powerApparentTotalKva;
	@SerializedName("POWER_AVAILABLE_TOTAL_W")
	@Expose
	private Integer powerAvailableTotalW;
	@SerializedName("POWER_REACTIVE_TOTAL_KVAR")
	@Expose
	private Integer powerReactiveTotalKvar;
	@SerializedName("POWER_REQUEST_W")
	@Expose
	private Integer powerRequestW;
	/**
	 * Kept as a String with no parsing. Gson also accepts a JSON number here and stores its text,
	 * so 42 becomes "42".
	 */
	@SerializedName("TIMESTAMP_DATETIME")
	@Expose
	private String timestampDatetime;
	@SerializedName("TIMESTAMP_UNIXTIME")
	@Expose
	private String timestampUnixtime;
	/**
	 * One list element per entry of the JSON array, in the same order. The field stays null when
	 * the key is missing, and an empty array gives an empty list.
	 */
	@SerializedName("INVERTER")
	@Expose
	private List<Inverter> inverter;

	/**
	 * Returns null when ACTUAL_POWER_W was absent, so unboxing the result to int throws
	 * NullPointerException.
	 */
	public Integer getActualPowerW() {
		return actualPowerW;
	}

	public void setActualPowerW(Integer actualPowerW) {
		this.actualPowerW = actualPowerW;
	}

	public Integer getActualSoc10pct() {
		return actualSoc10pct;
	}

	public void setActualSoc10pct(Integer actualSoc10pct) {
		this.actualSoc10pct = actualSoc10pct;
	}

	public Double getActualVoltageV() {
		return actualVoltageV;
	}

	public void setActualVoltageV(Double actualVoltageV) {
		this.actualVoltageV = actualVoltageV;
	}

	public Integer getActualVoltage1V() {
		return actualVoltage1V;
	}

	public void setActualVoltage1V(Integer actualVoltage1V) {
		this.actualVoltage1V = actualVoltage1V;
	}

	public Integer getActualVoltage2V() {
		return actualVoltage2V;
	}

	public void setActualVoltage2V(Integer actualVoltage2V) {
		this.actualVoltage2V = actualVoltage2V;
	}

	public Integer getAllowedChargePowerW() {
		return allowedChargePowerW;
	}

	public void setAllowedChargePowerW(Integer allowedChargePowerW) {
		this.allowedChargePowerW = allowedChargePowerW;
	}

	public Integer getAllowedDischargePowerW() {
		return allowedDischargePowerW;
	}

	public void setAllowedDischargePowerW(Integer allowedDischargePowerW) {
		this.allowedDischargePowerW = allowedDischargePowerW;
	}

	public Integer getAllowedChargeVoltageV() {
		return allowedChargeVoltageV;
	}

	public void setAllowedChargeVoltageV(Integer allowedChargeVoltageV) {
		this.allowedChargeVoltageV = allowedChargeVoltageV;
	}

	public Integer getAllowedDischargeVoltageV() {
		return allowedDischargeVoltageV;
	}

	public void setAllowedDischargeVoltageV(Integer allowedDischargeVoltageV) {
		this.allowedDischargeVoltageV = allowedDischargeVoltageV;
	}

	public Integer getAllowedMaxSoc10pct() {
		return allowedMaxSoc10pct;
	}

	public void setAllowedMaxSoc10pct(Integer allowedMaxSoc10pct) {
		this.allowedMaxSoc10pct = allowedMaxSoc10pct;
	}

	public Integer getAllowedMinSoc10pct() {
		return allowedMinSoc10pct;
	}

	public void setAllowedMinSoc10pct(Integer allowedMinSoc10pct) {
		this.allowedMinSoc10pct = allowedMinSoc10pct;
	}

	public Integer getPowerActiveTotalW() {
		return powerActiveTotalW;
	}

	public void setPowerActiveTotalW(Integer powerActiveTotalW) {
		this.powerActiveTotalW = powerActiveTotalW;
	}

	public Integer getPowerApparentTotalKva() {
		return powerApparentTotalKva;
	}

	public void setPowerApparentTotalKva(Integer powerApparentTotalKva) {
		this.powerApparentTotalKva = powerApparentTotalKva;
	}

	public Integer getPowerAvailableTotalW() {
		return powerAvailableTotalW;
	}

	public void setPowerAvailableTotalW(Integer powerAvailableTotalW) {
		this.powerAvailableTotalW = powerAvailableTotalW;
	}

	public Integer getPowerReactiveTotalKvar() {
		return powerReactiveTotalKvar;
	}

	public void setPowerReactiveTotalKvar(Integer powerReactiveTotalKvar) {
		this.powerReactiveTotalKvar = powerReactiveTotalKvar;
	}

	public Integer getPowerRequestW() {
		return powerRequestW;
	}

	public void setPowerRequestW(Integer powerRequestW) {
		this.powerRequestW = powerRequestW;
	}

	public String getTimestampDatetime() {
		return timestampDatetime;
	}

	public void setTimestampDatetime(String timestampDatetime) {
		this.timestampDatetime = timestampDatetime;
	}

	public String getTimestampUnixtime() {
		return timestampUnixtime;
	}

	public void setTimestampUnixtime(String timestampUnixtime) {
		this.timestampUnixtime = timestampUnixtime;
	}

	/**
	 * Returns the stored list itself, so a caller that changes it changes this response too.
	 */
	public List<Inverter> getInverter() {
		return inverter;
	}

	/**
	 * Keeps the caller's list reference as it is; no copy or null check is made.
	 */
	public void setInverter(List<Inverter> inverter) {
		this.inverter = inverter;
	}

}
