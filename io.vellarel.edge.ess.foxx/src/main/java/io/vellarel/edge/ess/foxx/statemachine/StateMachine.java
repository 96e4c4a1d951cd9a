package io.vellarel.edge.ess.foxx.statemachine;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;

import java.util.EnumMap;
import java.util.Map;

/**
 * Runs one step per cycle: from UNDEFINED the Foxx requests the remote control source until it
 * reads remote, then sends the start command until the start/stop readout reports started, then
 * RUNNING. Losing either leads back to UNDEFINED.
 */
public class StateMachine {

	private final Map<FoxxState, StateHandler> handlers = new EnumMap<>(Map.of(//
			FoxxState.UNDEFINED, new UndefinedHandler(), //
			FoxxState.SET_REMOTE_CONTROL, new SetRemoteControlHandler(), //
			FoxxState.START_SYSTEM, new StartSystemHandler(), //
			FoxxState.RUNNING, new RunningHandler()));

	private FoxxState currentState;

	public StateMachine(FoxxState initialState) {
		this.currentState = initialState;
	}

	public FoxxState getCurrentState() {
		return this.currentState;
	}

	/**
	 * Runs the handler of the current state and goes to the state it returns; on an exception the
	 * state stays.
	 */
	public void run(Context context) throws VellarelNamedException {
		this.currentState = this.handlers.get(this.currentState).runAndGetNextState(context);
	}
}
