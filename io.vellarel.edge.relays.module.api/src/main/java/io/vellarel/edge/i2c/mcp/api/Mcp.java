package io.vellarel.edge.i2c.mcp.api;

/**
 * An MCP chip on the I2C bus through which a relays module is reached.
 */
public interface Mcp {

}
