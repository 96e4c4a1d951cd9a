package io.vellarel.edge.timedata.api;

/**
 * A component that may use a {@link Timedata} store.
 */
public interface TimedataProvider {

	/**
	 * The bound store, or null.
	 */
	Timedata getTimedata();
}
