/*
 * Declares the OSGi configuration of the Foxx GMAX ESS driver. It covers identity and enable flag,
 * the Modbus bridge it talks through, and the device's Modbus unit id on that bridge.
 */
package io.vellarel.edge.ess.foxx;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * Configuration of the Foxx GMAX ESS: the Modbus bridge by id and the device's unit id.
 */
@ObjectClassDefinition(//
		name = "ESS Foxx GMAX", //
		description = "Foxx GMAX storage system over Modbus/TCP")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "ess0";

	@AttributeDefinition(name = "Alias", description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	/**
	 * By the underscore-to-dot rule, this becomes the modbus.id property.
	 */
	@AttributeDefinition(name = "Modbus-ID", description = "ID of the Modbus bridge")
	String modbus_id() default "modbus0";

	/**
	 * This must equal the unit id set on the device; requests to another unit go unanswered.
	 */
	@AttributeDefinition(name = "Modbus Unit-ID", description = "The Unit-ID of the Modbus device")
	int modbusUnitId() default 1;

	String webconsole_configurationFactory_nameHint() default "ESS Foxx GMAX [{id}]";
}
