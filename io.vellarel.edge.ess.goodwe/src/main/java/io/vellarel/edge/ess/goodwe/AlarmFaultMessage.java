/*
 * Turns raw fault and alarm register words into readable text by looking them up in tables of
 * codes and messages. Bitfield registers go through decodeBitfield with a FaultBit table: every
 * entry whose mask overlaps the value is listed, and any bits left over are reported in hex.
 * Enumerated registers go through decodeValue with a FaultValue table, where only an exact match
 * counts and the first match wins. formatOverview renders a list of register addresses with their
 * raw values, and isActive only tests for a nonzero word. Every method is static, and the only
 * shared state is the constant tables, which are read and never written here.
 */
package io.vellarel.edge.ess.goodwe;

/**
 * Holder for static helpers and lookup tables only; the private constructor below means no
 * instance is ever created.
 */
final class AlarmFaultMessage {

	/**
	 * Private and empty so that callers reach the members through the class alone.
	 */
	private AlarmFaultMessage() {
	}

	/**
	 * One entry of a bitfield table: mask is ANDed with the register value, so a mask of zero
	 * could never match. Every mask in the tables below sets a single bit.
	 */
	record FaultBit(int mask, String code, String message) {
	}

	/**
	 * One entry of an enumerated table: value is compared with == against the whole register word,
	 * so partial or combined codes never match it.
	 */
	record FaultValue(int value, String code, String message) {
	}

	/**
	 * Pairs a register address with its last raw reading; value is a boxed Integer so that a
	 * missing reading can be null, which formatOverview prints as a dash.
	 */
	record RegisterValue(int address, Integer value) {
	}

	/**
	 * Any nonzero word counts as active, whatever its bits are and whether or not a table knows
	 * them; 0x0080 is active even where no entry covers that bit.
	 */
	static boolean isActive(int value) {
		return value != 0;
	}

	/**
	 * Walks the table in array order, appends "code: message" for each entry whose mask overlaps
	 * the value, then reports uncovered bits. Example with FAULT_GRID_END_INFORMATION_1 and
	 * 0x0083: GridLoss and GridOV match, decodedMask becomes 0x0003, and the result is "GridLoss:
	 * Power grid loss, GridOV: Overvoltage in the power grid, Unknown/reserved bits: 0x0080".
	 */
	static String decodeBitfield(int value, FaultBit[] faults) {
		// Zero means nothing is set, so the empty string is returned at once and the table is not
		// touched.
		if (value == 0) {
			return "";
		}

		// Collects the matched entries in table order, not in bit order; for the ascending tables
		// below the two orders coincide.
		var result = new StringBuilder();
		// Union of every mask that matched, so the bits left over after the loop are exactly those
		// no entry explains.
		var decodedMask = 0;
		for (var fault : faults) {
			// A nonzero AND is enough; with single-bit masks this is the same as testing that one
			// bit.
			if ((value & fault.mask()) != 0) {
				append(result, fault.code(), fault.message());
				// Recorded even when bits are shared with an earlier entry; OR makes a repeat
				// harmless.
				decodedMask |= fault.mask();
			}
		}

		// Report set bits that no known fault covers
		var unknownMask = value & ~decodedMask;
		// Clearing the covered bits from the value leaves only the set bits without a table entry;
		// when the table covers every set bit this is zero and nothing is added.
		if (unknownMask != 0) {
			// "%04X" pads to at least four upper-case hex digits; a value with bits above bit 15
			// set prints more digits, and a negative int prints eight. The prefix goes through
			// append, so it gets the same ", " separator as the known faults.
			append(result, "Unknown/reserved bits", "0x%04X".formatted(unknownMask));
		}

		// Never null: at least one entry or the unknown-bits part is present for any nonzero
		// value.
		return result.toString();
	}

	/**
	 * Treats the whole word as one code and searches the table linearly. Example with
	 * FAULT_POWER_GRID_FREQUENCY_PROTECTION_SUBCODE: 0x0102 returns "GridUF2: Grid underfrequency
	 * level 2", while 0x0105 finds no entry and returns "Unknown/reserved value: 0x0105".
	 */
	static String decodeValue(int value, FaultValue[] faults) {
		// Zero means no code is present, so the empty string is returned, the same convention as
		// decodeBitfield.
		if (value == 0) {
			return "";
		}

		// Linear scan; if two entries shared a value, only the first in the array would ever be
		// returned.
		for (var fault : faults) {
			// Exact equality only: a word such as 0x0011 is not split into 0x0001 and 0x0010 even
			// if both are in the table, so it falls through to the unknown message.
			if (value == fault.value()) {
				return fault.code() + ": " + fault.message();
			}
		}

		// The whole unmatched word is shown in hex with at least four digits, so it can be checked
		// against the register by hand.
		return "Unknown/reserved value: 0x%04X".formatted(value);
	}

	/**
	 * Renders each register as "address: value" joined by " | ". Example: entries (100, 5) and
	 * (101, null) give "100: 0x0005 | 101: -"; an empty array gives the empty string.
	 */
	static String formatOverview(RegisterValue[] registers) {
		var result = new StringBuilder();
		// Keeps the array order, so the output order is whatever order the caller supplied.
		for (var register : registers) {
			// The separator goes in only before the second and later entries, so there is never a
			// leading or trailing " | ".
			if (!result.isEmpty()) {
				result.append(" | ");
			}
			// The address is appended as a plain decimal int, unlike the value, which is printed
			// in hex.
			result.append(register.address()).append(": ");

			// Kept boxed so the null check below can see a missing reading before any unboxing is
			// done.
			var value = register.value();
			// Masking with 0xFFFF keeps the low 16 bits, so a negative reading such as -1 prints
			// as 0xFFFF instead of eight hex digits.
			result.append(value == null ? "-" : "0x%04X".formatted(value & 0xFFFF));
		}

		return result.toString();
	}

