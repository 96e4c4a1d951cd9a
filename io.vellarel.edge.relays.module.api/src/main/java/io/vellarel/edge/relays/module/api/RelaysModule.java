package io.vellarel.edge.relays.module.api;

import io.vellarel.edge.i2c.mcp.api.Mcp;

/**
 * Pairs a relay component ID with the Mcp used to reach its chip.
 */
public interface RelaysModule {

	/**
	 * Return the relais component ID.
	 * 
	 * @return {@link String}
	 */
	public String getId();

	/**
	 * Return the Mcp component to speak with the chip.
	 * 
	 * @return {@link Mcp}
	 */
	public Mcp getMcp();

}
