/*
 * Turns each energy-monitor reply from an HTTP call into channel values on the parent ESS
 * component. handle() parses the JSON with Gson and rejects a reading whose own Unix timestamp is
 * more than 30 seconds behind the local clock. For a fresh reading it writes the ESS and StoDia
 * channels, then up to ten inverter slots through the setInverterNChannels helpers.
 * lastSuccessfullCall is the only state kept between calls: it is set at construction and after
 * each fully applied reading. Once a failing call finds it more than 30 seconds old, a fixed set
 * of channels is reset to null.
 */
package io.vellarel.edge.ess.stodia;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.vellarel.common.bridge.http.api.HttpError;
import io.vellarel.common.bridge.http.api.HttpResponse;
import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.common.exceptions.VellarelException;
import io.vellarel.edge.common.channel.ChannelUtils;
import io.vellarel.edge.ess.api.ManagedSymmetricEss;
import io.vellarel.edge.ess.stodia.jsonrpc.EnergyMonitorResponse;
import io.vellarel.edge.ess.stodia.jsonrpc.Inverter;
import io.vellarel.edge.ess.stodia.jsonrpc.InverterData;

import java.util.List;

public class StodiaEnergyMonitorReaderWorker {

	/**
	 * Threshold used twice with a strict greater-than: once against the age of the reading's own
	 * timestamp, and once against the time since the last applied reading. An age of exactly 30
	 * seconds still passes.
	 */
	private final static int LAST_READING_TOO_OLD_SECONDS = 30;

	private final StodiaEssImpl parent;
	/**
	 * One Gson instance, reused for every response this worker parses.
	 */
	private final Gson gson = new Gson();

	/**
	 * Epoch milliseconds of the last response applied in full. The catch block in handle() reads
	 * it to decide when to clear channels.
	 */
	private long lastSuccessfullCall = 0;

	public StodiaEnergyMonitorReaderWorker(StodiaEssImpl parent, Config config) {
		this.parent = parent;
		// Starting the clock here gives a 30-second grace period after construction. Failed calls
		// in that window only log and do not null the channels again.
		this.lastSuccessfullCall = System.currentTimeMillis();
		setNullValues();
	}

	/**
	 * if the parts of the JSON String sent by StoDia have not been updated in 30
	 * seconds, then just write Null to all Channels which are sampled from the
	 * Stodai JSON String.
	 */
	private void setNullValues() {
		// set channels defined in ManagedSymmetricEss.ChannelId
		parent._setActivePower(null);
		// Only the four ESS channels above this point and the eight StoDia channels below are
		// cleared. TIMEOUT_ERROR, max apparent power, reactive power, POWER_AVAILABLE_TOTAL_W and
		// all INVERTERn_* channels keep their last values.
		parent._setSoc(null);
		ChannelUtils.setValue(parent, ManagedSymmetricEss.ChannelId.ALLOWED_CHARGE_POWER, null);
		parent._setAllowedDischargePower(null);
		// set channels defined in StodiaEss.ChannelId
		parent.channel(StodiaEss.ChannelId.ACTUAL_VOLTAGE_V).setNextValue(null);
		parent.channel(StodiaEss.ChannelId.ALLOWED_CHARGE_VOLTAGE_V).setNextValue(null);
		parent.channel(StodiaEss.ChannelId.ALLOWED_DISCHARGE_VOLTAGE_V).setNextValue(null);
		parent.channel(StodiaEss.ChannelId.ALLOWED_MAX_SOC_10PCT).setNextValue(null);
		parent.channel(StodiaEss.ChannelId.ALLOWED_MIN_SOC_10PCT).setNextValue(null);
		parent.channel(StodiaEss.ChannelId.REQUEST_POWER_W).setNextValue(null);
		parent.channel(StodiaEss.ChannelId.TIMESTAMP_DATETIME).setNextValue(null);
		parent.channel(StodiaEss.ChannelId.TIMESTAMP_UNIXTIME).setNextValue(null);
	}

