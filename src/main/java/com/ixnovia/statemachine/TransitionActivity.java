package com.ixnovia.statemachine;

import com.ixnovia.active.Activity;
import com.ixnovia.active.DispatchStatus;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.model.Event;
import com.ixnovia.security.impl.SecuritySubjectImpl;

/**
 * A transition of a state machine offered as an activity.
 */
public interface TransitionActivity extends Activity {

    String getId();

    Event getTrigger();

    /**
     * Moves the machine along the transition, data being the arguments of the trigger. Throws when
     * the machine is not in the source state or the guard does not hold.
     */
    DispatchStatus[] run(SecuritySubjectImpl machine, Object data) throws ExecutableActivityException;
}
