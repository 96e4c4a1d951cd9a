/*
 * Checks the Jumo sensor component against a simulated Modbus device. Float measurements are read
 * and rounded where the channel holds whole numbers, and the status block becomes fault channels.
 * The unit registers are written after they are first read, but not again in later cycles.
 */
package io.vellarel.edge.temperature.jumo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.ModbusTestSlave;
import io.vellarel.edge.common.test.TestCycle;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class JumoHydroTransS20ImplTest {

	/**
	 * Splits a float into its two IEEE 754 registers, high word first, as the device holds them at
	 * 6000, 6002 and 6004.
	 */
	private static int[] words(float value) {
		var bits = Float.floatToIntBits(value);
		return new int[] { bits >>> 16, bits & 0xFFFF };
	}

	@Test
	public void readsMeasurementsAndFaultsAndWritesTheUnitsOnce() throws Exception {
		try (var slave = new ModbusTestSlave(6406)) {
			slave.holding(1001, 1, 0).holding(6000, words(45.4f)).holding(6002, words(21.6f))
					.holding(6004, words(612.5f)).holding(6400, 0, 1, 0, 0, 0, 0);
			var bridge = slave.bridge();
			var sut = new JumoHydroTransS20Impl();
			new ComponentTest(sut).addReference("setModbus", bridge) //
					.activate(Map.of("id", "temperature0", "modbus_id", "modbus0"));
			var cycle = new TestCycle().add(bridge, sut).run(1);

			// 45.4 and 21.6 come back as 45 and 22, so the values are rounded to whole numbers,
			// not cut.
			assertEquals(45, sut.getRelativeHumidity().get());
			assertEquals(22, sut.getTemperature().get());
			assertEquals(612.5f, sut.channel(JumoHydroTransS20.ChannelId.CARBON_DIOXIDE).value().get());
			assertEquals(false, sut.channel(JumoHydroTransS20.ChannelId.GENERAL_ERROR).value().get());
			assertEquals(true, sut.channel(JumoHydroTransS20.ChannelId.CONFIGURATION_FAULT).value().get());
			// register 1001 was read, so the unit codes were written
			assertArrayEquals(new int[] { TemperatureUnit.DEGREE_CELSIUS.getValue(),
					HumidityUnit.GRAM_PER_CUBIC_METER.getValue() }, slave.holdingRegisters(1001, 2));

			// Putting the old codes back and running two more cycles shows that the component does
			// not write the units a second time.
			slave.holding(1001, 1, 0);
			cycle.run(2);
			assertArrayEquals(new int[] { 1, 0 }, slave.holdingRegisters(1001, 2));
		}
	}
}
