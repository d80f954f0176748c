package com.ixnovia.model;

import com.ixnovia.model.impl.DefaultModelVisitor;

import java.io.Serializable;

/**
 * The trigger of a transition.
 */
public abstract class Event implements Serializable {

    private final String name;
    private final Comment comment;

    protected Event(String name, Comment comment) {
        this.name = name;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the event has no comment.
     */
    public Comment getComment() {
        return comment;
    }

    public abstract Object accept(DefaultModelVisitor visitor, Object data);
}
