package com.ixnovia.reports.job;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * JMS notifications of a job: INITIALIZING, DATA_READY, SERVER_FINISHED, CANCEL, CANCELLED and
 * CLIENT_FINISHED, sent in the Notification property.
 */
public class NotifyMessage {

    public static Message prepare(Message msg, String jobId, String notification) throws JMSException {
        msg.setStringProperty("MessageType", "Notification");
        msg.setStringProperty("JobId", jobId);
        msg.setStringProperty("Notification", notification);
        return msg;
    }

    public static String getSelector(String jobId) {
        return "JobId = '" + jobId + "' AND MessageType = 'Notification'";
    }
}