	/**
	 * Sets the channels INVERTER0_* to values sampled from the
	 * {@link inverterN} JSON object received from StoDia
	 */
	private void setInverter0Channels(Inverter inverter) {
		// The id comes from the Inverter element itself, and every other value from its nested
		// InverterData. The same mapping is repeated for slots 1 to 9, which differ only in the
		// channel prefix.
		InverterData inverterData = inverter.getInverterData();
		parent.channel(StodiaEss.ChannelId.INVERTER0_ID).setNextValue(inverter.getInverterId());
		parent.channel(StodiaEss.ChannelId.INVERTER0_ENERGY_TOTAL).setNextValue(inverterData.getEnergyTotal10kwh());
		parent.channel(StodiaEss.ChannelId.INVERTER0_POWER_ACTIVE).setNextValue(inverterData.getPowerActiveW());
		parent.channel(StodiaEss.ChannelId.INVERTER0_POWER_REACTIVE).setNextValue(inverterData.getPowerReactiveKvar());
		parent.channel(StodiaEss.ChannelId.INVERTER0_POWER_STATUS).setNextValue(inverterData.getStatus());
		parent.channel(StodiaEss.ChannelId.INVERTER0_ERROR).setNextValue(inverterData.getError());
	}

	/**
	 * Sets the channels INVERTER1_* to values sampled from the
	 * {@link inverterN} JSON object received from StoDia
	 */
	private void setInverter1Channels(Inverter inverter) {
		// Same mapping as slot 0. It is called only when at least two inverters are in use, with
		// list index 1.
		InverterData inverterData = inverter.getInverterData();
		parent.channel(StodiaEss.ChannelId.INVERTER1_ID).setNextValue(inverter.getInverterId());
		parent.channel(StodiaEss.ChannelId.INVERTER1_ENERGY_TOTAL).setNextValue(inverterData.getEnergyTotal10kwh());
		parent.channel(StodiaEss.ChannelId.INVERTER1_POWER_ACTIVE).setNextValue(inverterData.getPowerActiveW());
		parent.channel(StodiaEss.ChannelId.INVERTER1_POWER_REACTIVE).setNextValue(inverterData.getPowerReactiveKvar());
		parent.channel(StodiaEss.ChannelId.INVERTER1_POWER_STATUS).setNextValue(inverterData.getStatus());
		parent.channel(StodiaEss.ChannelId.INVERTER1_ERROR).setNextValue(inverterData.getError());
	}

	/**
	 * Sets the channels INVERTER2_* to values sampled from the
	 * {@link inverterN} JSON object received from StoDia
	 */
	private void setInverter2Channels(Inverter inverter) {
		// Slot 2, fed from list index 2 when at least three inverters are in use.
		InverterData inverterData = inverter.getInverterData();
		parent.channel(StodiaEss.ChannelId.INVERTER2_ID).setNextValue(inverter.getInverterId());
		parent.channel(StodiaEss.ChannelId.INVERTER2_ENERGY_TOTAL).setNextValue(inverterData.getEnergyTotal10kwh());
		parent.channel(StodiaEss.ChannelId.INVERTER2_POWER_ACTIVE).setNextValue(inverterData.getPowerActiveW());
		parent.channel(StodiaEss.ChannelId.INVERTER2_POWER_REACTIVE).setNextValue(inverterData.getPowerReactiveKvar());
		parent.channel(StodiaEss.ChannelId.INVERTER2_POWER_STATUS).setNextValue(inverterData.getStatus());
		parent.channel(StodiaEss.ChannelId.INVERTER2_ERROR).setNextValue(inverterData.getError());
	}

