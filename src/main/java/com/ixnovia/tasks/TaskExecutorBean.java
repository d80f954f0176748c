package com.ixnovia.tasks;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import com.ixnovia.util.Log;

/**
 * Message-driven bean on the task queue: it runs each queued task with a new instance of the
 * task's executor class and, when the sender waits for the result, sends the result (or the
 * exception) to the message's reply destination. While it runs, the task is in the task
 * controller of the application (TasksFacadeBean.ADAPTER_NAME), where TasksDialog lists it.
 */
public class TaskExecutorBean implements MessageDrivenBean, MessageListener {

    public static final String FACTORY_REF = "java:comp/env/jms/QueueConnectionFactory";

    private MessageDrivenContext ctx;

    public void setMessageDrivenContext(MessageDrivenContext ctx) {
        this.ctx = ctx;
    }

    public void ejbCreate() {
    }

    public void ejbRemove() {
    }

    public void onMessage(Message msg) {
        Object result;
        Task task = null;
        TaskController tasks = null;
        try {
            task = (Task) ((ObjectMessage) msg).getObject();
            Log.deb("Running task " + task);
            // the application's task controller lists the task while it runs
            tasks = ((ApplicationAdapter) new InitialContext().lookup(TasksFacadeBean.ADAPTER_NAME)).getAppTaskController();
            tasks.addTask(task);
            Executor executor = (Executor) Class.forName(task.getExecutorClassName()).newInstance();
            result = executor.execute(task, task.getUserCredentials(), task.getInitialData());
        } catch (Exception e) {
            Log.err("Task failed", e);
            result = e;
        } finally {
            if (tasks != null) {
                try {
                    tasks.removeTask(task.getId());
                } catch (TaskControllerException e) {
                    // removed from the list already, through TasksDialog
                    Log.deb(e.toString());
                }
            }
        }
        try {
            if (msg.getJMSReplyTo() != null) {
                reply((Queue) msg.getJMSReplyTo(), result);
            }
        } catch (JMSException e) {
            throw new EJBException(e);
        }
    }

    private void reply(Queue to, Object result) throws JMSException {
        QueueConnection con;
        try {
            con = ((QueueConnectionFactory) new InitialContext().lookup(FACTORY_REF)).createQueueConnection();
        } catch (NamingException e) {
            throw new EJBException(e);
        }
        try {
            QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            ObjectMessage reply;
            try {
                reply = session.createObjectMessage((java.io.Serializable) result);
            } catch (RuntimeException e) {
                // a result the queue can't carry: the waiting sender gets that failure instead
                reply = session.createObjectMessage(e);
            }
            session.createSender(to).send(reply);
        } finally {
            con.close();
        }
    }
}
