package io.vellarel.edge.common.type;

/**
 * Phases of an electric connection.
 */
public final class Phase {

	private Phase() {
	}

	/**
	 * The phase a power value or constraint applies to.
	 */
	public static enum SingleOrAllPhase {
		/**
		 * All phases together.
		 */
		ALL;
	}
}
