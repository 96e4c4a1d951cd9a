/*
 * Declares the settings for the mapper that turns four digital inputs into one output percentage:
 * the four input channel addresses, four levels that each pair a 4-bit input value with an output
 * percent, and a fallback percent. The implementation checks these values when it applies a
 * configuration and raises a configuration error when any of them is out of range.
 */
package io.vellarel.edge.controller.io.digitalinputpercentmapper;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(//
        name = "Controller IO DigitalInputPercentMapper", //
        description = "Maps 4 digital inputs to one configurable output percent by exact 4-bit matching")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "ctrlIoDigitalInputPercentMapper0";

	@AttributeDefinition(//
			name = "Alias", //
			description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	/**
	 * Input 1 carries weight 8 and input 4 carries weight 1, so all four inputs on give 15 and all
	 * off give 0.
	 */
	@AttributeDefinition(//
			name = "Digital input channel 1", //
			description = "VellaRel channel address for digital input 1. This input is Bit 3 / value 8.")
	String digitalInputChannel1() default "io0/Input1";

	@AttributeDefinition(//
			name = "Digital input channel 2", //
			description = "VellaRel channel address for digital input 2. This input is Bit 2 / value 4.")
	String digitalInputChannel2() default "io0/Input2";

	@AttributeDefinition(//
			name = "Digital input channel 3", //
			description = "VellaRel channel address for digital input 3. This input is Bit 1 / value 2.")
	String digitalInputChannel3() default "io0/Input3";

	@AttributeDefinition(//
			name = "Digital input channel 4", //
			description = "VellaRel channel address for digital input 4. This input is Bit 0 / value 1.")
	String digitalInputChannel4() default "io0/Input4";

	/**
	 * Must lie in 0..15 and differ from the other three levels' bit values; otherwise the
	 * configuration is flagged as an error. With the defaults, only input 1 on (value 8) selects
	 * level 1 and 100%.
	 */
	@AttributeDefinition(//
			name = "Level 1 input bit value", //
			description = "Decimal value 0…15 that must match the 4 digital inputs for level 1.")
	int level1InputBitValue() default 8;

	/**
	 * Must lie in 0..100, like every level output percent.
	 */
	@AttributeDefinition(//
			name = "Level 1 output percent", //
			description = "Output percentage 0…100 for level 1.")
	int level1OutputPercent() default 100;

	@AttributeDefinition(name = "Level 2 input bit value")
	int level2InputBitValue() default 4;

	@AttributeDefinition(name = "Level 2 output percent")
	int level2OutputPercent() default 60;

	@AttributeDefinition(name = "Level 3 input bit value")
	int level3InputBitValue() default 2;

	@AttributeDefinition(name = "Level 3 output percent")
	int level3OutputPercent() default 30;

	@AttributeDefinition(name = "Level 4 input bit value")
	int level4InputBitValue() default 1;

	@AttributeDefinition(name = "Level 4 output percent")
	int level4OutputPercent() default 0;

	/**
	 * Also used while the configuration is in error; if this value itself is outside 0..100, 100
	 * is used in its place.
	 */
	@AttributeDefinition(//
			name = "Fallback output percent", //
			description = "Output percentage 0…100 used when no level matches or inputs are invalid.")
	int fallbackOutputPercent() default 100;

	/**
	 * The OSGi metatype maps the underscores to dots, and the web console replaces {id} with the
	 * instance's id.
	 */
	String webconsole_configurationFactory_nameHint() default "Controller IO DigitalInputPercentMapper [{id}]";
}
