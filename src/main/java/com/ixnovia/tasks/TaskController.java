package com.ixnovia.tasks;

/**
 * Keeps the tasks of an application.
 */
public interface TaskController {
    void addTask(Task task);

    /**
     * The tasks of the user; a null user gives all tasks.
     */
    Task[] getTasks(String user);

    void removeTask(String taskId);
}
