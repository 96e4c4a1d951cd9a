/*
 * Joins the tasks of several protocols into one new protocol owned by the given component. Call
 * create, then addProtocol once for each source, then build.
 */
package io.vellarel.edge.bridge.modbus.api;

/**
 * Joins the tasks of several protocols into one.
 */
public class ModbusProtocolBuilder {

	private final ModbusProtocol result;

	private ModbusProtocolBuilder(AbstractVellarelModbusComponent parent) {
		this.result = new ModbusProtocol(parent);
	}

	public static ModbusProtocolBuilder create(AbstractVellarelModbusComponent parent) {
		return new ModbusProtocolBuilder(parent);
	}

	public ModbusProtocolBuilder addProtocol(ModbusProtocol protocol) {
		// Only the tasks are copied; the source protocol's one-shot reads are not carried over.
		protocol.getTasks().forEach(this.result::addTask);
		return this;
	}

	public ModbusProtocol build() {
		return this.result;
	}
}
