package com.ixnovia.reports.job;

/**
 * Tells the devices of a job whether the job has been cancelled.
 */
public interface CancelMonitor {

    public boolean isCancelled();

    public void cancel();
}
