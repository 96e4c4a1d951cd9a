package io.vellarel.edge.temperature.module.api;

import io.vellarel.edge.spi.mcp.api.Adc;

import java.util.Set;

/**
 * A temperature module board; its ADCs come as a Set, so no Adc appears twice by equals.
 */
public interface TemperatureModule {
	
	/**
	 * Gibt die Platinen-ID zurück.
	 *
	 * @return Platinen-ID	
	 */
	public String getCircuitBoardId();
	
	/**
	 * Gibt die Versions-ID des Temperaturmoduls zurück.
	 *
	 * @return Versions-ID
	 */
	public String getVersionId();
	
	/**
	 * Gibt die Menge aller Analog-Digital-Wandler des Temperaturmoduls zurück.
	 * 
	 * @return Set<Adc>
	 */
	public Set<Adc> getAdcSet();
	
}
