package io.vellarel.common.types;

/**
 * The value types a channel can hold.
 */
public enum VellarelType {
	BOOLEAN, SHORT, INTEGER, LONG, FLOAT, DOUBLE, STRING;
}
