package io.vellarel.common.exceptions;

/**
 * An unchecked exception with a plain message.
 */
public class VellarelRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public VellarelRuntimeException(String message) {
		super(message);
	}
}
