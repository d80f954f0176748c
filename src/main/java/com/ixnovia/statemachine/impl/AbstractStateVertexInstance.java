package com.ixnovia.statemachine.impl;

import com.ixnovia.model.StateCondition;

/**
 * Guard interpretation of the state vertices of a running machine. The mode is kept under
 * "com.ixnovia.statemachine.guard_interpreter"; in INTERPRETER_MODE_ALWAYS_RETURN_TRUE every guard
 * holds (used while models are set up).
 */
public abstract class AbstractStateVertexInstance {

    public static final String INTERPRETER_MODE_NORMAL = "normal";

    public static final String INTERPRETER_MODE_ALWAYS_RETURN_TRUE = "alwaysReturnTrue";

    /**
     * True when the guard holds under the valuation, when there is no guard, or when the mode says
     * every guard holds.
     */
    public static boolean guardHolds(Object mode, StateCondition guard, StateCondition.Valuation v) {
        if (guard == null || INTERPRETER_MODE_ALWAYS_RETURN_TRUE.equals(mode)) {
            return true;
        }
        return guard.evaluate(v);
    }
}
