package com.ixnovia.util.ptable;

/**
 * Trigger of a PTableCache, told of every entry put. Subclasses override what they watch.
 */
public abstract class DefaultTrigger {

    public DefaultTrigger() {
    }

    /**
     * Called before an entry is stored.
     *
     * @return the value to store; this implementation keeps the given one.
     */
    public Object entryPut(PTable table, Object key, Object value) {
        return value;
    }
}
