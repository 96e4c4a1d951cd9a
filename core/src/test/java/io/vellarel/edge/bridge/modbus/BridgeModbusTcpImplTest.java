/*
 * Checks the Modbus TCP bridge against a test slave through one device component that maps holding
 * registers to channels. The tests cover reading each element type and converter, and writing only
 * the values pending in a cycle with FC16 and FC6. They also cover channel values that clear while
 * the slave is gone and are read again once it is back. TestCycle drives the bridge and the device
 * through whole cycles.
 */
package io.vellarel.edge.bridge.modbus;

import static io.vellarel.edge.bridge.modbus.api.ElementToChannelConverter.SCALE_FACTOR_2;
import static io.vellarel.edge.bridge.modbus.api.ElementToChannelConverter.SCALE_FACTOR_MINUS_2;
import static io.vellarel.edge.bridge.modbus.api.ElementToChannelConverter.SET_NULL_FOR_DEFAULT;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.bridge.modbus.api.AbstractVellarelModbusComponent;
import io.vellarel.edge.bridge.modbus.api.ModbusComponent;
import io.vellarel.edge.bridge.modbus.api.ModbusProtocol;
import io.vellarel.edge.bridge.modbus.api.element.DummyRegisterElement;
import io.vellarel.edge.bridge.modbus.api.element.FloatDoublewordElement;
import io.vellarel.edge.bridge.modbus.api.element.SignedDoublewordElement;
import io.vellarel.edge.bridge.modbus.api.element.SignedWordElement;
import io.vellarel.edge.bridge.modbus.api.element.StringWordElement;
import io.vellarel.edge.bridge.modbus.api.element.UnsignedDoublewordElement;
import io.vellarel.edge.bridge.modbus.api.element.UnsignedWordElement;
import io.vellarel.edge.bridge.modbus.api.element.WordOrder;
import io.vellarel.edge.bridge.modbus.api.task.FC16WriteRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.FC3ReadRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.FC6WriteRegisterTask;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.WriteChannel;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.taskmanager.Priority;
import io.vellarel.edge.common.test.ModbusTestSlave;
import io.vellarel.edge.common.test.TestCycle;

import org.junit.jupiter.api.Test;

public class BridgeModbusTcpImplTest {

	/**
	 * Channel ids of the test device: the one-argument constructor makes a channel read-only, so
	 * only SETPOINT, OTHER and SINGLE are writable.
	 */
	private enum Ch implements io.vellarel.edge.common.channel.ChannelId {
		U16(VellarelType.INTEGER), S16(VellarelType.INTEGER), U32(VellarelType.LONG), S32_LSW(VellarelType.INTEGER), //
		F32(VellarelType.FLOAT), TEXT(VellarelType.STRING), SCALED(VellarelType.FLOAT), TIMES_100(VellarelType.INTEGER),
		ZERO_IS_NULL(VellarelType.INTEGER), READ_ONLY(VellarelType.INTEGER), SETPOINT(VellarelType.INTEGER, true),
		OTHER(VellarelType.INTEGER, true), SINGLE(VellarelType.INTEGER, true);

		private final Doc doc;

		private Ch(VellarelType type) {
			this(type, false);
		}

		private Ch(VellarelType type, boolean writable) {
			this.doc = Doc.of(type).accessMode(writable ? AccessMode.READ_WRITE : AccessMode.READ_ONLY);
		}

		@Override
		public Doc doc() {
			return this.doc;
		}
	}

	private static class Device extends AbstractVellarelModbusComponent {

		Device(BridgeModbusTcpImpl bridge) {
			super(VellarelComponent.ChannelId.values(), ModbusComponent.ChannelId.values(), Ch.values());
			this.setModbus(bridge);
			this.activate(null, "device0", "", true, 1);
		}

		@Override
		protected ModbusProtocol defineModbusProtocol() {
			// One read task covers registers 0 to 14, one FC16 task covers the doublewords at 20
			// to 25 and one FC6 task covers register 30. The register values in the tests are laid
			// out to match this map.
			return new ModbusProtocol(this, //
					new FC3ReadRegistersTask(0, Priority.HIGH, //
							m(Ch.U16, new UnsignedWordElement(0)), //
							m(Ch.S16, new SignedWordElement(1)), //
							m(Ch.U32, new UnsignedDoublewordElement(2)), //
							m(Ch.S32_LSW, new SignedDoublewordElement(4).wordOrder(WordOrder.LSWMSW)), //
							m(Ch.F32, new FloatDoublewordElement(6)), //
							m(Ch.TEXT, new StringWordElement(8, 3)), //
							m(Ch.SCALED, new UnsignedWordElement(11), SCALE_FACTOR_MINUS_2), //
							new DummyRegisterElement(12), //
							m(Ch.TIMES_100, new SignedWordElement(13), SCALE_FACTOR_2), //
							m(Ch.ZERO_IS_NULL, new UnsignedWordElement(14), SET_NULL_FOR_DEFAULT(0))), //
					new FC16WriteRegistersTask(20, //
							m(Ch.READ_ONLY, new UnsignedDoublewordElement(20)), //
							m(Ch.SETPOINT, new SignedDoublewordElement(22), SCALE_FACTOR_MINUS_2), //
							m(Ch.OTHER, new UnsignedDoublewordElement(24))), //
					new FC6WriteRegisterTask(30, m(Ch.SINGLE, new SignedWordElement(30))));
		}