	/**
	 * Sets the channels INVERTER3_* to values sampled from the
	 * {@link inverterN} JSON object received from StoDia
	 */
	private void setInverter3Channels(Inverter inverter) {
		// Slot 3, fed from list index 3 when at least four inverters are in use.
		InverterData inverterData = inverter.getInverterData();
		parent.channel(StodiaEss.ChannelId.INVERTER3_ID).setNextValue(inverter.getInverterId());
		parent.channel(StodiaEss.ChannelId.INVERTER3_ENERGY_TOTAL).setNextValue(inverterData.getEnergyTotal10kwh());
		parent.channel(StodiaEss.ChannelId.INVERTER3_POWER_ACTIVE).setNextValue(inverterData.getPowerActiveW());
		parent.channel(StodiaEss.ChannelId.INVERTER3_POWER_REACTIVE).setNextValue(inverterData.getPowerReactiveKvar());
		parent.channel(StodiaEss.ChannelId.INVERTER3_POWER_STATUS).setNextValue(inverterData.getStatus());
		parent.channel(StodiaEss.ChannelId.INVERTER3_ERROR).setNextValue(inverterData.getError());
	}

	/**
	 * Sets the channels INVERTER4_* to values sampled from the
	 * {@link inverterN} JSON object received from StoDia
	 */
	private void setInverter4Channels(Inverter inverter) {
		// Slot 4, fed from list index 4 when at least five inverters are in use.
		InverterData inverterData = inverter.getInverterData();
		parent.channel(StodiaEss.ChannelId.INVERTER4_ID).setNextValue( inverter.getInverterId());
		parent.channel(StodiaEss.ChannelId.INVERTER4_ENERGY_TOTAL).setNextValue( inverterData.getEnergyTotal10kwh());
		parent.channel(StodiaEss.ChannelId.INVERTER4_POWER_ACTIVE).setNextValue( inverterData.getPowerActiveW());
		parent.channel(StodiaEss.ChannelId.INVERTER4_POWER_REACTIVE).setNextValue( inverterData.getPowerReactiveKvar());
		parent.channel(StodiaEss.ChannelId.INVERTER4_POWER_STATUS).setNextValue( inverterData.getStatus());
		parent.channel(StodiaEss.ChannelId.INVERTER4_ERROR).setNextValue( inverterData.getError());
	}

	/**
	 * Sets the channels INVERTER5_* to values sampled from the
	 * {@link inverterN} JSON object received from StoDia
	 */
	private void setInverter5Channels(Inverter inverter) {
		// Slot 5, fed from list index 5 when at least six inverters are in use.
		InverterData inverterData = inverter.getInverterData();
		parent.channel(StodiaEss.ChannelId.INVERTER5_ID).setNextValue( inverter.getInverterId());
		parent.channel(StodiaEss.ChannelId.INVERTER5_ENERGY_TOTAL).setNextValue( inverterData.getEnergyTotal10kwh());
		parent.channel(StodiaEss.ChannelId.INVERTER5_POWER_ACTIVE).setNextValue( inverterData.getPowerActiveW());
		parent.channel(StodiaEss.ChannelId.INVERTER5_POWER_REACTIVE).setNextValue( inverterData.getPowerReactiveKvar());
		parent.channel(StodiaEss.ChannelId.INVERTER5_POWER_STATUS).setNextValue( inverterData.getStatus());
		parent.channel(StodiaEss.ChannelId.INVERTER5_ERROR).setNextValue( inverterData.getError());
	}

