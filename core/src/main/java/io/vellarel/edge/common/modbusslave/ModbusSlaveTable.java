package io.vellarel.edge.common.modbusslave;

import java.util.List;

/**
 * The channels that a {@link ModbusSlave} offers, one {@link ModbusSlaveNatureTable} per nature,
 * in the given order.
 */
public class ModbusSlaveTable {

	private final List<ModbusSlaveNatureTable> natureTables;

	public ModbusSlaveTable(ModbusSlaveNatureTable... natureTables) {
		this.natureTables = List.of(natureTables);
	}

	public List<ModbusSlaveNatureTable> getNatureTables() {
		return this.natureTables;
	}
}
