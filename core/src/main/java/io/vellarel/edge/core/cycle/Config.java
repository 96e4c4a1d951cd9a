/*
 * Configuration of the cycle component, whose only attribute is the period between cycle starts,
 * 1000 ms by default.
 */
package io.vellarel.edge.core.cycle;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(name = "Core Cycle", description = "Runs the program's cycle")
@interface Config {

	@AttributeDefinition(name = "Cycle time [ms]", description = "Time between the starts of two cycles")
	int cycleTime() default 1000;
}
