/*
 * Wraps a model transition as an activity that a running machine offers: name and description come
 * from its trigger event, and run hands the transition to the machine's fire, which checks source
 * state and guard before moving. Two wrappers are equal only when they hold the same transition
 * object, so the fresh sets getTransitions builds on each call still match.
 */
package com.ixnovia.statemachine.impl;

import com.ixnovia.active.DispatchStatus;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.model.Event;
import com.ixnovia.model.Transition;
import com.ixnovia.security.impl.SecuritySubjectImpl;
import com.ixnovia.statemachine.TransitionActivity;

import java.io.Serializable;

/**
 * A transition of a model offered as an activity of a running machine.
 */
public class TransitionActivityImpl implements TransitionActivity, Serializable {

    private final Transition transition;

    public TransitionActivityImpl(Transition transition) {
        this.transition = transition;
    }

    public Transition getTransition() {
        return transition;
    }

    public String getId() {
        return transition.getId();
    }

    public String getName() {
        return transition.getTrigger().getName();
    }

    public String getDescription() {
        // A trigger without a comment is described by its name.
        return transition.getTrigger().getComment() != null ? transition.getTrigger().getComment().getBody() : getName();
    }

    public Event getTrigger() {
        return transition.getTrigger();
    }

    public DispatchStatus[] run(SecuritySubjectImpl machine, Object data) throws ExecutableActivityException {
        machine.fire(transition, data);
        // Failures come as exceptions from fire.
        return new DispatchStatus[0];
    }

    public boolean equals(Object obj) {
        return obj instanceof TransitionActivityImpl && ((TransitionActivityImpl) obj).transition == transition;
    }

    public int hashCode() {
        return transition.hashCode();
    }

    public String toString() {
        return getId();
    }
}
