package com.ixnovia.reports.job;

import java.io.Serializable;

/**
 * Cancelled only by a call of cancel(), as when the user stops the report.
 */
public class ExplicitCancelMonitor implements CancelMonitor, Serializable {

    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
