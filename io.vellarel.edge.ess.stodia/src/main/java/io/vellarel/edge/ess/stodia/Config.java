/*
 * Holds the settings of one Stodia storage component: the URLs it reads from and writes to over
 * HTTP, and whether it writes at all. It also holds the power limits and how many inverters to
 * copy.
 */
package io.vellarel.edge.ess.stodia;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * The energy monitor is read with GET from {@code energyMonitorUrl} every cycle; the set point is
 * written with PUT to {@code requestUrl} every cycle unless {@code isReadOnly}.
 */
@ObjectClassDefinition(//
		name = "ESS Stodia", //
		description = "Storage system read and controlled through the Stodia energy monitor REST API")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "ess0";

	@AttributeDefinition(name = "Alias", description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	@AttributeDefinition(name = "Energy monitor URL", description = "URL answering GET with the energy monitor JSON")
	String energyMonitorUrl() default "http://127.0.0.1/api/energymonitor";

	@AttributeDefinition(name = "Request URL", description = "URL taking the active power set point with PUT")
	String requestUrl() default "http://127.0.0.1/api/request";

	/**
	 * In read-only mode reading goes on as usual; only the PUT of the set point is left out.
	 */
	@AttributeDefinition(name = "Read-only mode", description = "Only read; no set point is sent")
	boolean isReadOnly() default false;

	/**
	 * With the default of 10000 W, set points stay within -10000 to 10000 W.
	 */
	@AttributeDefinition(name = "Max power limit [W]", description = "Active power is kept between minus and plus this")
	int MaxPowerLimit() default 10000;

	/**
	 * With the default of 10000 VA, a device report of 12000 W is capped to 10000.
	 */
	@AttributeDefinition(name = "Max apparent power [VA]", description = "Caps the available power reported by the device")
	int MaxApparentPower() default 10000;

	/**
	 * When a response lists more inverters than this, only the first inverterCount of them are
	 * copied.
	 */
	@AttributeDefinition(name = "Number of inverters", description = "Inverters copied from the response, at most 10")
	int inverterCount() default 1;

	/**
	 * {id} is filled with the Component-ID in the console's name.
	 */
	String webconsole_configurationFactory_nameHint() default "ESS Stodia [{id}]";
}
