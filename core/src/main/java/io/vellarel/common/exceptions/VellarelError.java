package io.vellarel.common.exceptions;

/**
 * Holds the program's named checked exception.
 */
public final class VellarelError {

	private VellarelError() {
	}

	/**
	 * A checked exception whose message names what went wrong.
	 */
	public static class VellarelNamedException extends Exception {

		private static final long serialVersionUID = 1L;

		public VellarelNamedException(String message) {
			super(message);
		}
	}
}
