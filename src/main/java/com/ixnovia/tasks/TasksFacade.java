package com.ixnovia.tasks;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the tasks session bean; it gives clients the application's task controller.
 */
public interface TasksFacade extends EJBObject {
    void addTask(Task task) throws RemoteException;

    Task[] getTasks(String user) throws RemoteException;

    void removeTask(String taskId) throws RemoteException;
}
