package io.vellarel.stubs.digitalinput;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(name = "Stand-in Digital Input", description = "Four digital inputs whose values come from this configuration")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "io0";

	@AttributeDefinition(name = "Alias", description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	boolean input1() default false;

	boolean input2() default false;

	boolean input3() default false;

	boolean input4() default false;

	String webconsole_configurationFactory_nameHint() default "Stand-in Digital Input [{id}]";
}
