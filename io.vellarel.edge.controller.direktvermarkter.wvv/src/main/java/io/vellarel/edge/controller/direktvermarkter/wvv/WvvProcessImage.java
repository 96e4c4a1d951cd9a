/*
 * Serves a fixed j2mod Modbus process image with four holding registers and twelve input
 * registers, each added once at its WvvRegisters address in the constructor. The owning code
 * pushes input values in through setInputValue, and Modbus clients read them out. A write to
 * either watchdog holding register runs the shared watchdog callback. Every successful FC3 range
 * read is passed with its registers to onFc3RangeRead. A read that hits an address with no
 * register is reported to onUnhandled with its function code and address, and then the library's
 * exception is rethrown.
 */
package io.vellarel.edge.controller.direktvermarkter.wvv;

import com.ghgande.j2mod.modbus.procimg.IllegalAddressException;
import com.ghgande.j2mod.modbus.procimg.InputRegister;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleInputRegister;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;

import java.util.Objects;

final class WvvProcessImage extends SimpleProcessImage {

	/**
	 * Receives a function code label, a short operation text and the address that had no register;
	 * it is called just before the IllegalAddressException is rethrown.
	 */
	interface OnUnhandled {
		void call(String functionCode, String operation, int address);
	}

	/**
	 * Gets the requested start address, the count and the same array that is about to be returned
	 * to the Modbus layer, only after the range lookup has succeeded.
	 */
	interface OnFc3RangeRead {
		void call(int offset, int count, Register[] values);
	}

	/**
	 * Holding register that runs its callback after a value is stored, whichever of the three
	 * setValue overloads a write uses.
	 */
	private final class WriteAwareRegister extends SimpleRegister {
		private Runnable onWrite;

		private WriteAwareRegister(int value, Runnable onWrite) {
			super(value);
			this.onWrite = Objects.requireNonNull(onWrite, "onWrite");
		}

		@Override
		public synchronized void setValue(int v) {
			super.setValue(v);
			if (this.onWrite != null) {
				this.onWrite.run();
			}
		}

		@Override
		public synchronized void setValue(short s) {
			// Masks off the sign, so a short of -1 is stored as 65535, and routes through
			// setValue(int) so the callback is fired from one place.
			this.setValue(s & 0xFFFF);
		}

