/*
 * Defines the configuration of one Modbus/TCP bridge: its id, alias and enabled flag, which
 * activate hands to the component base, and the device's ip and port, which activate stores. The
 * factory designation allows several bridges, each with its own id.
 */
package io.vellarel.edge.bridge.modbus;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(//
		name = "Bridge Modbus/TCP", //
		description = "Talks Modbus/TCP to one device address for the components configured with its id")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "modbus0";

	@AttributeDefinition(//
			name = "Alias", //
			description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	@AttributeDefinition(name = "IP address", description = "IP address of the Modbus/TCP device")
	String ip() default "127.0.0.1";

	@AttributeDefinition(name = "Port", description = "TCP port of the Modbus/TCP device")
	int port() default 502;

	/**
	 * Names each factory instance in the web console by putting its id in the braces, for example
	 * "Bridge Modbus/TCP [modbus0]".
	 */
	String webconsole_configurationFactory_nameHint() default "Bridge Modbus/TCP [{id}]";
}
