/*
 * Session bean that passes each add, list and remove call to the task controller of the
 * application adapter it finds in JNDI. The controller is looked up once and cached; passivation
 * drops it, so the next call looks it up again.
 */
package com.ixnovia.tasks;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Session bean behind TasksFacade. It works on the task controller of the application adapter
 * bound in JNDI as "taskApplicationAdapter".
 */
public class TasksFacadeBean implements SessionBean {
    public static final String ADAPTER_NAME = "taskApplicationAdapter";

    private SessionContext sessionContext;
    /**
     * Transient and cleared in ejbPassivate; getController fills it again on demand.
     */
    private transient TaskController controller;

    public TasksFacadeBean() {
        super();
    }

    public void ejbCreate() throws CreateException {
    }

    /**
     * Looked up on first use and kept for the bean's life.
     */
    private TaskController getController() {
        if (controller == null) {
            try {
                InitialContext ctx = new InitialContext();
                ApplicationAdapter adapter = (ApplicationAdapter) ctx.lookup(ADAPTER_NAME);
                controller = adapter.getAppTaskController();
            } catch (NamingException e) {
                // A failed lookup reaches the caller as an unchecked EJBException.
                throw new EJBException(e);
            }
        }
        return controller;
    }

    public void addTask(Task task) {
        getController().addTask(task);
    }

    public Task[] getTasks(String user) {
        return getController().getTasks(user);
    }

    public void removeTask(String taskId) {
        getController().removeTask(taskId);
    }

    public void setSessionContext(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
        // Dropping the cached controller makes the first call after activation look it up again.
        controller = null;
    }
}
