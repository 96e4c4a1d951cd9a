/*
 * OSGi configuration of the BlueEPlus air-cooling component. It holds the id and enable flag, the
 * Modbus bridge and unit id used to reach the device, and the interface version that decides where
 * status values are read.
 */
package io.vellarel.edge.aircooling.blueeplus;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * The device is reached through the Modbus bridge named by modbus_id, with its unit id; version
 * selects the input-register layout of the status values.
 */
@ObjectClassDefinition(//
		name = "AirCooling BlueEPlus", //
		description = "Air cooling unit read and set over Modbus/TCP")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "aircooling0";

	@AttributeDefinition(//
			name = "Alias", //
			description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	@AttributeDefinition(name = "Modbus-ID", description = "ID of the Modbus bridge")
	String modbus_id() default "modbus0";

	@AttributeDefinition(name = "Modbus Unit-ID", description = "Unit ID of the device on the Modbus bridge")
	int modbusUnitId() default 1;

	/**
	 * The tests place the first and last status value at input registers 3038 and 5882 for
	 * KERNEL_6_6, and at 396 and 2979 for KERNEL_4_19.
	 */
	@AttributeDefinition(name = "IoT interface version", description = "Kernel version of the device's Modbus interface")
	IotInterfaceVersion version() default IotInterfaceVersion.KERNEL_6_6;

	/**
	 * The {id} in the hint stands for the configured component id.
	 */
	String webconsole_configurationFactory_nameHint() default "AirCooling BlueEPlus [{id}]";
}
