/*
 * Declares the OSGi metatype configuration of the SMARD spot-tariff component: its identity,
 * whether it runs, and where it ranks among the tariff providers.
 */
package io.vellarel.edge.timeofusetariff.spottariff.provider.smard;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * The SMARD base URL is not configured here but by the system property
 * {@code io.vellarel.smard.url}.
 */
@ObjectClassDefinition(//
		name = "Tariff SpotTariff SMARD", //
		description = "Day-ahead spot prices per bidding zone from the SMARD chart-data API")
@interface Config {

	@AttributeDefinition(name = "Component-ID", description = "Unique ID of this Component")
	String id() default "timeOfUseTariff0";

	@AttributeDefinition(name = "Alias", description = "Human-readable name of this Component; defaults to Component-ID")
	String alias() default "";

	@AttributeDefinition(name = "Is enabled?", description = "Is this Component enabled?")
	boolean enabled() default true;

	/**
	 * The underscore maps to a dot, so this is the standard service.ranking property.
	 */
	@AttributeDefinition(name = "Service ranking", description = "Ranking of this provider among the tariff providers")
	int service_ranking() default 0;

	/**
	 * Display name of each instance in the configuration console, with {id} replaced by the
	 * instance's id.
	 */
	String webconsole_configurationFactory_nameHint() default "Tariff SpotTariff SMARD [{id}]";
}
