package io.vellarel.stubs.modbus;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ghgande.j2mod.modbus.procimg.InputRegister;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

/**
 * Stands in for a Modbus/TCP device (air cooling unit, humidity sensor, battery system, PV
 * inverter): a j2mod slave on 127.0.0.1 whose holding and input registers come from a text file;
 * every register not in the file reads 0. It stores what clients write to holding registers and
 * logs it, so a driver reads back what it wrote.
 *
 * <p>
 * Start: {@code java -cp 'launcher/target/felix/bundle/*' io.vellarel.stubs.modbus.ModbusDeviceStub
 * <port> <register file> [<unit id>, default 1]}
 *
 * <p>
 * File: one line per run of values, {@code # comment} lines and blank lines are skipped:
 * {@code <holding|input> <address> <type> <value>...} with type {@code u16}/{@code i16} (one
 * register per value), {@code u32}/{@code i32}/{@code f32} (two registers per value, most
 * significant word first; {@code u32-lsw}/{@code i32-lsw}/{@code f32-lsw} least significant first)
 * or {@code text <registers> <ASCII text>} (two characters per register, NUL-padded).
 */
public class ModbusDeviceStub {

	private static final Logger LOG = LoggerFactory.getLogger(ModbusDeviceStub.class);

	/**
	 * A register that logs what a client writes to it (not its initial value, set while the name
	 * is still null).
	 */
	private static class LoggedRegister extends SimpleRegister {

		private final String name;

		private LoggedRegister(String name, int value) {
			super(value);
			this.name = name;
		}

		@Override
		public synchronized void setValue(int value) {
			super.setValue(value);
			if (this.name != null) {
				LOG.info("Written: " + this.name + " = " + this.getValue());
			}
		}

		@Override
		public synchronized void setValue(byte[] bytes) {
			super.setValue(bytes);
			if (this.name != null) {
				LOG.info("Written: " + this.name + " = " + this.getValue());
			}
		}
	}

	/**
	 * Holding and input registers at any address of 0..65535, 0 unless loaded or written.
	 */
	private static class Image extends SimpleProcessImage {

		private final Map<String, Map<Integer, Register>> registers = Map.of("holding", new ConcurrentHashMap<>(),
				"input", new ConcurrentHashMap<>());

		private Image(int unitId) {
			super(unitId);
		}

		private Register get(String kind, int address) {
			return this.registers.get(kind).computeIfAbsent(address,
					a -> new LoggedRegister(kind + " register " + a, 0));
		}

		private Register[] range(String kind, int address, int count) {
			var result = new Register[count];
			for (var i = 0; i < count; i++) {
				result[i] = this.get(kind, address + i);
			}
			return result;
		}

		private void load(String kind, int address, int value) {
			if (!this.registers.containsKey(kind) || address < 0 || address > 0xFFFF) {
				throw new IllegalArgumentException("No " + kind + " register " + address);
			}
			this.registers.get(kind).put(address, new LoggedRegister(kind + " register " + address, value & 0xFFFF));
		}

		@Override
		public Register getRegister(int address) {
			return this.get("holding", address);
		}

		@Override
		public Register[] getRegisterRange(int address, int count) {
			return this.range("holding", address, count);
		}

		@Override
		public InputRegister[] getInputRegisterRange(int address, int count) {
			return this.range("input", address, count);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: ModbusDeviceStub <port> <register file> [<unit id>]");
			System.exit(2);
		}
		var port = Integer.parseInt(args[0]);
		var unitId = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		var image = new Image(unitId);
		var count = load(image, Path.of(args[1]));
		var slave = ModbusSlaveFactory.createTCPSlave(InetAddress.getLoopbackAddress(), port, 5, false);
		slave.addProcessImage(unitId, image);
		slave.open();
		LOG.info("Modbus/TCP device on 127.0.0.1:" + port + ", unit id " + unitId + ", " + count + " registers from "
				+ args[1]);
		Runtime.getRuntime().addShutdownHook(new Thread(slave::close));
		Thread.currentThread().join();
	}

	/**
	 * Loads the file's registers into the image.
	 *
	 * @return the number of registers loaded
	 */
	private static int load(Image image, Path file) throws IOException {
		var count = 0;
		for (var line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.strip();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			var parts = line.split("\\s+", 4);
			if (parts.length < 4) {
				throw new IllegalArgumentException("Expected <holding|input> <address> <type> <value>...: " + line);
			}
			var address = Integer.parseInt(parts[1]);
			var words = words(parts[2], parts[3]);
			for (var i = 0; i < words.length; i++) {
				image.load(parts[0], address + i, words[i]);
			}
			count += words.length;
		}
		return count;
	}

	private static int[] words(String type, String values) {
		if (type.equals("text")) {
			var parts = values.split("\\s+", 2);
			var bytes = (parts.length > 1 ? parts[1] : "").getBytes(StandardCharsets.US_ASCII);
			var words = new int[Integer.parseInt(parts[0])];
			for (var i = 0; i < Math.min(bytes.length, words.length * 2); i++) {
				words[i / 2] |= (bytes[i] & 0xFF) << (i % 2 == 0 ? 8 : 0);
			}
			return words;
		}
		var lswFirst = type.endsWith("-lsw");
		var tokens = values.split("\\s+");
		var size = type.startsWith("u16") || type.startsWith("i16") ? 1 : 2;
		var words = new int[tokens.length * size];
		for (var i = 0; i < tokens.length; i++) {
			long value = switch (type.replace("-lsw", "")) {
			case "u16", "i16", "u32", "i32" -> Long.parseLong(tokens[i]);
			case "f32" -> Float.floatToIntBits(Float.parseFloat(tokens[i]));
			default -> throw new IllegalArgumentException("Unknown type " + type);
			};
			if (size == 1) {
				words[i] = (int) value & 0xFFFF;
			} else {
				words[2 * i + (lswFirst ? 1 : 0)] = (int) (value >>> 16) & 0xFFFF;
				words[2 * i + (lswFirst ? 0 : 1)] = (int) value & 0xFFFF;
			}
		}
		return words;
	}
}
