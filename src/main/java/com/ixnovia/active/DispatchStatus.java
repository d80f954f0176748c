package com.ixnovia.active;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Outcome of dispatching an activity: whether it was dispatched, and the log of its events.
 */
public class DispatchStatus implements Serializable {

    /**
     * Events in the order they were logged.
     */
    public static class Log implements Serializable {
        private final List events = new ArrayList();

        public void add(DispatchEvent event) {
            events.add(event);
        }

        public DispatchEvent[] getEvents() {
            return (DispatchEvent[]) events.toArray(new DispatchEvent[events.size()]);
        }

        /**
         * Only the events of the given severity.
         */
        public DispatchEvent[] getEvents(DispatchEvent.Severity severity) {
            List res = new ArrayList();
            for (Iterator i = events.iterator(); i.hasNext();) {
                DispatchEvent event = (DispatchEvent) i.next();
                if (severity.equals(event.getSeverity())) {
                    res.add(event);
                }
            }
            return (DispatchEvent[]) res.toArray(new DispatchEvent[res.size()]);
        }
    }

    private final boolean dispatched;
    private final Log log;

    public DispatchStatus(boolean dispatched, Log log) {
        this.dispatched = dispatched;
        this.log = log;
    }

    public boolean isDispatched() {
        return dispatched;
    }

    public Log getLog() {
        return log;
    }
}
