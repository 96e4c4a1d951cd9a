/*
 * Names the power channel that the 15-minute calculator reads, beside the usual ID, alias and
 * enabled settings.
 */
package io.vellarel.edge.power.calculator15min;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * The source channel is read once per cycle; a malformed address fails the activation.
 */
@ObjectClassDefinition(//
		name = "Power 15-Minute Calculator", //
		description = "Energy, average, min, max and projected average of a power channel over 15-minute windows")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "power15MinCalculator0";

	@AttributeDefinition(//
			name = "Alias", //
			description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	/**
	 * A component ID and a channel ID joined by a slash; meter0-ActivePower has no slash and is
	 * refused.
	 */
	@AttributeDefinition(//
			name = "Source channel address", //
			description = "Channel address of the active power in W, e.g. meter0/ActivePower")
	String sourceChannelAddress() default "meter0/ActivePower";

	/**
	 * {id} is filled with the Component-ID.
	 */
	String webconsole_configurationFactory_nameHint() default "Power 15-Minute Calculator [{id}]";
}
