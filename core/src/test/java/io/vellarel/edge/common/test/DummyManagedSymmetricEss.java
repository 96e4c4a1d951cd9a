/*
 * A managed symmetric ESS for tests whose allowed charge, allowed discharge and maximum apparent
 * power are made current in the constructor, so the given Power can read them before any cycle
 * runs. Applying power only stores the last active and reactive set points in two public fields,
 * which tests then assert on.
 */
package io.vellarel.edge.common.test;

import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.ess.api.ManagedSymmetricEss;
import io.vellarel.edge.ess.api.SymmetricEss;
import io.vellarel.edge.ess.power.api.Power;

/**
 * A managed ESS for tests: its limits are current from the start, it keeps the last set points
 * that the Power applied.
 */
public class DummyManagedSymmetricEss extends AbstractVellarelComponent implements ManagedSymmetricEss {

	private final Power power;
	private final int precision;
	/**
	 * Both fields stay null until applyPower is called for the first time.
	 */
	public Integer activePower;
	public Integer reactivePower;

	public DummyManagedSymmetricEss(String id, Power power, int precision, Integer allowedCharge,
			Integer allowedDischarge, Integer maxApparent) {
		super(VellarelComponent.ChannelId.values(), SymmetricEss.ChannelId.values(),
				ManagedSymmetricEss.ChannelId.values());
		this.activate(null, id, "", true);
		this.power = power;
		this.precision = precision;
		this.channel(ManagedSymmetricEss.ChannelId.ALLOWED_CHARGE_POWER).setNextValue(allowedCharge);
		this._setAllowedDischargePower(allowedDischarge);
		this._setMaxApparentPower(maxApparent);
		// Calling nextProcessImage on every channel moves the next values into the current values.
		// This lets the limits be read at once, without running a cycle.
		this.channels().forEach(Channel::nextProcessImage);
	}

	@Override
	public Power getPower() {
		return this.power;
	}

	@Override
	public void applyPower(int activePower, int reactivePower) {
		this.activePower = activePower;
		this.reactivePower = reactivePower;
	}

	@Override
	public int getPowerPrecision() {
		return this.precision;
	}
}
