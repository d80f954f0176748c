package com.ixnovia.security;

import com.ixnovia.model.PriorityCondition;
import com.ixnovia.model.StateConditionException;
import com.ixnovia.statemachine.StateMachine;
import com.ixnovia.statemachine.TransitionActivity;

/**
 * A state machine whose activities are guarded by the identity logged in its security session.
 */
public interface SecuritySubject extends StateMachine {

    SecuritySession getSession();

    SecuritySession getSecuritySession();

    SecuritySubjectAdministrator getSecurityAdministrator();

    /**
     * The transition of the given id leaving the current state, null if there is none.
     */
    TransitionActivity getTransition(String id);

    Role getOwnerRole();

    /**
     * The condition of the model with the highest priority that holds in the current state, null
     * if none holds.
     */
    PriorityCondition getActiveCondition() throws StateConditionException;
}
