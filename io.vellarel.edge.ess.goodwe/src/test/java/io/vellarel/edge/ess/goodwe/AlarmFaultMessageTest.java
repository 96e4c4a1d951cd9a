/*
 * Checks how GoodWe alarm and fault registers become text: as bitfields, as whole enumerated
 * values and as an overview of raw registers.
 */
package io.vellarel.edge.ess.goodwe;

import static io.vellarel.edge.ess.goodwe.AlarmFaultMessage.FAULT_GRID_END_INFORMATION_1;
import static io.vellarel.edge.ess.goodwe.AlarmFaultMessage.FAULT_POWER_GRID_FREQUENCY_PROTECTION_SUBCODE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vellarel.edge.ess.goodwe.AlarmFaultMessage.RegisterValue;

import org.junit.jupiter.api.Test;

public class AlarmFaultMessageTest {

	@Test
	public void decodesBitsValuesAndOverview() {
		// bits: known in table order, unknown bits as one hex group
		assertEquals("GridLoss: Power grid loss, GridUV: Under voltage in the power grid",
				AlarmFaultMessage.decodeBitfield(0x0005, FAULT_GRID_END_INFORMATION_1));
		// 0x0101 yields known bit 0 and leaves 0x0100, which has no table entry.
		assertEquals("GridLoss: Power grid loss, Unknown/reserved bits: 0x0100",
				AlarmFaultMessage.decodeBitfield(0x0101, FAULT_GRID_END_INFORMATION_1));

		// enumerated values: whole value must match
		assertEquals("GridUF2: Grid underfrequency level 2",
				AlarmFaultMessage.decodeValue(0x0102, FAULT_POWER_GRID_FREQUENCY_PROTECTION_SUBCODE));
		// 0x0005 has no entry in the subcode table, so the raw value is printed in hex.
		assertEquals("Unknown/reserved value: 0x0005",
				AlarmFaultMessage.decodeValue(0x0005, FAULT_POWER_GRID_FREQUENCY_PROTECTION_SUBCODE));

		// zero is no fault
		assertEquals("", AlarmFaultMessage.decodeBitfield(0, FAULT_GRID_END_INFORMATION_1));
		assertEquals("", AlarmFaultMessage.decodeValue(0, FAULT_POWER_GRID_FREQUENCY_PROTECTION_SUBCODE));

		// overview: values masked to 16 bits, null as "-"
		assertEquals("35000: 0xFFFF | 35001: 0x0005 | 35002: -", AlarmFaultMessage.formatOverview(new RegisterValue[] {
				new RegisterValue(35000, -1), new RegisterValue(35001, 0x10005), new RegisterValue(35002, null) }));
		// An empty array yields an empty string.
		assertEquals("", AlarmFaultMessage.formatOverview(new RegisterValue[0]));
	}
}