		/**
		 * Reads the channel's current value, which the tests expect to be null when nothing valid
		 * was read.
		 */
		Object value(io.vellarel.edge.common.channel.ChannelId channelId) {
			return this.channel(channelId).value().get();
		}
	}

	@Test
	public void readsEachElementTypeThroughItsConverter() throws Exception {
		try (var slave = new ModbusTestSlave(40)) {
			// Registers 0 to 14 in order: 0xFFFF reads as 65535 unsigned and 0xFFFE as -2 signed.
			// The doubleword at 4-5 repeats the one at 2-3 with its words swapped, so reading the
			// low word first gives -2 again. 2150 divided by 100 gives 21.5, the dummy element
			// skips register 12 (value 1), 7 times 100 gives 700, and 0 becomes null.
			slave.holding(0, 0xFFFF, 0xFFFE, 0xFFFF, 0xFFFE, 0xFFFE, 0xFFFF, 0x41AC, 0x0000, 0x4142, 0x2043, 0x0000,
					2150, 1, 7, 0);
			var bridge = slave.bridge();
			var device = new Device(bridge);
			new TestCycle().add(bridge, device).run(1);

			assertEquals(65535, device.value(Ch.U16));
			assertEquals(-2, device.value(Ch.S16));
			assertEquals(4294967294L, device.value(Ch.U32));
			assertEquals(-2, device.value(Ch.S32_LSW));
			assertEquals(21.5f, device.value(Ch.F32));
			assertEquals("AB C", device.value(Ch.TEXT));
			assertEquals(21.5f, device.value(Ch.SCALED));
			assertEquals(700, device.value(Ch.TIMES_100));
			assertNull(device.value(Ch.ZERO_IS_NULL));
			// A full read leaves the communication failure flag false.
			assertEquals(false, device.value(ModbusComponent.ChannelId.MODBUS_COMMUNICATION_FAILED));
		}
	}

	@Test
	public void writesOnlyPendingValuesOnce() throws Exception {
		try (var slave = new ModbusTestSlave(40)) {
			slave.holding(20, 0, 5, 0, 0, 0, 9);
			var bridge = slave.bridge();
			var device = new Device(bridge);
			var cycle = new TestCycle().add(bridge, device);
			// READ_ONLY gets only a next value, not a write value, so registers 20-21 keep 0 and
			// 5.
			device.channel(Ch.READ_ONLY).setNextValue(77);
			((WriteChannel<Integer>) device.channel(Ch.SETPOINT)).setNextWriteValue(-21);
			((WriteChannel<Integer>) device.channel(Ch.SINGLE)).setNextWriteValue(-3);
			// SETPOINT's -21 is scaled back by 100 to -2100 for registers 22-23, while OTHER has
			// nothing pending and keeps 0 and 9.
			cycle.run(1);

			// the pending value scaled, the others as they were; FC6 writes a single register
			assertArrayEquals(new int[] { 0, 5, 0xFFFF, 0xF7CC, 0, 9 }, slave.holdingRegisters(20, 6));
			// -3 lands in the single register 30 as its 16-bit two's complement.
			assertEquals(0xFFFD, slave.holdingRegisters(30, 1)[0]);

			// written once: not pending any more
			slave.holding(22, 0, 0);
			// With 22-23 zeroed on the slave, any second write of SETPOINT in this cycle would
			// show up here.
			cycle.run(1);
			assertArrayEquals(new int[] { 0, 0 }, slave.holdingRegisters(22, 2));
		}
	}

	@Test
	public void lostDeviceLeavesChannelsWithoutValuesUntilItIsBack() throws Exception {
		try (var slave = new ModbusTestSlave(40)) {
			slave.holding(0, 42);
			var bridge = slave.bridge();
			var device = new Device(bridge);
			var cycle = new TestCycle().add(bridge, device).run(1);
			assertEquals(42, device.value(Ch.U16));

			slave.close();
			// Once the slave is closed, the last read value is not kept: U16 turns null rather
			// than staying at 42.
			cycle.run(2);
			assertNull(device.value(Ch.U16));
			assertEquals(true, device.value(ModbusComponent.ChannelId.MODBUS_COMMUNICATION_FAILED));

			slave.open();
			// One cycle after reopening is enough for both the value and the failure flag to
			// recover.
			cycle.run(1);
			assertEquals(42, device.value(Ch.U16));
			assertEquals(false, device.value(ModbusComponent.ChannelId.MODBUS_COMMUNICATION_FAILED));
		}
	}
}
