package com.ixnovia.statemachine;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActiveConfiguration;
import com.ixnovia.active.ActivityGuard;
import com.ixnovia.model.Stamp;

/**
 * A running state machine: a current state, the transitions leaving it and a guard telling which
 * activities may run now.
 */
public interface StateMachine extends Active {

    /**
     * The TransitionActivity objects leaving the current state.
     */
    java.util.Set getTransitions();

    /**
     * The current state, null when the machine has no model.
     */
    Stamp getStamp();

    ActiveConfiguration getConfiguration();

    StateMachineConfiguration getMachineConfiguration();

    ActivityGuard getActivityGuard();
}
