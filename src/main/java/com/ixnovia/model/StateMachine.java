package com.ixnovia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A state machine model: its states (children of the top state), the initial one, the
 * transitions between them and the priority conditions used by the security guard.
 */
public class StateMachine implements Serializable {

    private final String id;
    private final State top;
    private State initial;
    private final List transitions = new ArrayList();
    private final List conditions = new ArrayList();

    public StateMachine(String id) {
        this.id = id;
        this.top = new State(id);
    }

    public String getId() {
        return id;
    }

    public State getTop() {
        return top;
    }

    public State getInitialState() {
        return initial;
    }

    public void setInitialState(State initial) {
        this.initial = initial;
    }

    /**
     * The state of the given name; throws ModelElementMissingException when there is none.
     */
    public State getState(String name) {
        State s = top.getChild(name);
        if (s == null) {
            throw new ModelElementMissingException("No state " + name + " in the model " + id);
        }
        return s;
    }

    public void addTransition(Transition t) {
        transitions.add(t);
    }

    /**
     * The transitions leaving the given state, in model order.
     */
    public List getTransitions(State source) {
        List ret = new ArrayList();
        for (Iterator it = transitions.iterator(); it.hasNext();) {
            Transition t = (Transition) it.next();
            if (t.getSource() == source) {
                ret.add(t);
            }
        }
        return ret;
    }

    public void addCondition(PriorityCondition c) {
        conditions.add(c);
    }

    public List getConditions() {
        return conditions;
    }
}
