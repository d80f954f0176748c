package com.ixnovia.model.impl;

import com.ixnovia.model.CallEvent;
import com.ixnovia.model.SignalEvent;
import com.ixnovia.model.State;

/**
 * Visitor of model elements; each visit returns the data it is given unless overridden.
 */
public class DefaultModelVisitor {

    public Object visit(State state, Object data) {
        return data;
    }

    public Object visit(CallEvent event, Object data) {
        return data;
    }

    public Object visit(SignalEvent event, Object data) {
        return data;
    }
}
