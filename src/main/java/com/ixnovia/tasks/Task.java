package com.ixnovia.tasks;

import com.ixnovia.security.UserCredentials;

import java.io.Serializable;
import java.rmi.server.UID;
import java.util.Date;

/**
 * A unit of work sent through the task queue: the executor class that runs it, the user it runs
 * for and its initial data.
 */
public class Task implements Serializable {
    private final String id;
    private final String executorClassName;
    private final UserCredentials uc;
    private final Object initialData;
    private final String description;
    private final Date created;

    public Task(String executorClassName, UserCredentials uc, Object initialData, String description) {
        // The id is also the task's document name, so it holds no ':'.
        this.id = new UID().toString().replace(':', '_');
        this.executorClassName = executorClassName;
        this.uc = uc;
        this.initialData = initialData;
        this.description = description;
        this.created = new Date();
    }

    public String getId() {
        return id;
    }

    public String getExecutorClassName() {
        return executorClassName;
    }

    public UserCredentials getUserCredentials() {
        return uc;
    }

    public Object getInitialData() {
        return initialData;
    }

    public String getDescription() {
        return description;
    }

    public Date getCreated() {
        return created;
    }

    public String toString() {
        return description + " (" + created + ")";
    }
}
