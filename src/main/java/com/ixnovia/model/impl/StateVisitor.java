package com.ixnovia.model.impl;

import com.ixnovia.model.State;

/**
 * Visitor that hands each visited state to stateVisited.
 */
public abstract class StateVisitor extends DefaultModelVisitor {

    public Object visit(State state, Object data) {
        return stateVisited(state, data);
    }

    protected abstract Object stateVisited(State s, Object data);
}
