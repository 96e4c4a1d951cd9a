/*
 * Defines the OSGi metatype configuration for the direct-marketing controller: where its
 * Modbus/TCP server listens and with which unit ID, how many clients it accepts, how long the
 * watchdog waits, and which channels feed four of its write-only inputs. Each annotated method
 * becomes a configuration property, and its default applies when the property is not set.
 */
package io.vellarel.edge.controller.direktvermarkter.wvv;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(//
        name = "Controller Direktvermarkter WVV", //
        description = "Modbus/TCP server for WVV direct marketing interface")
@interface Config {
    @AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
    String id() default "ctrlDirektvermarkterWvv0";

    @AttributeDefinition(name = "Alias", description = "Human-readable name of this Component; defaults to Component-ID")
    String alias() default "";

    @AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
    boolean enabled() default true;

    /**
     * The loopback default accepts clients on the same host only, so remote Modbus masters need
     * another interface address here.
     */
    @AttributeDefinition(name = "Bind Address", description = "IP address to bind Modbus/TCP server")
    String bindAddress() default "127.0.0.1";

    /**
     * 502 is the registered Modbus/TCP port; on many Unix-like systems, binding a port below 1024
     * needs extra privileges.
     */
    @AttributeDefinition(name = "Port", description = "TCP port for Modbus/TCP server")
    int port() default 502;

    /**
     * Modbus unit IDs fit in one byte, and this attribute declares no range of its own.
     */
    @AttributeDefinition(name = "Slave ID", description = "Modbus Unit ID")
    int slaveId() default 1;

    @AttributeDefinition(name = "Max Concurrent Connections", description = "Maximum parallel Modbus client connections")
    int maxConcurrentConnections() default 5;

    /**
     * Given in seconds, so the default of 300 equals five minutes.
     */
    @AttributeDefinition(name = "Watchdog Timeout [s]", description = "Watchdog timeout in seconds")
    int watchdogTimeoutSeconds() default 300;

    /**
     * Each of the four source addresses names an optional VellaRel channel for the write-only
     * channel of the same name in ControllerDirektvermarkterWvv.
     */
    @AttributeDefinition(name = "Source Channel InstalledPeakPower", description = "Optional VellaRel channel address for INSTALLED_PEAK_POWER_W")
    String installedPeakPowerChannelAddress() default "";

    @AttributeDefinition(name = "Source Channel ProductionActivePower", description = "Optional VellaRel channel address for PRODUCTION_ACTIVE_POWER")
    String productionActivePowerChannelAddress() default "";

    @AttributeDefinition(name = "Source Channel GridActivePowerGeneratorReferenceSystem", description = "Optional VellaRel channel address for GRID_ACTIVE_POWER_GENERATOR_REFERENCE_SYSTEM_W")
    String gridActivePowerGeneratorReferenceSystemChannelAddress() default "";

    @AttributeDefinition(name = "Source Channel GridOperatorLimitPercent", description = "Optional VellaRel channel address for GRID_OPERATOR_LIMIT_PERC")
    String gridOperatorLimitPercentChannelAddress() default "";

    /**
     * Under the OSGi rule that maps underscores to dots, this becomes the
     * webconsole.configurationFactory.nameHint property, and {id} is filled with the configured ID
     * when factory instances are listed.
     */
    String webconsole_configurationFactory_nameHint() default "Controller Direktvermarkter WVV [{id}]";
}
