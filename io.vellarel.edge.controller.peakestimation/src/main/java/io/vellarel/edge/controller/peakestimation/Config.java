/*
 * Declares the OSGi configuration of the controller that holds each quarter hour's average grid
 * power at a target by setting an ESS's active power. It covers identity and enable flag, the grid
 * meter and ESS by id, the target in W and a limit on charge power.
 */
package io.vellarel.edge.controller.peakestimation;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * Configuration of the grid average controller: the meter and ESS by id, the target and the
 * charge power limit in W.
 */
@ObjectClassDefinition(//
		name = "Controller Ess Grid Average 15m", //
		description = "Holds the average grid power of each quarter hour at a target by setting the ESS's active power.")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "ctrlGridAverage15m0";

	@AttributeDefinition(name = "Alias", description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	/**
	 * By the OSGi naming rule, the single underscore maps to a dot, giving the property meter.id;
	 * the same holds for ess_id.
	 */
	@AttributeDefinition(name = "Grid meter-ID", description = "ID of the grid meter")
	String meter_id() default "meter0";

	@AttributeDefinition(name = "ESS-ID", description = "ID of the managed ESS")
	String ess_id() default "ess0";

	/**
	 * With the default 0, the aim is a zero average grid power over each quarter hour.
	 */
	@AttributeDefinition(name = "Target active power [W]", description = "Average grid power to hold over each quarter hour")
	int targetActivePower() default 0;

	/**
	 * The tests show 5000 cutting a -41250 W request to -5000. The ESS's own allowed charge power
	 * can cut harder.
	 */
	@AttributeDefinition(name = "Max charge power [W]", description = "Charge power the request may reach; the sign is ignored")
	int maxChargePower() default 10000;

	String webconsole_configurationFactory_nameHint() default "Controller Ess Grid Average 15m [{id}]";
}
