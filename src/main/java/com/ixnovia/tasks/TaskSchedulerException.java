/*
 * Checked exception of the task scheduler that wraps the cause it reports.
 */
package com.ixnovia.tasks;

public class TaskSchedulerException extends Exception {
    public TaskSchedulerException(Throwable cause) {
        super(cause);
    }
}
