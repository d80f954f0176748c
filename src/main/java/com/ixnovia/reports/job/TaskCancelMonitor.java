package com.ixnovia.reports.job;

import java.io.Serializable;

/**
 * Monitor of a job run as a task from the task queue: besides cancel(), the task counts as
 * cancelled when the thread running it is interrupted.
 */
public class TaskCancelMonitor implements CancelMonitor, Serializable {

    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled || Thread.currentThread().isInterrupted();
    }

    public void cancel() {
        cancelled = true;
    }
}
