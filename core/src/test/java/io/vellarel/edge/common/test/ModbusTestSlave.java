package io.vellarel.edge.common.test;

import io.vellarel.edge.bridge.modbus.BridgeModbusTcpImpl;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

/**
 * A Modbus/TCP device for tests: a j2mod slave on a free loopback port, unit id 1, with holding
 * and input registers 0 up to the given size, all 0 until set.
 */
public class ModbusTestSlave implements AutoCloseable {

	private final SimpleProcessImage image = new SimpleProcessImage(1);
	private final int port;
	private ModbusSlave slave;

	public ModbusTestSlave(int size) throws Exception {
		for (var i = 0; i < size; i++) {
			this.image.addRegister(new SimpleRegister(0));
			this.image.addInputRegister(new SimpleRegister(0));
		}
		this.port = freePort();
		this.open();
	}

	/**
	 * A loopback port that is free now.
	 */
	public static int freePort() throws Exception {
		try (var socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/**
	 * The text as register words of two ASCII characters each, high byte first, padded with 0.
	 */
	public static int[] ascii(String text, int words) {
		var result = new int[words];
		for (var i = 0; i < text.length(); i++) {
			result[i / 2] |= text.charAt(i) << (i % 2 == 0 ? 8 : 0);
		}
		return result;
	}

	/**
	 * Starts answering (again).
	 */
	public void open() throws Exception {
		this.slave = ModbusSlaveFactory.createTCPSlave(InetAddress.getLoopbackAddress(), this.port, 2, false);
		this.slave.addProcessImage(1, this.image);
		this.slave.open();
	}

	/**
	 * A started bridge {@code modbus0} to this device.
	 */
	public BridgeModbusTcpImpl bridge() throws Exception {
		return new ComponentTest(new BridgeModbusTcpImpl()) //
				.activate(Map.of("id", "modbus0", "ip", "127.0.0.1", "port", this.port)) //
				.getSut();
	}

	public ModbusTestSlave holding(int address, int... words) {
		for (var i = 0; i < words.length; i++) {
			this.image.getRegister(address + i).setValue(words[i]);
		}
		return this;
	}

	public ModbusTestSlave input(int address, int... words) {
		for (var i = 0; i < words.length; i++) {
			((SimpleRegister) this.image.getInputRegister(address + i)).setValue(words[i]);
		}
		return this;
	}

	public int[] holdingRegisters(int address, int count) {
		var result = new int[count];
		for (var i = 0; i < count; i++) {
			result[i] = this.image.getRegister(address + i).getValue();
		}
		return result;
	}

	@Override
	public void close() {
		ModbusSlaveFactory.close(this.slave);
	}
}
