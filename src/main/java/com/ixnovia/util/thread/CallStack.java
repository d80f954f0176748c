package com.ixnovia.util.thread;

import java.util.LinkedList;

/**
 * A stack of the calls the current thread has entered, each thread seeing only its own; used as a
 * guard against re-entry.
 */
public class CallStack {

    private final ThreadLocal stacks = new ThreadLocal() {
        protected Object initialValue() {
            return new LinkedList();
        }
    };

    private CallStack() {
    }

    public static CallStack newInstance() {
        return new CallStack();
    }

    /** Pushes a call of the current thread. */
    public void enter(Object call) {
        ((LinkedList) stacks.get()).addFirst(call);
    }

    /** Pops the last call the current thread entered. */
    public void leave() {
        ((LinkedList) stacks.get()).removeFirst();
    }

    /** @return true when the current thread is inside no call. */
    public boolean isEmpty() {
        return ((LinkedList) stacks.get()).isEmpty();
    }
}