		@Override
		public synchronized void setValue(byte[] bytes) {
			// Fewer than two bytes leave the stored value unchanged and run no callback.
			if (bytes == null || bytes.length < 2) {
				return;
			}
			// Big-endian: bytes 0x12, 0x34 become 0x1234 (4660), which then go through
			// setValue(int) and fire the callback.
			this.setValue(((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
		}
	}

	private final OnUnhandled onUnhandled;
	private final OnFc3RangeRead onFc3RangeRead;

	/**
	 * Plain holding registers; of the four holding registers, only the two watchdog ones report
	 * writes.
	 */
	private final SimpleRegister unknown10400Register = new SimpleRegister(0);
	private final SimpleRegister pLimitRegister = new SimpleRegister(0);
	private final WriteAwareRegister watchdogLowRegister;
	private final WriteAwareRegister watchdogHighRegister;

	/**
	 * This class changes input register values only in setInputValue.
	 */
	private final SimpleInputRegister gridOperatorLimitInput = new SimpleInputRegister(0);
	private final SimpleInputRegister unknown10900Input = new SimpleInputRegister(0);
	private final SimpleInputRegister activeLimitLowInput = new SimpleInputRegister(0);
	private final SimpleInputRegister activeLimitHighInput = new SimpleInputRegister(0);
	private final SimpleInputRegister productionLowInput = new SimpleInputRegister(0);
	private final SimpleInputRegister productionHighInput = new SimpleInputRegister(0);
	private final SimpleInputRegister installedLowInput = new SimpleInputRegister(0);
	private final SimpleInputRegister installedHighInput = new SimpleInputRegister(0);
	private final SimpleInputRegister reserved10908Input = new SimpleInputRegister(0);
	private final SimpleInputRegister reserved10909Input = new SimpleInputRegister(0);
	private final SimpleInputRegister gridLowInput = new SimpleInputRegister(0);
	private final SimpleInputRegister gridHighInput = new SimpleInputRegister(0);

	WvvProcessImage(Runnable onWatchdogWrite, OnUnhandled onUnhandled, OnFc3RangeRead onFc3RangeRead) {
		// Both watchdog registers share one callback, so the callback cannot tell which of the two
		// addresses was written.
		var onWatchdogWriteSafe = Objects.requireNonNull(onWatchdogWrite, "onWatchdogWrite");
		this.onUnhandled = Objects.requireNonNull(onUnhandled, "onUnhandled");
		this.onFc3RangeRead = Objects.requireNonNull(onFc3RangeRead, "onFc3RangeRead");

		this.watchdogLowRegister = new WriteAwareRegister(0, onWatchdogWriteSafe);
		this.watchdogHighRegister = new WriteAwareRegister(0, onWatchdogWriteSafe);

		// Holding addresses 10402 and 10403 are not added, so they have no register here.
		this.addRegister(WvvRegisters.HOLD_10400_UNKNOWN, this.unknown10400Register);
		this.addRegister(WvvRegisters.HOLD_10401_P_LIMIT_PERC, this.pLimitRegister);
		this.addRegister(WvvRegisters.HOLD_10404_WATCHDOG_LOW, this.watchdogLowRegister);
		this.addRegister(WvvRegisters.HOLD_10405_WATCHDOG_HIGH, this.watchdogHighRegister);

		this.addInputRegister(WvvRegisters.IN_10900_UNKNOWN, this.unknown10900Input);
		this.addInputRegister(WvvRegisters.IN_10901_GRID_OPERATOR_LIMIT_PERC, this.gridOperatorLimitInput);
		this.addInputRegister(WvvRegisters.IN_10902_ACTIVE_LIMIT_PERC_LOW, this.activeLimitLowInput);
		this.addInputRegister(WvvRegisters.IN_10903_ACTIVE_LIMIT_PERC_HIGH, this.activeLimitHighInput);
		this.addInputRegister(WvvRegisters.IN_10904_PRODUCTION_ACTIVE_POWER_LOW, this.productionLowInput);
		this.addInputRegister(WvvRegisters.IN_10905_PRODUCTION_ACTIVE_POWER_HIGH, this.productionHighInput);
		this.addInputRegister(WvvRegisters.IN_10906_INSTALLED_PEAK_POWER_LOW, this.installedLowInput);
		this.addInputRegister(WvvRegisters.IN_10907_INSTALLED_PEAK_POWER_HIGH, this.installedHighInput);
		this.addInputRegister(WvvRegisters.IN_10908_RESERVED, this.reserved10908Input);
		this.addInputRegister(WvvRegisters.IN_10909_RESERVED, this.reserved10909Input);
		this.addInputRegister(WvvRegisters.IN_10910_GRID_ACTIVE_POWER_LOW, this.gridLowInput);
		this.addInputRegister(WvvRegisters.IN_10911_GRID_ACTIVE_POWER_HIGH, this.gridHighInput);
	}

	int getHoldingValue(int ref) {
		// Goes through the overridden getRegister, so an unmapped ref is also reported to
		// onUnhandled as an FC3 read before the exception escapes; a mapped ref yields 0..65535.
		return this.getRegister(ref).toUnsignedShort();
	}

	int getInputValue(int ref) {
		// An unmapped ref is reported as an FC4 read by the getInputRegister override before the
		// exception escapes.
		return this.getInputRegister(ref).toUnsignedShort();
	}

	void setInputValue(int ref, int value) {
		// Keeps only the low 16 bits, so 70000 becomes 4464 and -1 becomes 65535; no saturation
		// happens here, and WvvValueUtils.clampToUInt16 provides that.
		var v = (short) (value & 0xFFFF);
		switch (ref) {
		case WvvRegisters.IN_10900_UNKNOWN -> this.unknown10900Input.setValue(v);
		case WvvRegisters.IN_10901_GRID_OPERATOR_LIMIT_PERC -> this.gridOperatorLimitInput.setValue(v);
		case WvvRegisters.IN_10902_ACTIVE_LIMIT_PERC_LOW -> this.activeLimitLowInput.setValue(v);
		case WvvRegisters.IN_10903_ACTIVE_LIMIT_PERC_HIGH -> this.activeLimitHighInput.setValue(v);
		case WvvRegisters.IN_10904_PRODUCTION_ACTIVE_POWER_LOW -> this.productionLowInput.setValue(v);
		case WvvRegisters.IN_10905_PRODUCTION_ACTIVE_POWER_HIGH -> this.productionHighInput.setValue(v);
		case WvvRegisters.IN_10906_INSTALLED_PEAK_POWER_LOW -> this.installedLowInput.setValue(v);
		case WvvRegisters.IN_10907_INSTALLED_PEAK_POWER_HIGH -> this.installedHighInput.setValue(v);
		case WvvRegisters.IN_10908_RESERVED -> this.reserved10908Input.setValue(v);
		case WvvRegisters.IN_10909_RESERVED -> this.reserved10909Input.setValue(v);
		case WvvRegisters.IN_10910_GRID_ACTIVE_POWER_LOW -> this.gridLowInput.setValue(v);
		case WvvRegisters.IN_10911_GRID_ACTIVE_POWER_HIGH -> this.gridHighInput.setValue(v);
		// Only the twelve mapped input addresses are accepted, so a holding address such as 10401
		// throws as well.
		default -> throw new IllegalArgumentException("Unknown input register: " + ref);
		}
	}

	@Override
	public synchronized Register[] getRegisterRange(int offset, int count) throws IllegalAddressException {
		try {
			var result = super.getRegisterRange(offset, count);
			// The callback runs inside this synchronized method before the caller sees the array,
			// so a slow callback delays the client read.
			this.onFc3RangeRead.call(offset, count, result);
			return result;
		} catch (IllegalAddressException e) {
			// Find first unmapped address in the range for detailed diagnostics.
			for (var i = 0; i < count; i++) {
				try {
					// Probes through super.getRegister rather than the override, so the missing
					// address is reported only once. For example, offset 10400 with count 6
					// reports 10402 if that address has no register.
					super.getRegister(offset + i);
				} catch (IllegalAddressException single) {
					this.onUnhandled.call("FC3", "holding register read", offset + i);
					throw single;
				}
			}
			// Reached only if every single lookup succeeded even though the range lookup failed;
			// the original exception is then rethrown without a report.
			throw e;
		}
	}

	@Override
	public synchronized Register getRegister(int ref) throws IllegalAddressException {
		try {
			return super.getRegister(ref);
		} catch (IllegalAddressException e) {
			// The FC3 label matches the range path, so misses from getHoldingValue also show up as
			// FC3 reads.
			this.onUnhandled.call("FC3", "holding register read", ref);
			throw e;
		}
	}

	@Override
	public synchronized InputRegister[] getInputRegisterRange(int offset, int count)
			throws IllegalAddressException {
		try {
			// Unlike the holding range, a successful input range read fires no callback.
			return super.getInputRegisterRange(offset, count);
		} catch (IllegalAddressException e) {
			for (var i = 0; i < count; i++) {
				try {
					// Uses the same per-address probe as the holding path and reports the first
					// missing input address as FC4.
					super.getInputRegister(offset + i);
				} catch (IllegalAddressException single) {
					this.onUnhandled.call("FC4", "input register read", offset + i);
					throw single;
				}
			}
			throw e;
		}
	}

	@Override
	public synchronized InputRegister getInputRegister(int ref) throws IllegalAddressException {
		try {
			return super.getInputRegister(ref);
		} catch (IllegalAddressException e) {
			this.onUnhandled.call("FC4", "input register read", ref);
			throw e;
		}
	}

}
