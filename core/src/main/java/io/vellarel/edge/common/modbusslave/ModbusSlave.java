package io.vellarel.edge.common.modbusslave;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * A component that offers its channels to a Modbus slave API, as the table of its natures.
 */
public interface ModbusSlave extends VellarelComponent {

	/**
	 * The component's table for an API of the given access mode.
	 */
	ModbusSlaveTable getModbusSlaveTable(AccessMode accessMode);
}
