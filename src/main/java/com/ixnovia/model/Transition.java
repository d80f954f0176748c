package com.ixnovia.model;

import java.io.Serializable;

/**
 * A transition of a model from a source state to a target state, fired by its trigger when its
 * guard holds. A null guard always holds.
 */
public class Transition implements Serializable {

    private final String id;
    private final State source;
    private final State target;
    private final Event trigger;
    private final StateCondition guard;

    public Transition(String id, State source, State target, Event trigger, StateCondition guard) {
        this.id = id;
        this.source = source;
        this.target = target;
        this.trigger = trigger;
        this.guard = guard;
    }

    public String getId() {
        return id;
    }

    public State getSource() {
        return source;
    }

    public State getTarget() {
        return target;
    }

    public Event getTrigger() {
        return trigger;
    }

    public StateCondition getGuard() {
        return guard;
    }
}
