/*
 * Unchecked wrapper that lets TaskControllerStub pass remote failures through the TaskController
 * interface.
 */
package com.ixnovia.tasks;

public class TaskControllerException extends RuntimeException {
    public TaskControllerException(String message) {
        super(message);
    }

    public TaskControllerException(Throwable cause) {
        super(cause);
    }
}
