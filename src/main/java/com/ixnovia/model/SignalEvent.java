/*
 * Model event that keeps the signal it was raised by and hands itself to the visitor's
 * signal-event overload.
 */
package com.ixnovia.model;

import com.ixnovia.model.impl.DefaultModelVisitor;

/**
 * An event raised by receiving a signal.
 */
public class SignalEvent extends Event {

    private final Signal signal;

    public SignalEvent(String name, Comment comment, Signal signal) {
        super(name, comment);
        this.signal = signal;
    }

    public Signal getSignal() {
        return signal;
    }

    /**
     * Returns whatever the visit yields; the default visitor returns data unchanged.
     */
    public Object accept(DefaultModelVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
}
