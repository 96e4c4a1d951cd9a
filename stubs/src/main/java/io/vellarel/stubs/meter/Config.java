package io.vellarel.stubs.meter;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(name = "Stand-in Grid Meter", description = "A grid meter whose active power comes from this configuration")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "meter0";

	@AttributeDefinition(name = "Alias", description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	@AttributeDefinition(name = "Active power [W]", description = "Positive: consumption from the grid; negative: feed-in")
	int activePower() default 0;

	String webconsole_configurationFactory_nameHint() default "Stand-in Grid Meter [{id}]";
}