	/**
	 * Sets the channels INVERTER6_* to values sampled from the
	 * {@link inverterN} JSON object received from StoDia
	 */
	private void setInverter6Channels(Inverter inverter) {
		// Slot 6, fed from list index 6 when at least seven inverters are in use.
		InverterData inverterData = inverter.getInverterData();
		parent.channel(StodiaEss.ChannelId.INVERTER6_ID).setNextValue( inverter.getInverterId());
		parent.channel(StodiaEss.ChannelId.INVERTER6_ENERGY_TOTAL).setNextValue( inverterData.getEnergyTotal10kwh());
		parent.channel(StodiaEss.ChannelId.INVERTER6_POWER_ACTIVE).setNextValue( inverterData.getPowerActiveW());
		parent.channel(StodiaEss.ChannelId.INVERTER6_POWER_REACTIVE).setNextValue( inverterData.getPowerReactiveKvar());
		parent.channel(StodiaEss.ChannelId.INVERTER6_POWER_STATUS).setNextValue( inverterData.getStatus());
		parent.channel(StodiaEss.ChannelId.INVERTER6_ERROR).setNextValue( inverterData.getError());
	}

	/**
	 * Sets the channels INVERTER7_* to values sampled from the
	 * {@link inverterN} JSON object received from StoDia
	 */
	private void setInverter7Channels(Inverter inverter) {
		// Slot 7, fed from list index 7 when at least eight inverters are in use.
		InverterData inverterData = inverter.getInverterData();
		parent.channel(StodiaEss.ChannelId.INVERTER7_ID).setNextValue( inverter.getInverterId());
		parent.channel(StodiaEss.ChannelId.INVERTER7_ENERGY_TOTAL).setNextValue( inverterData.getEnergyTotal10kwh());
		parent.channel(StodiaEss.ChannelId.INVERTER7_POWER_ACTIVE).setNextValue( inverterData.getPowerActiveW());
		parent.channel(StodiaEss.ChannelId.INVERTER7_POWER_REACTIVE).setNextValue( inverterData.getPowerReactiveKvar());
		parent.channel(StodiaEss.ChannelId.INVERTER7_POWER_STATUS).setNextValue( inverterData.getStatus());
		parent.channel(StodiaEss.ChannelId.INVERTER7_ERROR).setNextValue( inverterData.getError());
	}

	/**
	 * Sets the channels INVERTER8_* to values sampled from the
	 * {@link inverterN} JSON object received from StoDia
	 */
	private void setInverter8Channels(Inverter inverter) {
		// Slot 8, fed from list index 8 when at least nine inverters are in use.
		InverterData inverterData = inverter.getInverterData();
		parent.channel(StodiaEss.ChannelId.INVERTER8_ID).setNextValue( inverter.getInverterId());
		parent.channel(StodiaEss.ChannelId.INVERTER8_ENERGY_TOTAL).setNextValue( inverterData.getEnergyTotal10kwh());
		parent.channel(StodiaEss.ChannelId.INVERTER8_POWER_ACTIVE).setNextValue( inverterData.getPowerActiveW());
		parent.channel(StodiaEss.ChannelId.INVERTER8_POWER_REACTIVE).setNextValue( inverterData.getPowerReactiveKvar());
		parent.channel(StodiaEss.ChannelId.INVERTER8_POWER_STATUS).setNextValue( inverterData.getStatus());
		parent.channel(StodiaEss.ChannelId.INVERTER8_ERROR).setNextValue( inverterData.getError());
	}

	/**
	 * Sets the channels INVERTER9_* to values sampled from the
	 * {@link inverterN} JSON object received from StoDia
	 */
	private void setInverter9Channels(Inverter inverter) {
		// Slot 9, the last slot; handle() never writes more than ten inverters.
		InverterData inverterData = inverter.getInverterData();
		parent.channel(StodiaEss.ChannelId.INVERTER9_ID).setNextValue( inverter.getInverterId());
		parent.channel(StodiaEss.ChannelId.INVERTER9_ENERGY_TOTAL).setNextValue( inverterData.getEnergyTotal10kwh());
		parent.channel(StodiaEss.ChannelId.INVERTER9_POWER_ACTIVE).setNextValue( inverterData.getPowerActiveW());
		parent.channel(StodiaEss.ChannelId.INVERTER9_POWER_REACTIVE).setNextValue( inverterData.getPowerReactiveKvar());
		parent.channel(StodiaEss.ChannelId.INVERTER9_POWER_STATUS).setNextValue( inverterData.getStatus());
		parent.channel(StodiaEss.ChannelId.INVERTER9_ERROR).setNextValue( inverterData.getError());
	}

