/*
 * Holds the settings of one HT-Series inverter: its identity, whether the power limit is written,
 * and the Modbus bridge and unit it is reached through.
 */
package io.vellarel.edge.pvinverter.goodwe.htseries;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * Configuration of a GoodWe HT-Series PV inverter reached through a Modbus bridge.
 */
@ObjectClassDefinition(//
		name = "PV-Inverter GoodWe HT-Series", //
		description = "GoodWe HT-Series PV inverter over Modbus/TCP")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "pvInverter0";

	@AttributeDefinition(//
			name = "Alias", //
			description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	@AttributeDefinition(name = "Read-Only mode", description = "Reads only; no power limit is written")
	boolean readOnly() default false;

	/**
	 * The ID of the bridge component, not the device address, which is modbusUnitId.
	 */
	@AttributeDefinition(name = "Modbus-ID", description = "ID of the Modbus bridge")
	String modbus_id() default "modbus0";

	/**
	 * The address of the inverter on that bridge; the default is 1.
	 */
	@AttributeDefinition(name = "Modbus Unit-ID", description = "Unit-ID of the inverter")
	int modbusUnitId() default 1;

	/**
	 * {id} is filled with the Component-ID.
	 */
	String webconsole_configurationFactory_nameHint() default "PV-Inverter GoodWe HT-Series [{id}]";
}
