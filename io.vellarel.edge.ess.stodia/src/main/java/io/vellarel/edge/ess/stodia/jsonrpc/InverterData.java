/*
 * Receives the nested INVERTER_DATA object for one inverter. Gson fills each field from the key in
 * its SerializedName annotation and leaves it null when that key is absent; the class only stores
 * the values.
 */
package io.vellarel.edge.ess.stodia.jsonrpc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InverterData {

	/**
	 * Stored as received with no scaling; the unit suffix in the key is not applied anywhere in
	 * this class.
	 */
	@SerializedName("ENERGY_TOTAL_10KWH")
	@Expose
	private Integer energyTotal10kwh;
	@SerializedName("POWER_ACTIVE_W")
	@Expose
	private Integer powerActiveW;
	@SerializedName("POWER_APPARENT_KVA")
	@Expose
	private Integer powerApparentKva;
	@SerializedName("POWER_MAX_10KW")
	@Expose
	private Integer powerMax10kw;
	@SerializedName("POWER_REACTIVE_KVAR")
	@Expose
	private Integer powerReactiveKvar;
	/**
	 * Long rather than Integer, so a value above 2147483647 still parses; in an Integer field Gson
	 * would throw JsonSyntaxException for it.
	 */
	@SerializedName("STATUS")
	@Expose
	private Long status;
	@SerializedName("ERROR")
	@Expose
	private Long error;

	public Integer getEnergyTotal10kwh() {
		return energyTotal10kwh;
	}

	public void setEnergyTotal10kwh(Integer energyTotal10kwh) {
		this.energyTotal10kwh = energyTotal10kwh;
	}

	public Integer getPowerActiveW() {
		return powerActiveW;
	}

	public void setPowerActiveW(Integer powerActiveW) {
		this.powerActiveW = powerActiveW;
	}

	public Integer getPowerApparentKva() {
		return powerApparentKva;
	}

	public void setPowerApparentKva(Integer powerApparentKva) {
		this.powerApparentKva = powerApparentKva;
	}

	public Integer getPowerMax10kw() {
		return powerMax10kw;
	}

	public void setPowerMax10kw(Integer powerMax10kw) {
		this.powerMax10kw = powerMax10kw;
	}

	public Integer getPowerReactiveKvar() {
		return powerReactiveKvar;
	}

	public void setPowerReactiveKvar(Integer powerReactiveKvar) {
		this.powerReactiveKvar = powerReactiveKvar;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public Long getError() {
		return error;
	}

	public void setError(Long error) {
		this.error = error;
	}

}
