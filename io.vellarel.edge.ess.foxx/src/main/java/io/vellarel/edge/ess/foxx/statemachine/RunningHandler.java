package io.vellarel.edge.ess.foxx.statemachine;

/**
 * RUNNING: stays while the Foxx reads remote control and started.
 */
class RunningHandler implements StateHandler {

	@Override
	public FoxxState runAndGetNextState(Context context) {
		if (context.getParent().isControlSourceRemote() && StateHandler.isStarted(context)) {
			return FoxxState.RUNNING;
		}
		return FoxxState.UNDEFINED;
	}
}
