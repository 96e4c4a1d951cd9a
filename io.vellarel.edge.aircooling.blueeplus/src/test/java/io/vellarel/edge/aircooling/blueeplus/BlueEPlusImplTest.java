/*
 * Tests BlueEPlusImpl against a ModbusTestSlave for both interface versions. run fills the holding
 * registers and puts a status value at the version's first and last status address. It then
 * connects a bridge, runs one cycle and checks that 62 channels got a value and that chosen values
 * are scaled right. The 6.6 test then sets the setpoint and checks that only its register pair
 * changes.
 */
package io.vellarel.edge.aircooling.blueeplus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.ModbusTestSlave;
import io.vellarel.edge.common.test.TestCycle;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class BlueEPlusImplTest {

	/**
	 * Holding registers 0..87 hold 1..44, the setpoint 2150 and four values that the write task
	 * scales or not; the first and the last status value of the version are OK and HIGH_ALARM.
	 */
	private static BlueEPlusImpl run(ModbusTestSlave slave, TestCycle cycle, IotInterfaceVersion version,
			int firstStatus, int lastStatus) throws Exception {
		// Each value sits in the low word of a two-register pair with a high word of 0. Register
		// 2i+1 holds i+1, so pair 0 gives 1 and pair 43 gives 44.
		for (var i = 0; i < 44; i++) {
			slave.holding(2 * i, 0, i + 1);
		}
		// The setpoint 2150 at registers 64 and 65 reads as 22. The status value 4 reads as OK and
		// 8 as HIGH_ALARM.
		slave.holding(64, 0, 2150).input(firstStatus, 0, 4).input(lastStatus, 0, 8);
		// These pairs override the fill: 4500 reads as 45 and 3500 as 35, so they are divided by
		// 100. The values 2 and 21 are read unscaled.
		slave.holding(12, 0, 4500).holding(20, 0, 2).holding(66, 0, 3500).holding(80, 0, 21);
		var bridge = slave.bridge();
		var sut = new BlueEPlusImpl();
		new ComponentTest(sut).addReference("setModbus", bridge) //
				.activate(Map.of("id", "aircooling0", "modbus_id", "modbus0", "version", version));
		cycle.add(bridge, sut).run(1);

		assertEquals(62, Arrays.stream(BlueEPlus.ChannelId.values()).filter(c -> sut.channel(c).value().isDefined())
				.count());
		assertEquals(1, sut.channel(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_SET_PT_HIGH_FAULT).value().get());
		assertEquals(44, sut.channel(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_CATEGORY).value().get());
		assertEquals(22, sut.getSetupStandardControlSetpoint().get());
		assertEquals(45, sut.channel(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_SET_PT_HIGH_ALARM).value().get());
		assertEquals(2, sut.channel(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_HYSTERESIS).value().get());
		assertEquals(35, sut.channel(BlueEPlus.ChannelId.SETUP_STANDARD_CONTROL_ALARM_THRESHOLD).value().get());
		assertEquals(21, sut.channel(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_VALUE).value().get());
		assertEquals(StatusValues.OK, sut.channel(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_STATUS).value().asEnum());
		assertEquals(StatusValues.HIGH_ALARM,
				sut.channel(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_STATUS).value().asEnum());
		return sut;
	}

	@Test
	public void kernel66ReadsAllChannelsAndWritesOnlyTheSetpoint() throws Exception {
		// 5884 registers make sure the last status pair, 5882 and 5883, exists.
		try (var slave = new ModbusTestSlave(5884)) {
			var cycle = new TestCycle();
			var sut = run(slave, cycle, IotInterfaceVersion.KERNEL_6_6, 3038, 5882);
			var before = slave.holdingRegisters(0, 88);

			sut.setSetupStandardControlSetpoint(23);
			cycle.run(1);
			// Setting 23 writes 2300 to the pair 64 and 65 only. Every other holding register
			// keeps its value, which the array comparison proves.
			before[64] = 0;
			before[65] = 2300;
			assertArrayEquals(before, slave.holdingRegisters(0, 88));
		}
	}

	@Test
	public void kernel419ReadsTheStatusValuesFromItsAddresses() throws Exception {
		try (var slave = new ModbusTestSlave(2981)) {
			run(slave, new TestCycle(), IotInterfaceVersion.KERNEL_4_19, 396, 2979);
		}
	}
}
