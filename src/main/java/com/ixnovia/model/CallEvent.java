/*
 * An event tied to the operation whose call triggers it. Event keeps its name and optional
 * comment.
 */
package com.ixnovia.model;

import com.ixnovia.model.impl.DefaultModelVisitor;

/**
 * An event raised by calling an operation.
 */
public class CallEvent extends Event {

    private final Operation operation;

    public CallEvent(String name, Comment comment, Operation operation) {
        super(name, comment);
        this.operation = operation;
    }

    public Operation getOperation() {
        return operation;
    }

    /**
     * Passes itself to the visitor's CallEvent overload and returns that call's result.
     */
    public Object accept(DefaultModelVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