	/**
	 * Shared by the decoder for both known entries and the unknown-bits note, so every part is
	 * formatted as "code: message".
	 */
	private static void append(StringBuilder result, String code, String message) {
		// Comma only between parts, keyed on whether anything has been written yet, so the first
		// part has no leading separator.
		if (!result.isEmpty()) {
			result.append(", ");
		}
		result.append(code).append(": ").append(message);
	}

	/**
	 * Bitfield table for decodeBitfield; bits 0x0080 through 0x4000 have no entry here, so a value
	 * of 0x8001 gives "GridLoss: Power grid loss, PhaseSeqErr: Phase sequence protection of power
	 * grid" and a value of 0x0100 gives only "Unknown/reserved bits: 0x0100".
	 */
	static final FaultBit[] FAULT_GRID_END_INFORMATION_1 = { //
			new FaultBit(0x0001, "GridLoss", "Power grid loss"), //
			new FaultBit(0x0002, "GridOV", "Overvoltage in the power grid"), //
			new FaultBit(0x0004, "GridUV", "Under voltage in the power grid"), //
			new FaultBit(0x0008, "GridRapidOV", "Rapid protection of power grid"), //
			new FaultBit(0x0010, "Grid10minOV", "Ten minute overvoltage protection for the power grid"), //
			new FaultBit(0x0020, "GridOF", "Overfrequency of power grid"), //
			new FaultBit(0x0040, "GridUF", "Underfrequency of power grid"), //
			new FaultBit(0x8000, "PhaseSeqErr", "Phase sequence protection of power grid") //
	};
	/**
	 * Bitfield table; 0x0010, 0x0020 and the bits between 0x0080 and 0x0800 are unlisted. For
	 * example, 0x0030 matches nothing and decodes to "Unknown/reserved bits: 0x0030".
	 */
	static final FaultBit[] FAULT_SYSTEM_INFORMATION_1 = { //
			new FaultBit(0x0001, "Gfci30mA", "GFCI30mA protection"), //
			new FaultBit(0x0002, "Gfci60mA", "GFCI60mA protection"), //
			new FaultBit(0x0004, "Gfci150mA", "GFCI 150 mA protection"), //
			new FaultBit(0x0008, "GfciSlow", "GFCI 450 mA protection"), //
			new FaultBit(0x0040, "IsoResLow", "ISO testing protection"), //
			new FaultBit(0x1000, "InCommLoss", "Internal CAN communication error"), //
			new FaultBit(0x8000, "ExCommLoss", "External communication loss") //
	};
	/**
	 * Bitfield table with three bits; 0x0004 is unlisted, so 0x0005 decodes to "UpsOverLoad:
	 * Off-grid overload, Unknown/reserved bits: 0x0004".
	 */
	static final FaultBit[] FAULT_SYSTEM_INFORMATION_2 = { //
			new FaultBit(0x0001, "UpsOverLoad", "Off-grid overload"), //
			new FaultBit(0x0002, "UpsAcVoltHigh", "Off-grid overvoltage"), //
			new FaultBit(0x0008, "ExBoxFail", "External box malfunction") //
	};
	/**
	 * Bitfield table; 0x0005 decodes to "HCTChkFault: Communication CT self-test fault,
	 * GFCIChkFault: GFCI module self-test error".
	 */
	static final FaultBit[] FAULT_EQUIPMENT_INFORMATION_1 = { //
			new FaultBit(0x0001, "HCTChkFault", "Communication CT self-test fault"), //
			new FaultBit(0x0004, "GFCIChkFault", "GFCI module self-test error"), //
			new FaultBit(0x0010, "RlyChkFault", "AC relay self-check adhesion"), //
			new FaultBit(0x0020, "RlyFailure", "Pre-charge relay error"), //
			new FaultBit(0x0100, "FlashFault", "Flash read/write error"), //
			new FaultBit(0x0800, "TerminalOT", "Terminal temperature overheating"), //
			new FaultBit(0x1000, "CabinetOT", "Cabinet temperature too high"), //
			new FaultBit(0x2000, "InvModuleOT", "Module temperature fault") //
	};
	/**
	 * Bitfield table with five single bits; any other set bit lands in the unknown-bits part.
	 */
	static final FaultBit[] FAULT_EQUIPMENT_INFORMATION_2 = { //
			new FaultBit(0x0008, "NtcFault", "NTC abnormality"), //
			new FaultBit(0x0100, "Offset1v5", "1.5 V benchmark anomaly"), //
			new FaultBit(0x0200, "Offset0v3", "3 V benchmark anomaly"), //
			new FaultBit(0x1000, "MacTypeFault", "Model recognition malfunction"), //
			new FaultBit(0x8000, "DSPVersionFault", "DSP version fault") //
	};
	/**
	 * Bitfield table with a single entry, so 0x0003 decodes to "BusOV: BUS overvoltage,
	 * Unknown/reserved bits: 0x0002".
	 */
	static final FaultBit[] FAULT_DC_INFORMATION_1 = { //
			new FaultBit(0x0001, "BusOV", "BUS overvoltage") //
	};
	/**
	 * Bitfield table that has no entry for 0x0001, so a word of exactly 0x0001 is active for
	 * isActive yet decodes only to "Unknown/reserved bits: 0x0001".
	 */
	static final FaultBit[] FAULT_INTERNAL_INFORMATION_1 = { //
			new FaultBit(0x0002, "BusLow", "BUS voltage low"), //
			new FaultBit(0x0004, "BusStartupFail", "BUS soft start failed"), //
			new FaultBit(0x0008, "BusUnbalanced", "BUS imbalance"), //
			new FaultBit(0x0020, "InvContOC", "GPLD inverter continuous overcurrent") //
	};
	/**
	 * Bitfield table; the three phase entries are separate bits, so 0x0700 lists all three in R,
	 * S, T order.
	 */
	static final FaultBit[] FAULT_INTERNAL_INFORMATION_2 = { //
			new FaultBit(0x0001, "InvSoftOC", "Continuous software overcurrent"), //
			new FaultBit(0x0100, "RInvSoftOC", "R-phase inverter software overcurrent"), //
			new FaultBit(0x0200, "SInvSoftOC", "S-phase inverter software overcurrent"), //
			new FaultBit(0x0400, "TInvSoftOC", "T-phase inverter software overcurrent") //
	};
	/**
	 * Bitfield table with two entries; 0x0009 lists both of them.
	 */
	static final FaultBit[] FAULT_INTERNAL_INFORMATION_4 = { //
			new FaultBit(0x0001, "UpsAcVoltLow", "Off-grid output AC undervoltage fault"), //
			new FaultBit(0x0008, "CPLDProtect", "CPLD malfunction") //
	};
	/**
	 * Bitfield table; 0x000C lists both fan entries, and 0x0001 or 0x0002 fall into the
	 * unknown-bits part.
	 */
	static final FaultBit[] FAULT_ALARM_INFORMATION_1 = { //
			new FaultBit(0x0004, "InFanFault", "Internal fan malfunction"), //
			new FaultBit(0x0008, "ExFanFault", "External fan malfunction") //
	};
	/**
	 * Enumerated table for decodeValue with four groups of codes; only the listed words match, so
	 * 0x0205 or 0x0608 decode to the unknown-value message.
	 */
	static final FaultValue[] FAULT_POWER_GRID_VOLTAGE_PROTECTION_SUBCODE = { //
			new FaultValue(0x0001, "GridPhaseVoltageOV1", "Power grid phase voltage overvoltage level 1"), //
			new FaultValue(0x0002, "GridPhaseVoltageOV2", "Power grid phase voltage overvoltage level 2"), //
			new FaultValue(0x0003, "GridPhaseVoltageOV3", "Power grid phase voltage overvoltage level 3"), //
			new FaultValue(0x0004, "GridPhaseVoltageOV4", "Power grid phase voltage overvoltage level 4"), //
			new FaultValue(0x0201, "GridPhaseVoltageUV1", "Power grid phase voltage undervoltage level 1"), //
			new FaultValue(0x0202, "GridPhaseVoltageUV2", "Power grid phase voltage undervoltage level 2"), //
			new FaultValue(0x0203, "GridPhaseVoltageUV3", "Power grid phase voltage undervoltage level 3"), //
			new FaultValue(0x0204, "GridPhaseVoltageUV4", "Power grid phase voltage undervoltage level 4"), //
			new FaultValue(0x0601, "LvrtTime1", "Low-voltage ride-through time protection level 1"), //
			new FaultValue(0x0602, "LvrtTime2", "Low-voltage ride-through time protection level 2"), //
			new FaultValue(0x0603, "LvrtTime3", "Low-voltage ride-through time protection level 3"), //
			new FaultValue(0x0604, "LvrtTime4", "Low-voltage ride-through time protection level 4"), //
			new FaultValue(0x0605, "LvrtTime5", "Low-voltage ride-through time protection level 5"), //
			new FaultValue(0x0606, "LvrtTime6", "Low-voltage ride-through time protection level 6"), //
			new FaultValue(0x0607, "LvrtTime7", "Low-voltage ride-through time protection level 7"), //
			new FaultValue(0x0701, "HvrtTime1", "High-voltage ride-through time protection level 1"), //
			new FaultValue(0x0702, "HvrtTime2", "High-voltage ride-through time protection level 2"), //
			new FaultValue(0x0703, "HvrtTime3", "High-voltage ride-through time protection level 3"), //
			new FaultValue(0x0704, "HvrtTime4", "High-voltage ride-through time protection level 4"), //
			new FaultValue(0x0705, "HvrtTime5", "High-voltage ride-through time protection level 5"), //
			new FaultValue(0x0706, "HvrtTime6", "High-voltage ride-through time protection level 6"), //
			new FaultValue(0x0707, "HvrtTime7", "High-voltage ride-through time protection level 7") //
	};
	/**
	 * Enumerated table for decodeValue; 0x0003 gives "GridOF3: Grid overfrequency level 3".
	 */
	static final FaultValue[] FAULT_POWER_GRID_FREQUENCY_PROTECTION_SUBCODE = { //
			new FaultValue(0x0001, "GridOF1", "Grid overfrequency level 1"), //
			new FaultValue(0x0002, "GridOF2", "Grid overfrequency level 2"), //
			new FaultValue(0x0003, "GridOF3", "Grid overfrequency level 3"), //
			new FaultValue(0x0004, "GridOF4", "Grid overfrequency level 4"), //
			new FaultValue(0x0101, "GridUF1", "Grid underfrequency level 1"), //
			new FaultValue(0x0102, "GridUF2", "Grid underfrequency level 2"), //
			new FaultValue(0x0103, "GridUF3", "Grid underfrequency level 3"), //
			new FaultValue(0x0104, "GridUF4", "Grid underfrequency level 4") //
	};

