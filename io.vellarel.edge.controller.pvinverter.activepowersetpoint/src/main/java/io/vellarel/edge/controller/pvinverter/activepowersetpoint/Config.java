/*
 * Declares the OSGi configuration of the controller that steps a PV inverter's active power limit
 * so that its measured power follows a set point. It covers identity and enable flag, a mode that
 * turns regulation on or off, the inverter by id, and the set point in W.
 */
package io.vellarel.edge.controller.pvinverter.activepowersetpoint;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * Configuration of the controller that steps a PV inverter's active power limit so that its
 * measured active power follows the set point.
 */
@ObjectClassDefinition(//
		name = "Controller PvInverter ActivePowerSetpoint", //
		description = "Steps the active power limit of a PV inverter toward an active power set point")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "ctrlPvInverterActivePowerSetpoint0";

	@AttributeDefinition(//
			name = "Alias", //
			description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	/**
	 * The test's MANUAL_OFF run writes a null limit, which leaves the inverter unlimited.
	 */
	@AttributeDefinition(name = "Mode", description = "MANUAL_ON regulates the limit, MANUAL_OFF releases it")
	Mode mode() default Mode.MANUAL_ON;

	/**
	 * By the underscore-to-dot rule, this becomes the pvInverter.id property.
	 */
	@AttributeDefinition(name = "PV-Inverter-ID", description = "ID of the managed PV inverter")
	String pvInverter_id() default "pvInverter0";

	/**
	 * The test uses 50000. An inverter whose max active power is 30000 gets the limit clamped to
	 * 30000.
	 */
	@AttributeDefinition(//
			name = "Active power set point [W]", //
			description = "Active power the PV inverter should produce; negative values count as 0")
	int activePowerSetpoint() default 0;

	String webconsole_configurationFactory_nameHint() default "Controller PvInverter ActivePowerSetpoint [{id}]";
}
