/*
 * Factory configuration of the debug-log controller: its id, alias and enabled flag, plus channel
 * addresses whose values are appended to each logged line. The name hint labels each instance with
 * its id.
 */
package io.vellarel.edge.core.debuglog;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(name = "Controller Debug Log", description = "Logs the state of the components each cycle")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "ctrlDebugLog0";

	@AttributeDefinition(name = "Alias", description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	/**
	 * Each entry is split at its first '/', e.g. meter0/ActivePower. An entry without '/', or one
	 * that names an absent component or channel, logs "?".
	 */
	@AttributeDefinition(name = "Additional channels", description = "Channel addresses (componentId/ChannelId) whose values are logged too")
	String[] additionalChannels() default {};

	String webconsole_configurationFactory_nameHint() default "Controller Debug Log [{id}]";
}
