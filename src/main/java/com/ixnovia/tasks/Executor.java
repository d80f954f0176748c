package com.ixnovia.tasks;

import com.ixnovia.security.UserCredentials;

/**
 * Runs a task taken from the task queue. Implementations need a public no-argument constructor.
 */
public interface Executor {
    Object execute(Task task, UserCredentials uc, Object initialData) throws Exception;
}
