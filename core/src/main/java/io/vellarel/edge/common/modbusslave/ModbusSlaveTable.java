package io.vellarel.edge.common.modbusslave;

/**
 * The channels that a {@link ModbusSlave} offers, one {@link ModbusSlaveNatureTable} per nature,
 * in the given order.
 */
public class ModbusSlaveTable {

	public ModbusSlaveTable(ModbusSlaveNatureTable... natureTables) {
	}
}