	/**
	 * Handle response to apiUrl call.
	 * 
	 * @param result
	 * @param error
	 * @throws VellarelNamedException
	 */
	public void handle(HttpResponse<JsonElement> result, HttpError error) throws VellarelError.VellarelNamedException {
		// Every VellarelException raised in this block ends in the catch below and is logged there,
		// not rethrown to the caller.
		try {
			// A transport error is checked before the result, so when both are present only the
			// error message is logged.
			if (error != null) {
				throw new VellarelException("REST-Api failed: " + error.getMessage());
			}
			if (result == null) {
				throw new VellarelException("REST-Api failed: empty result");
			}
			// The JsonElement payload is mapped straight onto EnergyMonitorResponse. Gson parse
			// problems are not VellarelException, so they leave handle() without passing through
			// the catch below.
			EnergyMonitorResponse response = gson.fromJson(result.data(),
					EnergyMonitorResponse.class);
			// The device timestamp arrives as a string of seconds. A value Long.parseLong cannot
			// read throws NumberFormatException, which the catch below does not handle.
			long timestampUnixtime = Long.parseLong(response.getTimestampUnixtime());
			// Both sides are in seconds. With a local time of 1000031 and a timestamp of 1000000,
			// the difference is 31 and the reading is rejected; with 1000030 it is 30 and
			// accepted. A timestamp ahead of the local clock gives a negative difference and is
			// always accepted.
			long timeDifference = (System.currentTimeMillis() / 1000) - timestampUnixtime;
			boolean isTimeDifferenceTooLarge = timeDifference > LAST_READING_TOO_OLD_SECONDS;
			if (isTimeDifferenceTooLarge) {
				// The flag is raised before throwing so it survives the rejection. Because
				// lastSuccessfullCall is not advanced, repeated stale readings lead to the
				// channels being nulled once 30 seconds pass.
				parent.channel(StodiaEss.ChannelId.TIMEOUT_ERROR).setNextValue(true);
				throw new VellarelException("Received a correct JSON response, however the values received by Stodia are "
						+ timeDifference + " seconds old. Thus ignoring this response." );
			}
			// TIMEOUT_ERROR is cleared only by a fresh reading. Transport or parse failures leave
			// it as it was.
			parent.channel(StodiaEss.ChannelId.TIMEOUT_ERROR).setNextValue(false);
			// set channels defined in ManagedSymmetricEss.ChannelId
			parent._setActivePower(response.getActualPowerW()); 									// unit: W
			// The raw value is divided by 10 to give the percent named in the unit comment.
			parent._setSoc(response.getActualSoc10pct() / 10); 										// unit: %
			// The device's allowed charge power is written with its sign flipped, so a reported
			// 5000 W becomes -5000 in ALLOWED_CHARGE_POWER.
			ChannelUtils.setValue(parent, ManagedSymmetricEss.ChannelId.ALLOWED_CHARGE_POWER,
					-response.getAllowedChargePowerW()); 											// unit: W
			parent._setAllowedDischargePower(response.getAllowedDischargePowerW()); 				// unit: W
			// The smaller of the configured limit and the device's total available power wins.
			// With a config of 10000 and a device value of 8000, the channel gets 8000.
			parent._setMaxApparentPower(Math.min(parent.getConfig().MaxApparentPower(),
					response.getPowerAvailableTotalW())); 											// unit: VA
			parent._setReactivePower(response.getPowerReactiveTotalKvar()); 						// unit: var
			// set channels defined in StodiaEss.ChannelId
			parent.channel(StodiaEss.ChannelId.POWER_AVAILABLE_TOTAL_W).setNextValue(response.getPowerAvailableTotalW());
			parent.channel(StodiaEss.ChannelId.ACTUAL_VOLTAGE_V).setNextValue(response.getActualVoltageV());
			parent.channel(StodiaEss.ChannelId.ALLOWED_CHARGE_VOLTAGE_V).setNextValue(response.getAllowedChargeVoltageV());
			parent.channel(StodiaEss.ChannelId.ALLOWED_DISCHARGE_VOLTAGE_V).setNextValue(response.getAllowedDischargeVoltageV());
			parent.channel(StodiaEss.ChannelId.ALLOWED_MAX_SOC_10PCT).setNextValue(response.getAllowedMaxSoc10pct());
			parent.channel(StodiaEss.ChannelId.ALLOWED_MIN_SOC_10PCT).setNextValue(response.getAllowedMinSoc10pct());
			parent.channel(StodiaEss.ChannelId.REQUEST_POWER_W).setNextValue(response.getPowerRequestW());
			parent.channel(StodiaEss.ChannelId.TIMESTAMP_DATETIME).setNextValue(response.getTimestampDatetime());
			// The parsed long is stored rather than the original string, so this channel matches
			// the value used in the age check above.
			parent.channel(StodiaEss.ChannelId.TIMESTAMP_UNIXTIME).setNextValue(timestampUnixtime);

			List<Inverter> responseInverters = response.getInverter();
			int responseInverterCount = responseInverters.size();
			int configInverterCount = parent.getConfig().inverterCount();
			int usingInverterCount = configInverterCount;
			// The warning fires only on a mismatch. For example, 3 inverters in the response and 5
			// configured gives 3 copied; slots 3 to 9 are not written and keep their earlier
			// values.
			if (configInverterCount != responseInverterCount) {
				usingInverterCount = Math.min(responseInverterCount, configInverterCount);
				parent.log.warn("The JSON response has " + responseInverterCount + "inverter. Configured are " +
					configInverterCount + "inverter. Only copying " + usingInverterCount + " inverter.");
			}
			// Each guard allows at most one slot, so no more than ten inverters are copied even
			// when both counts exceed ten and match, in which case no warning is logged.
			if (usingInverterCount >= 1) setInverter0Channels(response.getInverter().get(0));
			if (usingInverterCount >= 2) setInverter1Channels(response.getInverter().get(1));
			if (usingInverterCount >= 3) setInverter2Channels(response.getInverter().get(2));
			if (usingInverterCount >= 4) setInverter3Channels(response.getInverter().get(3));
			if (usingInverterCount >= 5) setInverter4Channels(response.getInverter().get(4));
			if (usingInverterCount >= 6) setInverter5Channels(response.getInverter().get(5));
			if (usingInverterCount >= 7) setInverter6Channels(response.getInverter().get(6));
			if (usingInverterCount >= 8) setInverter7Channels(response.getInverter().get(7));
			if (usingInverterCount >= 9) setInverter8Channels(response.getInverter().get(8));
			if (usingInverterCount >= 10) setInverter9Channels(response.getInverter().get(9));
			// This is reached only after every channel and inverter slot above has been written.
			// An exception partway through leaves the previous success time in place.
			lastSuccessfullCall = System.currentTimeMillis();
		} catch (VellarelException e) {
			parent.log.error("REST-Api failed: " + e.getMessage());
			// Check if reading is too old
			long timeDifference = ((System.currentTimeMillis() - this.lastSuccessfullCall) / 1000);
			boolean isTimeDifferenceTooLarge = timeDifference > LAST_READING_TOO_OLD_SECONDS;
			if (isTimeDifferenceTooLarge) {
				parent.log.error("The last correctly received response by Stodia is "
						+ timeDifference + " seconds old. Setting all values to Null.");
				// This runs again on every failing call after the threshold until a reading is
				// applied, which re-writes null to the same channels each time.
				setNullValues();
			}
		}
	}

}
