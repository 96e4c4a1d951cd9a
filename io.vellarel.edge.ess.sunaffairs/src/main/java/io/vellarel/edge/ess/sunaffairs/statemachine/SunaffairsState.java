/*
 * Lists the states a state machine can be in, each pairing a numeric value with a display name,
 * and exposes all states and the undefined fallback through the shared state interfaces.
 */
package io.vellarel.edge.ess.sunaffairs.statemachine;

import io.vellarel.common.types.OptionsEnum;
import io.vellarel.edge.common.statemachine.State;

public enum SunaffairsState implements State<SunaffairsState>, OptionsEnum {
    /**
     * Value 0 is the fallback that getUndefined returns.
     */
    UNDEFINED(0, "Undefined"),
    STOPPED(1, "Stopped"),
    STARTING(2, "Starting"),
    RUNNING(3, "Running")
    ;

    private final int value;
    private final String name;

    private SunaffairsState(int value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public SunaffairsState[] getStates() {
        // Returns all four constants in declaration order.
        return SunaffairsState.values();
    }

    public int getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public SunaffairsState getUndefined() {
        return UNDEFINED;
    }
}
