/*
 * Each cycle, loss of remote control leads to UNDEFINED and a started readout leads to RUNNING;
 * otherwise START is requested again and the state stays.
 */
package io.vellarel.edge.ess.foxx.statemachine;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.edge.ess.foxx.enums.SystemStartStopCommand;

/**
 * START_SYSTEM: sends the start command until the start/stop readout reports started.
 */
class StartSystemHandler implements StateHandler {

	@Override
	public FoxxState runAndGetNextState(Context context) throws VellarelNamedException {
		var parent = context.getParent();
		// This check comes before the started check, so losing remote control wins even while the
		// system reports started.
		if (!parent.isControlSourceRemote()) {
			return FoxxState.UNDEFINED;
		}
		if (StateHandler.isStarted(context)) {
			return FoxxState.RUNNING;
		}
		parent.setSystemStartStopTarget(SystemStartStopCommand.START);
		return FoxxState.START_SYSTEM;
	}
}
