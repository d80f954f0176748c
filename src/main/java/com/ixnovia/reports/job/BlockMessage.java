package com.ixnovia.reports.job;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * JMS messages carrying the blocks of a job. Every message of a job bears its id in the JobId
 * property and its kind ("Block" or "Notification") in MessageType.
 */
public class BlockMessage {

    public static ObjectMessage prepare(ObjectMessage msg, String jobId, Block block) throws JMSException {
        msg.setStringProperty("MessageType", "Block");
        msg.setStringProperty("JobId", jobId);
        msg.setObject(block);
        return msg;
    }

    /**
     * Selects all messages of the job, the notifications as well as the blocks: the client handles
     * both with one listener.
     */
    public static String getSelector(String jobId) {
        return "JobId = '" + jobId + "'";
    }
}
