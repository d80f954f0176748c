/*
 * Provides a task-management activity whose work happens in its tool rather than in execute, which
 * returns an empty stream. getActivityTool hands out a Tool that looks up the tasks facade EJB
 * through JNDI using the stored environment. The Tool wraps the facade in a TaskControllerStub and
 * shows a TasksDialog for the stored user credentials. The environment and credentials given to
 * the constructor are shared by every Tool this activity creates.
 */
package com.ixnovia.plaant.repository.activities;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.TaskControllerStub;
import com.ixnovia.tasks.TasksDialog;
import com.ixnovia.tasks.TasksFacade;
import com.ixnovia.tasks.TasksFacadeHome;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Opens tasks dialog.
 */
public class ManageTasksActivity implements ExecutableActivity {
    private final Properties environment;
    private final UserCredentials uc;

    public ManageTasksActivity(Properties environment, UserCredentials uc) {
        this.environment = environment;
        this.uc = uc;
    }

    public InputStream getInputTemplate(Active target) {
        String templ = "Use activity tool.";
        return new ByteArrayInputStream(templ.getBytes());
    }

    /**
     * Target and input are ignored; the result is always an empty stream.
     */
    public InputStream execute(Active target, InputStream input) throws ExecutableActivityException {
        return new ByteArrayInputStream("".getBytes());
    }

    public String getName() {
        return "ManageTasks";
    }

    public String getDescription() {
        return "Manipulates the running tasks.";
    }

    public String getId() {
        return "com.ixnovia.repository.impl.plaant.activities.ManageTasks";
    }

    public boolean requiresInput(Active target) {
        return true;
    }

    public boolean producesOutput(Active target) {
        return true;
    }

    public boolean requiresMarshalling() {
        return false;
    }

    /**
     * Each call returns a new Tool. parentComponent and activityEditor are not used, and the
     * dialog is created with a null parent.
     */
    public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor) {
        return new Tool();
    }

    class Tool implements ActivityTool {
        /**
         * The order matters: context from the environment, lookup of the home, narrowing it to
         * TasksFacadeHome as RMI-IIOP remote references require, creating the facade, then
         * building and showing the dialog. The editor argument is not used.
         */
        public void run(ActivityEditor editor) {
            InitialContext ctx = null;
            try {
                ctx = new InitialContext(environment);
                Object result = ctx.lookup("java:comp/env/ejb/TasksFacade");
                TasksFacadeHome ctrlHome = (TasksFacadeHome) PortableRemoteObject.narrow(result, TasksFacadeHome.class);
                TasksFacade facade = ctrlHome.create();
                TaskControllerStub tc = new TaskControllerStub(facade);
                TasksDialog tdlg = TasksDialog.createDialog(null, tc, uc);
                tdlg.setVisible(true);
            } catch (NamingException e) {
                throw new RuntimeException(e);
            } catch (CreateException e) {
                throw new RuntimeException(e);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            } finally {
                // The context is closed on success and on failure. A close error is swallowed so
                // it cannot replace the exception already being thrown.
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (NamingException ignored) {
                    }
                }
            }
        }
    }
}
