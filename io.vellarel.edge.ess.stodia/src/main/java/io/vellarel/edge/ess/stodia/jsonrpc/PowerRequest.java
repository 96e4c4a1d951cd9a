/*
 * StodiaRequestClient serializes this into the PUT body, for example
 * {"SET_ACTIVE_POWER_EQUALS_W":3000}. With default Gson a null field is left out, giving {}.
 */
package io.vellarel.edge.ess.stodia.jsonrpc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PowerRequest {

	@SerializedName("SET_ACTIVE_POWER_EQUALS_W")
	@Expose
	private Integer setActivePowerEqualsW;

	public Integer getSetActivePowerEqualsW() {
		return setActivePowerEqualsW;
	}

	public void setSetActivePowerEqualsW(Integer setActivePowerEqualsW) {
		this.setActivePowerEqualsW = setActivePowerEqualsW;
	}

}
