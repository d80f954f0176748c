package com.ixnovia.tasks;

import com.ixnovia.security.UserCredentials;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.QueueSession;

/**
 * Builds the messages of the task queue. Each message carries a Task; when the sender waits for
 * the result, a temporary queue of the session is set as the reply destination.
 */
public class TaskMessageFactory {

    private TaskMessageFactory() {
    }

    public static ObjectMessage create(QueueSession session, Class executorClass, UserCredentials uc, Object initialData, String description, boolean waitForResult) throws JMSException {
        return create(session, executorClass.getName(), uc, initialData, description, waitForResult);
    }

    public static ObjectMessage create(QueueSession session, String executorClassName, UserCredentials uc, Object initialData, String description, boolean waitForResult) throws JMSException {
        ObjectMessage msg = session.createObjectMessage(new Task(executorClassName, uc, initialData, description));
        if (waitForResult) {
            msg.setJMSReplyTo(session.createTemporaryQueue());
        }
        return msg;
    }
}
