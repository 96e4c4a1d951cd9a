/*
 * Declares the OSGi metatype configuration of the sensor component, with defaults that point it at
 * unit 1 on the bridge modbus0.
 */
package io.vellarel.edge.temperature.jumo;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * The sensor is reached through the Modbus bridge named by modbus_id, with its unit id.
 */
@ObjectClassDefinition(//
		name = "Jumo Hydro Trans S20", //
		description = "Humidity, temperature and CO2 sensor read over Modbus/TCP")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "temperature0";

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
	 * This is not an attribute definition: the configuration console uses it as the display name
	 * of each instance, with {id} replaced by the component's id.
	 */
	String webconsole_configurationFactory_nameHint() default "Jumo Hydro Trans S20 [{id}]";
}
