package io.vellarel.edge.ess.foxx.statemachine;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.edge.ess.foxx.enums.SystemStartStopCommand;

/**
 * What the Foxx does in one state each cycle, and the state it goes to.
 */
interface StateHandler {

	FoxxState runAndGetNextState(Context context) throws VellarelNamedException;

	/**
	 * Whether the start/stop readout reports the system started.
	 */
	static boolean isStarted(Context context) {
		return context.getParent().getSystemStartStopReadout() == SystemStartStopCommand.START;
	}
}
