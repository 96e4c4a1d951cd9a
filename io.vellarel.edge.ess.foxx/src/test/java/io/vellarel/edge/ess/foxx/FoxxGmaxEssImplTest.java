/*
 * Tests the Foxx ESS in two ways: against a simulated Modbus device, and through its state machine
 * alone. The first test seeds registers and runs cycles until RUNNING. It then checks the written
 * control registers, the set-point scaling and which energy counter grows. The second test feeds
 * control-source and start readouts row by row into the state machine and checks each next state.
 */
package io.vellarel.edge.ess.foxx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.ModbusTestSlave;
import io.vellarel.edge.common.test.TestCycle;
import io.vellarel.edge.common.type.Phase;
import io.vellarel.edge.ess.api.SymmetricEss;
import io.vellarel.edge.ess.foxx.enums.ControlSource;
import io.vellarel.edge.ess.foxx.enums.SystemStartStopCommand;
import io.vellarel.edge.ess.foxx.statemachine.Context;
import io.vellarel.edge.ess.foxx.statemachine.FoxxState;
import io.vellarel.edge.ess.foxx.statemachine.StateMachine;
import io.vellarel.edge.ess.power.PowerImpl;
import io.vellarel.edge.ess.power.api.Pwr;
import io.vellarel.edge.ess.power.api.Relationship;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class FoxxGmaxEssImplTest {

	/**
	 * Adds an EQUALS constraint on all phases and validates it at once, so a power the ESS cannot
	 * take throws VellarelNamedException here.
	 */
	private static void setPower(FoxxGmaxEssImpl sut, Pwr pwr, int power) throws VellarelNamedException {
		sut.addPowerConstraintAndValidate("test", Phase.SingleOrAllPhase.ALL, pwr, Relationship.EQUALS, power);
	}

	private static Object value(FoxxGmaxEssImpl sut, io.vellarel.edge.common.channel.ChannelId channelId) {
		return sut.channel(channelId).value().get();
	}

	@Test
	public void readsStartsAndTakesSetPointsFromPower() throws Exception {
		try (var slave = new ModbusTestSlave(0xDAC8)) {
			// allowed charge/discharge -100/100 kW; summary: 250 kW discharge, SoC 55 %
			slave.holding(0x089B, 0xFF9C, 100).input(0x0065, 2500).input(0x0069, 55).input(0x00C8, 56)
					.input(0x0898, 57).input(32000, ModbusTestSlave.ascii("SN 0815 A", 24))
					.input(31168, ModbusTestSlave.ascii("PCS 1", 24));
			var bridge = slave.bridge();
			var power = new PowerImpl();
			var sut = new FoxxGmaxEssImpl();
			// The ESS gets the bridge and power references, and the power component then gets the
			// ESS through addEss, so each knows the other before any cycle runs.
			new ComponentTest(sut).addReference("setModbus", bridge).addReference("power", power)
					.activate(Map.of("id", "ess0", "modbus_id", "modbus0"));
			new ComponentTest(power).addReference("addEss", sut).activate(Map.of());
			// Two cycles, so the read registers reach the channels' current values; the same cycle
			// object is reused for every later run.
			var cycle = new TestCycle().add(bridge, sut, power).run(2);

			assertEquals("SN0815A", sut.getBmsDeviceSerial());
			assertEquals("PCS1", sut.getPcsDevName());
			assertEquals(56, value(sut, FoxxGmaxEss.ChannelId.STACK_SOC));
			assertEquals(57, value(sut, FoxxGmaxEss.ChannelId.CLUSTER_SOC));
			// not running yet: power is pinned to 0
			assertThrows(VellarelNamedException.class, () -> setPower(sut, Pwr.ACTIVE, 5000));

			cycle.run(13);
			assertEquals(FoxxState.RUNNING, sut.getStateMachine());
			// Read back from the slave: 0x0068 holds the control source target and 0x07D0 the
			// start/stop target.
			assertEquals(ControlSource.REMOTE.getValue(), slave.holdingRegisters(0x0068, 1)[0]);
			assertEquals(SystemStartStopCommand.START.getValue(), slave.holdingRegisters(0x07D0, 1)[0]);
			assertEquals(55, sut.getSoc().get());
			// The summary register holds 2500, so one unit is 100 W: 2500 × 100 = 250000 W.
			assertEquals(250000, sut.getActivePower().get());
			assertTrue(sut.debugLog().startsWith("State:RUNNING|SoC:55 %|L:250000 W"), sut.debugLog());

			// rounded to 100 W (var), written in units of 100 W (var)
			setPower(sut, Pwr.ACTIVE, -12345);
			setPower(sut, Pwr.REACTIVE, 3000);
			cycle.run(1);
			// -12345 W rounds to -12300 W and is written as -123; the short cast reads the 16-bit
			// register as signed. Likewise 3000 var is written as 30.
			assertEquals(-123, (short) slave.holdingRegisters(0x0069, 1)[0]);
			assertEquals(30, slave.holdingRegisters(0x006A, 1)[0]);

			// discharging counts discharge energy only, charging charge energy only
			var charge = sut.channel(SymmetricEss.ChannelId.ACTIVE_CHARGE_ENERGY);
			var discharge = sut.channel(SymmetricEss.ChannelId.ACTIVE_DISCHARGE_ENERGY);
			slave.input(0x0065, 30000);
			var before = new long[] { energy(charge), energy(discharge) };
			// Each step sleeps 20 ms, so time passes between cycles and energy can grow.
			runSlowly(cycle, 4);
			assertEquals(before[0], energy(charge));
			assertTrue(energy(discharge) > before[1]);
			// The mask gives the 16-bit two's-complement form of -30000, which is 35536, so the
			// summary now reads as charging.
			slave.input(0x0065, -30000 & 0xFFFF);
			// Three cycles run first, so the switch to charging is in effect before the new
			// baseline is taken.
			runSlowly(cycle, 3);
			before = new long[] { energy(charge), energy(discharge) };
			runSlowly(cycle, 3);
			assertTrue(energy(charge) > before[0]);
			assertEquals(before[1], energy(discharge));
		}
	}

	private static long energy(Channel<?> channel) {
		return (Long) channel.value().get();
	}

	private static void runSlowly(TestCycle cycle, int cycles) throws InterruptedException {
		for (var i = 0; i < cycles; i++) {
			Thread.sleep(20);
			cycle.run(1);
		}
	}

	@Test
	public void takesRemoteControlThenStartsAndLeavesRunningWhenEitherIsLost() throws Exception {
		var sut = new FoxxGmaxEssImpl();
		// Runs the machine without activating the component; Context only wraps the ESS whose
		// readout channels are set directly below.
		var machine = new StateMachine(FoxxState.UNDEFINED);
		var context = new Context(sut);
		// control source remote?, started? -> state after the step
		Object[][] steps = { //
				{ false, false, FoxxState.SET_REMOTE_CONTROL }, //
				{ false, false, FoxxState.SET_REMOTE_CONTROL }, //
				{ true, false, FoxxState.START_SYSTEM }, //
				{ true, false, FoxxState.START_SYSTEM }, //
				{ true, true, FoxxState.RUNNING }, //
				{ true, true, FoxxState.RUNNING }, //
				{ false, true, FoxxState.UNDEFINED }, //
				{ true, true, FoxxState.SET_REMOTE_CONTROL }, //
				{ true, true, FoxxState.START_SYSTEM }, //
				{ true, true, FoxxState.RUNNING }, //
				{ true, false, FoxxState.UNDEFINED }, //
				{ true, false, FoxxState.SET_REMOTE_CONTROL }, //
				{ true, false, FoxxState.START_SYSTEM }, //
				{ false, false, FoxxState.UNDEFINED } };
		// Each row sets both readouts as next values (null means not remote or not started),
		// switches every channel's process image so the getters see them, runs one step and checks
		// the state.
		for (var step : steps) {
			sut.channel(FoxxGmaxEss.ChannelId.CONTROL_SOURCE_READOUT)
					.setNextValue((Boolean) step[0] ? ControlSource.REMOTE : null);
			sut.channel(FoxxGmaxEss.ChannelId.SYSTEM_START_STOP_READOUT)
					.setNextValue((Boolean) step[1] ? SystemStartStopCommand.START : null);
			sut.channels().forEach(Channel::nextProcessImage);
			// From UNDEFINED the next state is SET_REMOTE_CONTROL even when both readouts hold,
			// and an already started system still passes through START_SYSTEM. The last row leaves
			// START_SYSTEM for UNDEFINED because remote control is lost.
			machine.run(context);
			assertEquals(step[2], machine.getCurrentState());
		}
		// the requests went out as write values
		assertEquals(ControlSource.REMOTE.getValue(), sut.getControlSourceTargetChannel().getNextWriteValue().get());
		assertEquals(SystemStartStopCommand.START.getValue(),
				sut.getSystemStartStopTargetChannel().getNextWriteValue().get());
	}
}
