package io.vellarel.common.exceptions;

/**
 * A checked exception with a plain message.
 */
public class VellarelException extends VellarelError.VellarelNamedException {

	private static final long serialVersionUID = 1L;

	public VellarelException(String message) {
		super(message);
	}
}
