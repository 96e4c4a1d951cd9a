/*
 * Binds one element of the INVERTER array: Gson maps INVERTER_ID and the nested INVERTER_DATA
 * object onto these fields, and leaves either one null when its key is absent.
 */
package io.vellarel.edge.ess.stodia.jsonrpc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Inverter {

	@SerializedName("INVERTER_DATA")
	@Expose
	private InverterData inverterData;
	@SerializedName("INVERTER_ID")
	@Expose
	private Integer inverterId;

	public InverterData getInverterData() {
		return inverterData;
	}

	public void setInverterData(InverterData inverterData) {
		this.inverterData = inverterData;
	}

	public Integer getInverterId() {
		return inverterId;
	}

	public void setInverterId(Integer inverterId) {
		this.inverterId = inverterId;
	}

}