	/**
	 * Enumerated table for decodeValue; several entries share a message and differ only by code,
	 * so the code part is what tells, for example, 0x0002 from 0x0003.
	 */
	static final FaultValue[] FAULT_TABLE_8_14 = { //
			new FaultValue(0x0001, "RelayDisconnect1", "Relay disconnection detection failed"), //
			new FaultValue(0x0002, "RelayDisconnect2", "Relay disconnection detection failed"), //
			new FaultValue(0x0003, "RelayDisconnect3", "Relay disconnection detection failed"), //
			new FaultValue(0x0101, "GridRelayDisconnect1", "Grid-side relay disconnection detection failed"), //
			new FaultValue(0x0102, "GridRelayDisconnect2", "Grid-side relay disconnection detection failed"), //
			new FaultValue(0x0103, "GridRelayDisconnect3", "Grid-side relay disconnection detection failed"), //
			new FaultValue(0x0201, "InvRelayDisconnect1", "Inverter-side relay disconnection detection failed"), //
			new FaultValue(0x0202, "InvRelayDisconnect2", "Inverter-side relay disconnection detection failed"), //
			new FaultValue(0x0203, "InvRelayDisconnect3", "Inverter-side relay disconnection detection failed"), //
			new FaultValue(0x0301, "SoftStartFailure", "Soft start failure"), //
			new FaultValue(0x0401, "RelayEngagement1", "Relay engagement detection failed"), //
			new FaultValue(0x0402, "RelayEngagement2", "Relay engagement detection failed"), //
			new FaultValue(0x0403, "RelayEngagement3", "Relay engagement detection failed"), //
			new FaultValue(0x0501, "GridRelayError", "Grid-side relay error"), //
			new FaultValue(0x0601, "InvRelayError", "Inverter-side relay error"), //
			new FaultValue(0x0901, "BatteryRelayError", "Battery relay error"), //
			new FaultValue(0x0A01, "LoadRelayError", "Load relay error"), //
			new FaultValue(0x0B01, "DcRelayError", "DC relay error") //
	};
	/**
	 * Bitfield table with one bit; a value of 0x0002 here decodes only to "Unknown/reserved bits:
	 * 0x0002".
	 */
	static final FaultBit[] FAULT_TABLE_8_15 = { //
			new FaultBit(0x0001, "InFan1", "Internal fan 1 abnormal") //
	};
	/**
	 * Bitfield table covering the low four bits; 0x000F lists all four fans in order.
	 */
	static final FaultBit[] FAULT_TABLE_8_16 = { //
			new FaultBit(0x0001, "ExFan1", "External fan 1 abnormal"), //
			new FaultBit(0x0002, "ExFan2", "External fan 2 abnormal"), //
			new FaultBit(0x0004, "ExFan3", "External fan 3 abnormal"), //
			new FaultBit(0x0008, "ExFan4", "External fan 4 abnormal") //
	};
	/**
	 * Bitfield table; bits 0x0001 and 0x0002 are unlisted and show up as unknown bits.
	 */
	static final FaultBit[] FAULT_TABLE_8_17 = { //
			new FaultBit(0x0004, "RemoteShutdown", "Hardware remote shutdown"), //
			new FaultBit(0x0008, "HardAntiBackflowOvercurrent", "Hard anti-backflow overcurrent") //
	};
	/**
	 * Bitfield table with two entries; 0x000A lists both of them.
	 */
	static final FaultBit[] FAULT_TABLE_8_18 = { //
			new FaultBit(0x0002, "ParameterStorageFailure", "Failed to store parameter setting"), //
			new FaultBit(0x0008, "TfCardFailure", "TF card read/write failure") //
	};
	/**
	 * Bitfield table; 0x0013 lists all three communication entries.
	 */
	static final FaultBit[] FAULT_TABLE_8_20 = { //
			new FaultBit(0x0001, "DspCommunicationFailure", "DSP communication failure"), //
			new FaultBit(0x0002, "CommunicationModuleFailure", "Communication module failure"), //
			new FaultBit(0x0010, "MeterCommunicationFailure", "Electricity meter communication failed") //
	};
	/**
	 * Bitfield table in which all sixteen bits have an entry, so decodeBitfield never adds the
	 * unknown-bits part for any 16-bit value; 0xFFFF lists every entry.
	 */
	static final FaultBit[] FAULT_TABLE_8_21 = { //
			new FaultBit(0x0001, "BatteryOvervoltage", "Battery overvoltage protection"), //
			new FaultBit(0x0002, "BatteryUndervoltage", "Battery undervoltage protection"), //
			new FaultBit(0x0004, "BatteryOvercurrent", "Battery overcurrent protection"), //
			new FaultBit(0x0008, "BatteryOvertemperature", "Battery overtemperature protection"), //
			new FaultBit(0x0010, "BatteryLowTemperature", "Battery low-temperature protection"), //
			new FaultBit(0x0020, "BatteryPoleOvertemperature", "Battery pole overtemperature protection"), //
			new FaultBit(0x0040, "BatteryImbalance", "Battery imbalance protection"), //
			new FaultBit(0x0080, "InsulationResistance", "Insulation resistance protection"), //
			new FaultBit(0x0100, "PreCharge", "Pre-charge failure"), //
			new FaultBit(0x0200, "CollectionLine", "Collection line malfunction"), //
			new FaultBit(0x0400, "RelayOrMosOvertemperature", "Relay or MOS overtemperature"), //
			new FaultBit(0x0800, "ShuntOvertemperature", "Shunt overtemperature"), //
			new FaultBit(0x1000, "Bms1OtherFault1", "BMS1 other fault 1"), //
			new FaultBit(0x2000, "AirConditioningAlarm", "Air conditioning system alarm"), //
			new FaultBit(0x4000, "AirConditioningFault", "Air conditioning system fault"), //
			new FaultBit(0x8000, "Bms1OtherFault2", "BMS1 other fault 2") //
	};
	/**
	 * Bitfield table with entries for bits 0x0001 through 0x2000; 0x4000 and 0x8000 are not
	 * covered.
	 */
	static final FaultBit[] FAULT_TABLE_8_22 = { //
			new FaultBit(0x0001, "DcdcFault", "DCDC fault"), //
			new FaultBit(0x0002, "DcdcAlarm", "DCDC alarm"), //
			new FaultBit(0x0004, "InterClusterCurrent", "Inter-cluster current circulation fault"), //
			new FaultBit(0x0008, "Bms1OtherFault3", "BMS1 other fault 3"), //
			new FaultBit(0x0010, "LiquidCooling1Alarm", "Liquid cooling 1 alarm"), //
			new FaultBit(0x0020, "LiquidCooling2Alarm", "Liquid cooling 2 alarm"), //
			new FaultBit(0x0040, "LiquidCoolingFault", "Liquid cooling fault"), //
			new FaultBit(0x0080, "ApolloCabinetFault", "Apollo cabinet equipment fault"), //
			new FaultBit(0x0100, "FireFault", "Fire fault"), //
			new FaultBit(0x0200, "Bms1InternalFault", "BMS1 internal fault"), //
			new FaultBit(0x0400, "LiquidCooling3Alarm", "Liquid cooling 3 alarm"), //
			new FaultBit(0x0800, "LiquidCooling4Alarm", "Liquid cooling 4 alarm"), //
			new FaultBit(0x1000, "LiquidCooling5Alarm", "Liquid cooling 5 alarm"), //
			new FaultBit(0x2000, "Bms1OtherFault4", "BMS1 other fault 4") //
	};
	/**
	 * Bitfield table covering the low five bits.
	 */
	static final FaultBit[] FAULT_TABLE_8_23 = { //
			new FaultBit(0x0001, "ParallelSetting", "Parallel setting error"), //
			new FaultBit(0x0002, "MasterSetup", "Host setting error"), //
			new FaultBit(0x0004, "SlaveSetup", "Slave setting error"), //
			new FaultBit(0x0008, "ParallelCommunication", "Parallel communication error"), //
			new FaultBit(0x0010, "MasterShutdown", "Host setting shutdown") //
	};
	/**
	 * Enumerated table for decodeValue; since only exact words match, a word with bits from two
	 * groups, such as 0x0011, decodes to "Unknown/reserved value: 0x0011".
	 */
	static final FaultValue[] FAULT_TABLE_8_24 = { //
			new FaultValue(0x0001, "CellOvervoltage1", "Battery cell overvoltage level 1"), //
			new FaultValue(0x0002, "CellOvervoltage2", "Battery cell overvoltage level 2"), //
			new FaultValue(0x0003, "CellOvervoltage3", "Battery cell overvoltage level 3"), //
			new FaultValue(0x0004, "CellOvervoltage4", "Battery cell overvoltage level 4"), //
			new FaultValue(0x0005, "CellOvervoltage5", "Battery cell overvoltage level 5"), //
			new FaultValue(0x0010, "SystemOvervoltage1", "Battery system overvoltage level 1"), //
			new FaultValue(0x0020, "SystemOvervoltage2", "Battery system overvoltage level 2"), //
			new FaultValue(0x0030, "SystemOvervoltage3", "Battery system overvoltage level 3"), //
			new FaultValue(0x0040, "SystemOvervoltage4", "Battery system overvoltage level 4"), //
			new FaultValue(0x0100, "CellUndervoltage1", "Battery cell undervoltage level 1"), //
			new FaultValue(0x0200, "CellUndervoltage2", "Battery cell undervoltage level 2"), //
			new FaultValue(0x0300, "CellUndervoltage3", "Battery cell undervoltage level 3"), //
			new FaultValue(0x0400, "CellUndervoltage4", "Battery cell undervoltage level 4"), //
			new FaultValue(0x0500, "CellUndervoltage5", "Battery cell undervoltage level 5"), //
			new FaultValue(0x1000, "SystemUndervoltage1", "Battery system undervoltage level 1"), //
			new FaultValue(0x2000, "SystemUndervoltage2", "Battery system undervoltage level 2"), //
			new FaultValue(0x3000, "SystemUndervoltage3", "Battery system undervoltage level 3"), //
			new FaultValue(0x4000, "SystemUndervoltage4", "Battery system undervoltage level 4"), //
			new FaultValue(0x5000, "SystemUndervoltage5", "Battery system undervoltage level 5") //
	};
	/**
	 * Enumerated table; 0x0020 gives "DischargeOvercurrent2: Discharge overcurrent level 2", while
	 * 0x0022 matches nothing.
	 */
	static final FaultValue[] FAULT_TABLE_8_25 = { //
			new FaultValue(0x0001, "ChargeOvercurrent1", "Charging overcurrent level 1"), //
			new FaultValue(0x0002, "ChargeOvercurrent2", "Charging overcurrent level 2"), //
			new FaultValue(0x0003, "ChargeOvercurrent3", "Charging overcurrent level 3"), //
			new FaultValue(0x0004, "ChargeOvercurrent4", "Charging overcurrent level 4"), //
			new FaultValue(0x0010, "DischargeOvercurrent1", "Discharge overcurrent level 1"), //
			new FaultValue(0x0020, "DischargeOvercurrent2", "Discharge overcurrent level 2"), //
			new FaultValue(0x0030, "DischargeOvercurrent3", "Discharge overcurrent level 3"), //
			new FaultValue(0x0040, "DischargeOvercurrent4", "Discharge overcurrent level 4") //
	};
	/**
	 * Enumerated table; entries are not in numeric order, which decodeValue does not need since it
	 * scans the whole array. 0x1020 gives "DischargeLowTemperature2: Discharge low-temperature
	 * level 2".
	 */
	static final FaultValue[] FAULT_TABLE_8_26 = { //
			new FaultValue(0x0001, "ChargeOvertemperature1", "Charging overtemperature level 1"), //
			new FaultValue(0x0002, "ChargeOvertemperature2", "Charging overtemperature level 2"), //
			new FaultValue(0x0003, "ChargeOvertemperature3", "Charging overtemperature level 3"), //
			new FaultValue(0x0004, "ChargeOvertemperature4", "Charging overtemperature level 4"), //
			new FaultValue(0x0010, "DischargeOvertemperature1", "Discharge overtemperature level 1"), //
			new FaultValue(0x0020, "DischargeOvertemperature2", "Discharge overtemperature level 2"), //
			new FaultValue(0x0030, "DischargeOvertemperature3", "Discharge overtemperature level 3"), //
			new FaultValue(0x0040, "DischargeOvertemperature4", "Discharge overtemperature level 4"), //
			new FaultValue(0x1001, "ChargeLowTemperature1", "Charging low-temperature level 1"), //
			new FaultValue(0x1002, "ChargeLowTemperature2", "Charging low-temperature level 2"), //
			new FaultValue(0x1003, "ChargeLowTemperature3", "Charging low-temperature level 3"), //
			new FaultValue(0x1004, "ChargeLowTemperature4", "Charging low-temperature level 4"), //
			new FaultValue(0x1010, "DischargeLowTemperature1", "Discharge low-temperature level 1"), //
			new FaultValue(0x1020, "DischargeLowTemperature2", "Discharge low-temperature level 2"), //
			new FaultValue(0x1030, "DischargeLowTemperature3", "Discharge low-temperature level 3"), //
			new FaultValue(0x1040, "DischargeLowTemperature4", "Discharge low-temperature level 4"), //
			new FaultValue(0x0100, "PoleOvertemperature1", "Pole overtemperature level 1"), //
			new FaultValue(0x0200, "PoleOvertemperature2", "Pole overtemperature level 2"), //
			new FaultValue(0x0300, "PoleOvertemperature3", "Pole overtemperature level 3"), //
			new FaultValue(0x0400, "PoleOvertemperature4", "Pole overtemperature level 4") //
	};
	/**
	 * Enumerated table; 0x0300 gives "PackVoltageDifference3: Pack voltage difference level 3".
	 */
	static final FaultValue[] FAULT_TABLE_8_27 = { //
			new FaultValue(0x0001, "CellTemperatureDifference1", "Cell temperature difference level 1"), //
			new FaultValue(0x0002, "CellTemperatureDifference2", "Cell temperature difference level 2"), //
			new FaultValue(0x0003, "CellTemperatureDifference3", "Cell temperature difference level 3"), //
			new FaultValue(0x0004, "CellTemperatureDifference4", "Cell temperature difference level 4"), //
			new FaultValue(0x0010, "CellVoltageDifference1", "Cell voltage difference level 1"), //
			new FaultValue(0x0020, "CellVoltageDifference2", "Cell voltage difference level 2"), //
			new FaultValue(0x0030, "CellVoltageDifference3", "Cell voltage difference level 3"), //
			new FaultValue(0x0040, "CellVoltageDifference4", "Cell voltage difference level 4"), //
			new FaultValue(0x0100, "PackVoltageDifference1", "Pack voltage difference level 1"), //
			new FaultValue(0x0200, "PackVoltageDifference2", "Pack voltage difference level 2"), //
			new FaultValue(0x0300, "PackVoltageDifference3", "Pack voltage difference level 3"), //
			new FaultValue(0x0400, "PackVoltageDifference4", "Pack voltage difference level 4") //
	};
	/**
	 * Bitfield table with no entries below 0x0100, so any set low byte appears in the unknown-bits
	 * part.
	 */
	static final FaultBit[] FAULT_TABLE_8_28 = { //
			new FaultBit(0x0100, "CellVoltageAcquisitionLine", "Abnormal cell voltage acquisition line"), //
			new FaultBit(0x0200, "CellTemperatureAcquisitionLine", "Abnormal cell temperature acquisition line"), //
			new FaultBit(0x0400, "BcuCurrentAcquisitionLine", "BCU current acquisition line abnormal"), //
			new FaultBit(0x0800, "BcuVoltageAcquisitionLine", "BCU voltage acquisition line abnormal"), //
			new FaultBit(0x1000, "BcuTemperatureAcquisitionLine", "BCU temperature acquisition line abnormal"), //
			new FaultBit(0x2000, "ThreeTerminalFuse", "Three-terminal fuse break") //
	};
	/**
	 * Bitfield table in which all sixteen bits have an entry, so no unknown-bits part ever appears
	 * for a 16-bit value.
	 */
	static final FaultBit[] FAULT_TABLE_8_29 = { //
			new FaultBit(0x0001, "RelayOrMosOpen", "Relay or MOS open circuit"), //
			new FaultBit(0x0002, "RelayOrMosShort", "Relay or MOS short circuit"), //
			new FaultBit(0x0004, "ParallelCluster", "Cluster fault"), //
			new FaultBit(0x0008, "InterlockSignal", "Interlock signal malfunction"), //
			new FaultBit(0x0010, "PcsCommunicationLost", "PCS communication lost"), //
			new FaultBit(0x0020, "BmuCommunicationFailure", "BMU communication failure"), //
			new FaultBit(0x0040, "McuInternalCommunicationFailure", "MCU internal communication failure"), //
			new FaultBit(0x0080, "SwitchSticking", "Switch sticking fault"), //
			new FaultBit(0x0100, "ApplicationSoftware", "Application software fault"), //
			new FaultBit(0x0200, "HardwareFault", "Hardware fault"), //
			new FaultBit(0x0400, "Microelectronics", "Microelectronics fault"), //
			new FaultBit(0x0800, "GeneralWarning", "General fault warning"), //
			new FaultBit(0x1000, "MasterControlFault", "Master control fault"), //
			new FaultBit(0x2000, "InconsistentCells", "Inconsistent battery cells"), //
			new FaultBit(0x4000, "ReverseFault", "Reverse fault"), //
			new FaultBit(0x8000, "FireProtectionTriggered", "Fire protection triggered") //
	};
	/**
	 * Bitfield table with four entries; 0x0201 decodes to "SocLowFault1: SOC low fault level 1,
	 * Unknown/reserved bits: 0x0001".
	 */
	static final FaultBit[] FAULT_TABLE_8_30 = { //
			new FaultBit(0x0200, "SocLowFault1", "SOC low fault level 1"), //
			new FaultBit(0x2000, "FuseFault", "Fuse malfunction level 3"), //
			new FaultBit(0x4000, "SocLowAlarm2", "SOC low alarm level 2"), //
			new FaultBit(0x8000, "SocLowAlarm3", "SOC low alarm level 3") //
	};
	/**
	 * Bitfield table for bits 0x0002 through 0x0800; bit 0x0001 is unlisted.
	 */
	static final FaultBit[] FAULT_TABLE_8_31 = { //
			new FaultBit(0x0002, "ElectricHeating", "Electric heating protection level 1"), //
			new FaultBit(0x0004, "ReturnLiquidProbe", "Return fluid probe malfunction level 1"), //
			new FaultBit(0x0008, "EnvironmentProbe", "Environmental probe malfunction level 1"), //
			new FaultBit(0x0010, "LiquidTemperatureHigh", "Liquid temperature high level 1"), //
			new FaultBit(0x0020, "SupplyWaterPressureSensor", "Water supply pressure sensor fault level 1"), //
			new FaultBit(0x0040, "ReturnWaterPressureSensor", "Return water pressure sensor fault level 1"), //
			new FaultBit(0x0080, "SubBoardCommunication", "Sub-board communication fault level 1"), //
			new FaultBit(0x0100, "ReturnWaterPressureLow", "Return water pressure low level 1"), //
			new FaultBit(0x0200, "BackboardCommunication", "Backboard communication timeout level 1"), //
			new FaultBit(0x0400, "SupplyWaterPressureHigh", "Supply water pressure high level 1"), //
			new FaultBit(0x0800, "LiquidTemperatureLow", "Liquid temperature low level 1") //
	};
	/**
	 * Bitfield table covering the low byte; 0x0100 and higher fall into the unknown-bits part.
	 */
	static final FaultBit[] FAULT_TABLE_8_33 = { //
			new FaultBit(0x0001, "WaterPumpOverload", "Water pump overload level 2"), //
			new FaultBit(0x0002, "PhaseSequence", "Phase sequence error level 2"), //
			new FaultBit(0x0004, "MainboardIic", "Mainboard IIC fault level 2"), //
			new FaultBit(0x0008, "HighVoltage", "High voltage fault level 2"), //
			new FaultBit(0x0010, "HighVoltageLockout", "High voltage fault lockout level 2"), //
			new FaultBit(0x0020, "LowVoltage", "Low voltage fault level 2"), //
			new FaultBit(0x0040, "LowVoltageLockout", "Low voltage fault lockout level 2"), //
			new FaultBit(0x0080, "LiquidCoolingCommunication", "Liquid cooling communication fault level 2") //
	};
	/**
	 * Bitfield table with four scattered bits.
	 */
	static final FaultBit[] FAULT_TABLE_8_34 = { //
			new FaultBit(0x0004, "FireFailure", "Fire failure level 4"), //
			new FaultBit(0x0200, "AccessControl", "Access control malfunction level 3"), //
			new FaultBit(0x0400, "WaterImmersion", "Water immersion fault level 4"), //
			new FaultBit(0x1000, "EmergencyStop", "Emergency stop level 4") //
	};
	/**
	 * Bitfield table with one entry at 0x0400.
	 */
	static final FaultBit[] FAULT_TABLE_8_35 = { //
			new FaultBit(0x0400, "InputCommunicationFailure", "Input communication failure") //
	};
	/**
	 * Bitfield table covering bits 0x0001 through 0x0040; 0x0005 lists the cluster fire and PACK1
	 * fire entries.
	 */
	static final FaultBit[] FAULT_TABLE_8_36 = { //
			new FaultBit(0x0001, "BatteryClusterFire", "Battery cluster fire level 3"), //
			new FaultBit(0x0002, "BatteryClusterSmoke", "Battery cluster smoke level 3"), //
			new FaultBit(0x0004, "BatteryPack1Fire", "Battery PACK1 fire level 3"), //
			new FaultBit(0x0008, "BatteryPack2Fire", "Battery PACK2 fire level 3"), //
			new FaultBit(0x0010, "BatteryPack3Fire", "Battery PACK3 fire level 3"), //
			new FaultBit(0x0020, "BatteryPack4Fire", "Battery PACK4 fire level 3"), //
			new FaultBit(0x0040, "BatteryPack5Fire", "Battery PACK5 fire level 3") //
	};
	/**
	 * Bitfield table covering bits 0x0001 through 0x0040.
	 */
	static final FaultBit[] FAULT_TABLE_8_37 = { //
			new FaultBit(0x0001, "HvBoxTemperatureAlarm1", "High voltage box temperature alarm level 1"), //
			new FaultBit(0x0002, "HvBoxTemperatureAlarm2", "High voltage box temperature alarm level 2"), //
			new FaultBit(0x0004, "HvBoxTemperatureAlarm3", "High voltage box temperature alarm level 3"), //
			new FaultBit(0x0008, "BmuHardwareFailure", "BMU hardware failure level 3"), //
			new FaultBit(0x0010, "BcuHardwareFailure", "BCU hardware failure level 3"), //
			new FaultBit(0x0020, "BauCommunicationFailure", "BAU communication failure level 3"), //
			new FaultBit(0x0040, "BmsChargeDischargeProhibited", "BMS charge/discharge prohibited level 3") //
	};
	/**
	 * Bitfield table with all sixteen bits listed.
	 */
	static final FaultBit[] FAULT_TABLE_8_38 = { //
			new FaultBit(0x0001, "WaterSupplyPump", "Water supply pump fault"), //
			new FaultBit(0x0002, "PumpIdle", "Pump idle protection"), //
			new FaultBit(0x0004, "PumpBlockage", "Pump blockage"), //
			new FaultBit(0x0008, "PumpOvercurrent", "Pump overcurrent"), //
			new FaultBit(0x0010, "PumpUnderpressure", "Pump underpressure"), //
			new FaultBit(0x0020, "PumpOverpressure", "Pump overpressure"), //
			new FaultBit(0x0040, "PumpDriveOverheat", "Pump drive overheat fault"), //
			new FaultBit(0x0080, "SystemHighVoltageLock", "System high voltage locked"), //
			new FaultBit(0x0100, "SupplyPressureHighWarning", "High supply pressure warning"), //
			new FaultBit(0x0200, "CompressorStartupOvercurrent", "Compressor startup overcurrent"), //
			new FaultBit(0x0400, "CompressorRunOvercurrent", "Compressor run overcurrent"), //
			new FaultBit(0x0800, "CompressorDecelerationOvercurrent", "Compressor deceleration overcurrent"), //
			new FaultBit(0x1000, "CompressorConstantSpeedOvercurrent", "Compressor constant-speed overcurrent"), //
			new FaultBit(0x2000, "CompressorAccelerationOverpressure", "Compressor acceleration overpressure"), //
			new FaultBit(0x4000, "CompressorDecelerationOverpressure", "Compressor deceleration overpressure"), //
			new FaultBit(0x8000, "CompressorConstantSpeedOverpressure", "Compressor constant-speed overpressure") //
	};
	/**
	 * Bitfield table with all sixteen bits listed; 0xC000 lists the operation-stall and stall
	 * entries.
	 */
	static final FaultBit[] FAULT_TABLE_8_39 = { //
			new FaultBit(0x0001, "CompressorStandbyOvervoltage", "Compressor standby overvoltage"), //
			new FaultBit(0x0002, "CompressorOperationInsufficient", "Compressor operation insufficient"), //
			new FaultBit(0x0004, "CompressorOutputPhaseLoss", "Compressor output phase loss"), //
			new FaultBit(0x0008, "CompressorPowerProtection", "Compressor power protection"), //
			new FaultBit(0x0010, "CompressorOverheating", "Compressor overheating"), //
			new FaultBit(0x0020, "CompressorOverloadDetection", "Compressor overload detection"), //
			new FaultBit(0x0040, "CompressorOverloaded", "Compressor overloaded"), //
			new FaultBit(0x0080, "CompressorSpeedHigh", "Compressor speed too high"), //
			new FaultBit(0x0100, "CompressorDCurrentHigh", "Compressor D-axis current too high"), //
			new FaultBit(0x0200, "CompressorQCurrentHigh", "Compressor Q-axis current too high"), //
			new FaultBit(0x0400, "CompressorParameterStorage", "Compressor parameter storage failed"), //
			new FaultBit(0x0800, "CompressorCommunication", "Compressor communication abnormal"), //
			new FaultBit(0x1000, "CompressorCurrentDetection", "Compressor current detection fault"), //
			new FaultBit(0x2000, "CompressorStartupStall", "Compressor motor stalling during start-up"), //
			new FaultBit(0x4000, "CompressorOperationStall", "Compressor motor stalling during operation"), //
			new FaultBit(0x8000, "CompressorStall", "Compressor stall fault") //
	};
	/**
	 * Bitfield table covering bits 0x0001 through 0x0200; 0x0400 and higher appear only as unknown
	 * bits.
	 */
	static final FaultBit[] FAULT_TABLE_8_40 = { //
			new FaultBit(0x0001, "CompressorInterruption", "Compressor interruption"), //
			new FaultBit(0x0002, "CompressorInterruptionOverflow", "Compressor interruption overflow"), //
			new FaultBit(0x0004, "CompressorStartupRotorVibration", "Excessive rotor vibration during start-up"), //
			new FaultBit(0x0008, "CompressorRunRotorVibration", "Excessive rotor vibration during operation"), //
			new FaultBit(0x0010, "PfcOvercurrent", "PFC overcurrent"), //
			new FaultBit(0x0020, "PfcPeakCurrentHigh", "PFC peak current too high"), //
			new FaultBit(0x0040, "PfcCurrentHigh", "PFC effective current too high"), //
			new FaultBit(0x0080, "InverterOvercurrentLock", "Inverter overcurrent lock"), //
			new FaultBit(0x0100, "FrequencyConverterOtherLock", "Other frequency converter lock"), //
			new FaultBit(0x0200, "SystemHighVoltageLockout", "System high voltage lockout") //
	};
}
