/*
 * Tests the direct-marketer controller, which serves a Modbus/TCP slave on a configured port. A
 * master writes a limit percent and a watchdog; the controller reports the limit in channels and
 * exposes grid, production and installed power in input registers. It also covers port checks,
 * retries on a busy port, and the clamping and kilowatt helpers.
 */
package io.vellarel.edge.controller.direktvermarkter.wvv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ghgande.j2mod.modbus.ModbusSlaveException;
import com.ghgande.j2mod.modbus.facade.ModbusTCPMaster;
import com.ghgande.j2mod.modbus.procimg.InputRegister;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;

import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.WriteChannel;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.ModbusTestSlave;
import io.vellarel.edge.common.test.TestCycle;
import io.vellarel.edge.controller.direktvermarkter.wvv.ControllerDirektvermarkterWvv.ChannelId;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class ControllerDirektvermarkterWvvImplTest {

	/**
	 * GRID is an integer and PRODUCTION a long, addressed by the config as meter0/Grid and
	 * meter0/Production.
	 */
	private enum Source implements io.vellarel.edge.common.channel.ChannelId {
		GRID, PRODUCTION;

		@Override
		public Doc doc() {
			return Doc.of(this == GRID ? VellarelType.INTEGER : VellarelType.LONG);
		}
	}

	/** A grid meter with the given grid and production power in W. */
	private static class Meter extends AbstractVellarelComponent {
		/**
		 * Both values are next values and become current in the first cycle the meter joins.
		 */
		Meter(int grid, long production) {
			super(VellarelComponent.ChannelId.values(), Source.values());
			this.activate(null, "meter0", "", true);
			this.channel(Source.GRID).setNextValue(grid);
			this.channel(Source.PRODUCTION).setNextValue(production);
		}
	}

	/**
	 * Reads the next value, so a result the controller set in the last cycle is seen without one
	 * more cycle.
	 */
	private static Object next(ControllerDirektvermarkterWvvImpl sut, ChannelId channelId) {
		return sut.channel(channelId).getNextValue().get();
	}

	private static Register[] regs(int... values) {
		return Arrays.stream(values).mapToObj(SimpleRegister::new).toArray(Register[]::new);
	}

	@Test
	public void servesTheDirectMarketerThroughModbus() throws Exception {
		var port = ModbusTestSlave.freePort();
		var sut = new ControllerDirektvermarkterWvvImpl();
		// The meter reports -12345 W at the grid and 70,000,000 W of production.
		var cycle = new TestCycle().add(new Meter(-12345, 70_000_000L), sut);
		var component = new ComponentTest(sut) //
				.addReference("componentManager", cycle.getComponentManager()) //
				.activate(new HashMap<>(Map.of("id", "ctrlWvv0", "port", port, "watchdogTimeoutSeconds", 1, //
						"gridActivePowerGeneratorReferenceSystemChannelAddress", "meter0/Grid", //
						"productionActivePowerChannelAddress", "meter0/Production")));
		var master = new ModbusTCPMaster("127.0.0.1", port);
		try {
			// The server starts apart from the cycle, so cycles run until the running flag is set,
			// for at most about 5 s.
			cycle.runUntil(() -> Boolean.TRUE.equals(next(sut, ChannelId.MODBUS_SERVER_RUNNING)));
			// write-only channels
			for (var write : Map.of(ChannelId.INSTALLED_PEAK_POWER_W, 99_999L, ChannelId.ACTIVE_LIMIT_PERC, 150,
					ChannelId.GRID_OPERATOR_LIMIT_PERC, 60).entrySet()) {
				((WriteChannel<?>) sut.channel(write.getKey())).setNextWriteValueFromObject(write.getValue());
			}

			// no watchdog yet: 100 %
			master.connect();
			// The percent 70 goes to register 10401. Until a watchdog is written, the limit stays
			// at 100.
			master.writeSingleRegister(1, 10401, new SimpleRegister(70));
			cycle.run(1);
			assertEquals(100, next(sut, ChannelId.P_LIMIT_PERC));

			// watchdog written: the written percent holds
			master.writeMultipleRegisters(1, 10404, regs(0xFFFF, 1));
			cycle.run(1);
			assertEquals(70, next(sut, ChannelId.P_LIMIT_PERC));
			assertEquals(131071L, next(sut, ChannelId.WATCHDOG));
			assertEquals(true, next(sut, ChannelId.WATCHDOG_VALID));

			// grid -12345 W -> -13 kW; production 70000 kW = 0x11170; installed 99 kW; active limit clamped
			var input = Arrays.stream(master.readInputRegisters(1, 10901, 11))
					.mapToInt(InputRegister::toUnsignedShort).toArray();
			assertEquals("[60, 100, 0, 4464, 1, 99, 0, 0, 0, 65523, 65535]", Arrays.toString(input));

			// out of range percent is clamped and reported
			master.writeSingleRegister(1, 10401, new SimpleRegister(120));
			// The watchdog is changed to 2 so it counts as fresh, while 120 is above 100 and
			// clamped.
			master.writeMultipleRegisters(1, 10404, regs(2, 0));
			cycle.run(1);
			assertEquals(100, next(sut, ChannelId.P_LIMIT_PERC));
			assertEquals("P_LIMIT_PERC out of range; clamped to 100", next(sut, ChannelId.MODBUS_SERVER_LAST_ERROR));

			// the watchdog stops changing for longer than the timeout: back to 100 %
			master.writeSingleRegister(1, 10401, new SimpleRegister(30));
			cycle.run(1);
			assertEquals(30, next(sut, ChannelId.P_LIMIT_PERC));
			// 2100 ms is longer than the 1 s timeout, and the watchdog was not written since. The
			// limit of 30 is therefore dropped for 100, and the watchdog turns invalid.
			Thread.sleep(2100);
			cycle.run(1);
			assertEquals(100, next(sut, ChannelId.P_LIMIT_PERC));
			assertEquals(false, next(sut, ChannelId.WATCHDOG_VALID));

			// an unmapped register answers with an exception and is reported
			assertThrows(ModbusSlaveException.class, () -> master.readInputRegisters(1, 10912, 1));
			assertEquals("Unhandled FC4 unknown_register=10912 (input register read)",
					next(sut, ChannelId.MODBUS_SERVER_LAST_ERROR));
			// Register 10401 can be read, so the read of three registers fails at 10402, the first
			// unmapped holding register.
			assertThrows(ModbusSlaveException.class, () -> master.readMultipleRegisters(1, 10401, 3));
			assertEquals("Unhandled FC3 unknown_register=10402 (holding register read)",
					next(sut, ChannelId.MODBUS_SERVER_LAST_ERROR));
		} finally {
			master.disconnect();
			component.deactivate();
		}
	}

	@Test
	public void refusesBadPortAndRetriesABusyPort() throws Exception {
		var sut = new ControllerDirektvermarkterWvvImpl();
		var cycle = new TestCycle().add(sut);
		var component = new ComponentTest(sut).addReference("componentManager", cycle.getComponentManager());
		// 70000 lies outside the TCP port range of 0 to 65535 and is refused at activation.
		assertThrows(IllegalArgumentException.class, () -> component.activate(Map.of("port", 70000)));

		// While this socket holds the port, activation still succeeds, but the server does not run
		// and reports "already in use". After the socket closes, a later retry starts it.
		try (var busy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			component.activate(Map.of("port", busy.getLocalPort()));
			// several tries fail while the port is busy
			Thread.sleep(2000);
			cycle.run(1);
			assertEquals(false, next(sut, ChannelId.MODBUS_SERVER_RUNNING));
			assertTrue(((String) next(sut, ChannelId.MODBUS_SERVER_LAST_ERROR)).contains("already in use"));
		}
		try {
			cycle.runUntil(() -> Boolean.TRUE.equals(next(sut, ChannelId.MODBUS_SERVER_RUNNING)));
			assertEquals(true, next(sut, ChannelId.MODBUS_SERVER_RUNNING));
		} finally {
			component.deactivate();
		}
	}

	@Test
	public void convertsAndClampsValues() {
		// The helpers clamp at the bounds of the target type instead of wrapping around.
		assertEquals(0, WvvValueUtils.clampToUInt16(-1));
		assertEquals(0xFFFF, WvvValueUtils.clampToUInt16(70000));
		assertEquals(0L, WvvValueUtils.clampToUInt32(-5));
		assertEquals(0xFFFFFFFFL, WvvValueUtils.clampToUInt32(1L << 40));
		assertEquals(Integer.MIN_VALUE, WvvValueUtils.clampToInt32(Long.MIN_VALUE));
		assertEquals(Integer.MAX_VALUE, WvvValueUtils.clampToInt32(Long.MAX_VALUE));
		// kW: truncated and never negative for production and installed power ...
		assertEquals(1L, WvvValueUtils.wattToKilowattUInt32(1999));
		assertEquals(0L, WvvValueUtils.wattToKilowattUInt32(-500));
		// ... rounded down for grid power
		assertEquals(-1, WvvValueUtils.wattToKilowattInt32(-1));
	}
}
