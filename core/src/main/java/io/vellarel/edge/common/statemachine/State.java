package io.vellarel.edge.common.statemachine;

import io.vellarel.common.types.OptionsEnum;

/**
 * A state of a state machine: an option enum that knows all its states.
 *
 * @param <S> the enum of the states
 */
public interface State<S extends State<S>> extends OptionsEnum {

	/**
	 * All states.
	 */
	S[] getStates();

	@Override
	S getUndefined();
}
