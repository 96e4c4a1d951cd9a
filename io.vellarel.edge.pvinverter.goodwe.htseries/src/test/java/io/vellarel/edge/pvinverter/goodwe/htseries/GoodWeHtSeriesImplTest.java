/*
 * Drives the GoodWe HT-series inverter component against a simulated Modbus device. It checks what
 * is read: the model's power limits, the active power and both DSP error texts. It also checks how
 * an active power limit is written as a percent of the model's maximum. The helper start activates
 * the component and runs two cycles. The helper limit then sets one value, runs one more cycle and
 * reads back the three written registers, so each assertion sees the effect of exactly one limit.
 */
package io.vellarel.edge.pvinverter.goodwe.htseries;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.ModbusTestSlave;
import io.vellarel.edge.common.test.TestCycle;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class GoodWeHtSeriesImplTest {

	/**
	 * The device: model name at 30000, active power 60000 W at 32080, both DSP error codes set.
	 */
	private static ModbusTestSlave device(String model) throws Exception {
		// Active power and each error code span two registers, high word first: 0 and 60000 give
		// 60000 W, 0 and 9 give bits 0 and 3, and 0x8000 and 0 give bit 31.
		return new ModbusTestSlave(41501).holding(30000, ModbusTestSlave.ascii(model, 5)).holding(32080, 0, 60000)
				.holding(35710, 0, 9).holding(35718, 0x8000, 0);
	}

	/**
	 * The inverter pvInverter0 on the device; runs two cycles so that the model name is read and
	 * its limits are applied.
	 */
	private static GoodWeHtSeriesImpl start(ModbusTestSlave device, TestCycle cycle, boolean readOnly)
			throws Exception {
		var bridge = device.bridge();
		var sut = new GoodWeHtSeriesImpl();
		new ComponentTest(sut).addReference("setModbus", bridge) //
				.activate(Map.of("id", "pvInverter0", "modbus_id", "modbus0", "readOnly", readOnly));
		cycle.add(sut, bridge).run(2);
		return sut;
	}

	/**
	 * Gives the limit in W (null for none), runs a cycle; returns the registers 41480, 41336,
	 * 41327.
	 */
	private static int[] limit(ModbusTestSlave device, TestCycle cycle, GoodWeHtSeriesImpl sut, Integer limit)
			throws Exception {
		sut.setActivePowerLimit(limit);
		cycle.run(1);
		return new int[] { device.holdingRegisters(41480, 1)[0], device.holdingRegisters(41336, 1)[0],
				device.holdingRegisters(41327, 1)[0] };
	}

	@Test
	public void readsTheModelAndWritesTheLimitAsPercent() throws Exception {
		try (var device = device("GW110K-HT")) {
			var cycle = new TestCycle();
			var sut = start(device, cycle, false);
			assertEquals(60000, sut.getActivePower().get());
			// 121000 W follows from the model name GW110K-HT, and the same value serves as the max
			// apparent power.
			assertEquals(121000, sut.getMaxActivePower().get());
			assertEquals(121000, sut.getMaxApparentPowerChannel().value().get());
			assertEquals("Bit 0: 0x00000001, Bit 3: 0x00000008",
					sut.channel(GoodWeHtSeries.ChannelId.MASTER_DSP_ERROR_TEXT).value().get());
			assertEquals("Bit 31: 0x80000000", sut.channel(GoodWeHtSeries.ChannelId.SLAVE_DSP_ERROR_TEXT).value().get());
			// 60500 W of 121000 W is 50 %, which is written to both percent registers, while 41327
			// reads 1 because a limit is set.
			assertArrayEquals(new int[] { 50, 50, 1 }, limit(device, cycle, sut, 60500));
			assertEquals("P:60000 W|Limit:", sut.debugLog().substring(0, 16));
		}
	}

	@Test
	public void roundsAndClampsThePercentAndFallsBackToUnlimited() throws Exception {
		try (var device = device("GW110K-HT")) {
			var cycle = new TestCycle();
			var sut = start(device, cycle, false);
			// 1000 W is about 0.83 % and becomes 1, so the percent is rounded rather than cut;
			// 130000 W, about 107 %, is clamped to 100, and -5000 W is clamped to 0.
			assertArrayEquals(new int[] { 1, 1, 1 }, limit(device, cycle, sut, 1000));
			assertArrayEquals(new int[] { 100, 100, 1 }, limit(device, cycle, sut, 130000));
			assertArrayEquals(new int[] { 0, 0, 1 }, limit(device, cycle, sut, -5000));
			// a cycle without a limit
			assertArrayEquals(new int[] { 100, 100, 0 }, limit(device, cycle, sut, null));
		}
	}

	@Test
	public void writesNothingReadOnlyOrForAnUnknownModel() throws Exception {
		try (var device = device("GW110K-HT")) {
			var cycle = new TestCycle();
			var sut = start(device, cycle, true);
			// In read-only mode the registers keep their initial zeros.
			assertArrayEquals(new int[] { 0, 0, 0 }, limit(device, cycle, sut, 60500));
			assertEquals("P:60000 W|Read-Only", sut.debugLog());
		}
		try (var device = device("GW999K-HT")) {
			var cycle = new TestCycle();
			var sut = start(device, cycle, false);
			assertNull(sut.getMaxActivePower().get());
			// without a max active power a limit has no percent: nothing is written
			device.holding(41480, 7).holding(41336, 7).holding(41327, 7);
			assertArrayEquals(new int[] { 7, 7, 7 }, limit(device, cycle, sut, 60500));
		}
	}
}
