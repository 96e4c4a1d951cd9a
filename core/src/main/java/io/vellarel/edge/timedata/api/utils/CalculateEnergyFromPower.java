package io.vellarel.edge.timedata.api.utils;

import io.vellarel.edge.common.channel.ChannelId;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * Counts energy from power over time into a cumulated energy channel [Wh] of the component. Each
 * {@link #update(Integer)} adds the power given at the previous update times the time since then;
 * a null power counts nothing for its interval. The count starts from the channel's value, or 0.
 */
public class CalculateEnergyFromPower {

	private static final double MILLIS_PER_HOUR = 3_600_000d;

	private final VellarelComponent component;
	private final ChannelId channelId;

	private Double energyWh = null;
	private Integer lastPower = null;
	private long lastMillis;

	public CalculateEnergyFromPower(VellarelComponent component, ChannelId channelId) {
		this.component = component;
		this.channelId = channelId;
	}

	/**
	 * Counts the energy since the last update and takes the power [W] valid from now on.
	 */
	public void update(Integer power) {
		var nowMillis = System.nanoTime() / 1_000_000;
		var channel = this.component.channel(this.channelId);
		if (this.energyWh == null) {
			this.energyWh = channel.value().get() instanceof Number n ? n.doubleValue() : 0d;
		} else if (this.lastPower != null && nowMillis > this.lastMillis) {
			this.energyWh += this.lastPower * (nowMillis - this.lastMillis) / MILLIS_PER_HOUR;
		}
		this.lastPower = power;
		this.lastMillis = nowMillis;
		channel.setNextValue((long) Math.floor(this.energyWh));
	}
}
