/*
 * Adapts the remote TasksFacade to the TaskController interface, whose methods declare no
 * RemoteException: each call is forwarded unchanged, and a RemoteException is rethrown wrapped in
 * the unchecked TaskControllerException.
 */
package com.ixnovia.tasks;

import java.rmi.RemoteException;

/**
 * Client-side TaskController that forwards every call to the TasksFacade bean.
 */
public class TaskControllerStub implements TaskController {
    private final TasksFacade facade;

    public TaskControllerStub(TasksFacade facade) {
        this.facade = facade;
    }

    public void addTask(Task task) {
        try {
            facade.addTask(task);
        } catch (RemoteException e) {
            throw new TaskControllerException(e);
        }
    }

    public Task[] getTasks(String user) {
        try {
            return facade.getTasks(user);
        } catch (RemoteException e) {
            throw new TaskControllerException(e);
        }
    }

    public void removeTask(String taskId) {
        try {
            facade.removeTask(taskId);
        } catch (RemoteException e) {
            // Callers such as TaskExecutorBean catch TaskControllerException, so a failed removal
            // there does not stop the reply.
            throw new TaskControllerException(e);
        }
    }
}
