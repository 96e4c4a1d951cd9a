package io.vellarel.edge.spi.mcp.api;

/**
 * An MCP analog-to-digital converter on the SPI bus of a temperature module.
 */
public interface Adc {

}
