package io.vellarel.edge.bridge.modbus.api;

/**
 * A Modbus bridge: executes the protocols of the components registered with it, each cycle.
 */
public interface BridgeModbus {

	/**
	 * Registers the protocol of the component with the given id.
	 */
	void addProtocol(String sourceId, ModbusProtocol protocol);

	void removeProtocol(String sourceId);

	/**
	 * Reads all of the component's tasks, also those of LOW priority, in the next cycle.
	 */
	void retryModbusCommunication(String sourceId);
}
