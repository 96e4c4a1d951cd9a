package io.vellarel.edge.ess.foxx.statemachine;

/**
 * UNDEFINED: the start, and where a lost control source or start leads; goes on to take remote
 * control.
 */
class UndefinedHandler implements StateHandler {

	@Override
	public FoxxState runAndGetNextState(Context context) {
		return FoxxState.SET_REMOTE_CONTROL;
	}
}
