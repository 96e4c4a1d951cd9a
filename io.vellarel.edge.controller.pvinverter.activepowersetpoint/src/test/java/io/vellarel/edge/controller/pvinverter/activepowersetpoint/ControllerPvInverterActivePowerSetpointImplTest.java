package io.vellarel.edge.controller.pvinverter.activepowersetpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.event.EdgeEventConstants;
import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.TestCycle;
import io.vellarel.edge.meter.api.ElectricityMeter;
import io.vellarel.edge.pvinverter.api.ManagedSymmetricPvInverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class ControllerPvInverterActivePowerSetpointImplTest {

	/**
	 * A PV inverter that records each limit written to it and takes it in the write phase.
	 */
	private static class PvInverter extends AbstractVellarelComponent
			implements ManagedSymmetricPvInverter, EventHandler {
		final List<Integer> writes = new ArrayList<>();

		PvInverter(Integer maxActivePower) {
			super(VellarelComponent.ChannelId.values(), ElectricityMeter.ChannelId.values(),
					ManagedSymmetricPvInverter.ChannelId.values());
			this.activate(null, "pv0", "", true);
			this._setMaxActivePower(maxActivePower);
			this.getActivePowerLimitChannel().onSetNextWrite(this.writes::add);
		}

		@Override
		public void handleEvent(Event event) {
			if (event.getTopic().equals(EdgeEventConstants.TOPIC_CYCLE_EXECUTE_WRITE)) {
				this.getActivePowerLimitChannel().getNextWriteValueAndReset();
			}
		}
	}

	/**
	 * The controller ctrl0 (set point 50000 W) and the inverter pv0 in a test cycle.
	 */
	private static class Rig {
		final PvInverter pv;
		final ControllerPvInverterActivePowerSetpointImpl sut = new ControllerPvInverterActivePowerSetpointImpl();
		final ComponentTest component = new ComponentTest(this.sut);
		final TestCycle cycle = new TestCycle();

		Rig(Integer maxActivePower) throws Exception {
			this.pv = new PvInverter(maxActivePower);
			this.cycle.add(this.pv, this.sut);
			this.component.addReference("componentManager", this.cycle.getComponentManager()) //
					.activate(Map.of("id", "ctrl0", "pvInverter_id", "pv0", "activePowerSetpoint", 50000));
		}

		/**
		 * Runs one cycle per measurement; returns the limits written in them.
		 */
		List<Integer> measure(Integer... measured) {
			this.pv.writes.clear();
			for (var power : measured) {
				this.pv._setActivePower(power);
				this.cycle.run(1);
			}
			return this.pv.writes;
		}

		Object debug(ControllerPvInverterActivePowerSetpoint.ChannelId channelId) {
			return this.sut.channel(channelId).getNextValue().get();
		}
	}

	private final Rig rig;

	public ControllerPvInverterActivePowerSetpointImplTest() throws Exception {
		this.rig = new Rig(121000);
	}

	private List<Integer> measure(Integer... measured) {
		return this.rig.measure(measured);
	}

	private Object debug(ControllerPvInverterActivePowerSetpoint.ChannelId channelId) {
		return this.rig.debug(channelId);
	}

	@Test
	public void writesTheSetpointThenStepsAndReleasesOnManualOff() throws Exception {
		assertEquals(List.of(50000, 50000, 49475), this.measure(50000, 50000, 55000));
		this.rig.component.modified(Map.of("id", "ctrl0", "pvInverter_id", "pv0", "activePowerSetpoint", 50000,
				"mode", "MANUAL_OFF"));
		assertEquals(Arrays.asList((Integer) null), this.measure(55000, 55000));
	}

	@Test
	public void deadbandSlowAndFastEwmaAndStepDownLimit() {
		// 50500 moves the EWMA slowly to 50048: inside the 750 W deadband
		assertEquals(List.of(50000, 50000), this.measure(50000, 50500));
		assertEquals(50048, debug(ControllerPvInverterActivePowerSetpoint.ChannelId.DEBUG_MEASURED_ACTIVE_POWER_EWMA));
		assertEquals(750, debug(ControllerPvInverterActivePowerSetpoint.ChannelId.DEBUG_DEADBAND));
		// a jump takes the fast alpha: EWMA 102531, step -15759 limited to -10000
		assertEquals(List.of(40000), this.measure(200000));
		assertEquals(102531, debug(ControllerPvInverterActivePowerSetpoint.ChannelId.DEBUG_MEASURED_ACTIVE_POWER_EWMA));
		assertEquals(-10000, debug(ControllerPvInverterActivePowerSetpoint.ChannelId.DEBUG_CONTROLLER_STEP));
	}

	@Test
	public void opensOnlyWhenCurtailedOrNearTheSetpointElseDecays() {
		// not curtailed, far below: the limit at the setpoint does not decay further
		assertEquals(List.of(50000, 50000), this.measure(10000, 10000));
		// 47000 is within the 4000 W curtailment band of the limit: step +4058 limited to +2000
		assertEquals(List.of(52000), this.measure(47000));
		// far below again: decays by 1000 W toward the setpoint
		assertEquals(List.of(51000), this.measure(10000));
		assertTrue(((String) debug(ControllerPvInverterActivePowerSetpoint.ChannelId.DEBUG_REASON)).contains("decay"));
		// 43000 is not curtailed but within the 7500 W proximity band of the setpoint
		assertEquals(List.of(53000), this.measure(43000));
	}

	@Test
	public void clampsToTheUpperBound() throws Exception {
		var test = new Rig(30000);
		assertEquals(List.of(30000), test.measure(50000));
		assertTrue(((String) test.debug(ControllerPvInverterActivePowerSetpoint.ChannelId.DEBUG_REASON))
				.endsWith("Clamped from raw 50000 W to applied 30000 W."));
		// without a max active power the bound is the larger of setpoint and raw limit
		test = new Rig(null);
		assertEquals(List.of(50000), test.measure(50000));
		assertEquals(50000, test.debug(ControllerPvInverterActivePowerSetpoint.ChannelId.DEBUG_UPPER_BOUND));
	}

	@Test
	public void missingMeasurementAndAnotherControllersLimit() throws Exception {
		assertEquals(List.of(), this.measure((Integer) null));
		assertNull(debug(ControllerPvInverterActivePowerSetpoint.ChannelId.DEBUG_MEASURED_ACTIVE_POWER));
		assertNull(debug(ControllerPvInverterActivePowerSetpoint.ChannelId.DEBUG_SET_ACTIVE_POWER));
		assertEquals(50000, debug(ControllerPvInverterActivePowerSetpoint.ChannelId.DEBUG_SETPOINT));
		// a limit already written in this cycle is left alone; the set point follows next cycle
		this.rig.pv.setActivePowerLimit(1234);
		assertEquals(List.of(), this.measure(50000));
		assertEquals(List.of(50000), this.measure(50000));
	}
}
