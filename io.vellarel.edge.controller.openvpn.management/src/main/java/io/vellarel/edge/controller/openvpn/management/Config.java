/*
 * Declares the OSGi metatype configuration of the OpenVPN management controller. It covers the
 * component's identity and enable flag, the host and port of the management socket the controller
 * connects to, and two timings, one for polling the tunnel state and one for waiting between
 * connection attempts. The lower bounds of 200 ms and 500 ms appear only in the descriptions; the
 * annotation itself enforces no range.
 */
package io.vellarel.edge.controller.openvpn.management;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * The management interface is a plain TCP socket of an OpenVPN process started with
 * {@code --management HOST PORT}; the controller connects as its client.
 */
@ObjectClassDefinition(//
		name = "Controller OpenVPN Management", //
		description = "Reads tunnel state and traffic from the OpenVPN management interface")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "ctrlOpenVpnManagement0";

	@AttributeDefinition(//
			name = "Alias", //
			description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	/**
	 * This must match the HOST given to the OpenVPN process. The default is the IPv4 loopback
	 * address, so only a process on the same machine is reached.
	 */
	@AttributeDefinition(//
			name = "Management interface host", //
			description = "Host of the OpenVPN management interface (--management HOST PORT)")
	String managementInterfaceHost() default "127.0.0.1";

	@AttributeDefinition(//
			name = "Management interface port", //
			description = "TCP port of the OpenVPN management interface")
	int managementInterfacePort() default 7505;

	/**
	 * The test activates with 200, the stated minimum, so that state replies arrive within a few
	 * test cycles.
	 */
	@AttributeDefinition(//
			name = "State poll interval [ms]", //
			description = "How often the tunnel state is polled; at least 200 ms")
	int managementStatePollIntervalMs() default 5000;

	/**
	 * The test uses 500, the stated minimum, so a reconnect after the peer closes shows up
	 * quickly.
	 */
	@AttributeDefinition(//
			name = "Reconnect interval [ms]", //
			description = "Wait between connection attempts; at least 500 ms")
	int managementReconnectIntervalMs() default 5000;

	/**
	 * When the web console names a configuration, it replaces {id} with the instance's id.
	 */
	String webconsole_configurationFactory_nameHint() default "Controller OpenVPN Management [{id}]";
}
