package io.vellarel.edge.ess.foxx.statemachine;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;

/**
 * SET_REMOTE_CONTROL: requests the remote control source until the Foxx reads it.
 */
class SetRemoteControlHandler implements StateHandler {

	@Override
	public FoxxState runAndGetNextState(Context context) throws VellarelNamedException {
		var parent = context.getParent();
		if (parent.isControlSourceRemote()) {
			return FoxxState.START_SYSTEM;
		}
		parent.setRemoteControlSourceToRemote();
		return FoxxState.SET_REMOTE_CONTROL;
	}
}
