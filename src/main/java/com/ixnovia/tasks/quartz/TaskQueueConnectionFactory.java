package com.ixnovia.tasks.quartz;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.QueueConnection;

/**
 * Opens connections to the task queue when a scheduled job fires. It is stored with the job, so
 * it must be serializable.
 */
public interface TaskQueueConnectionFactory extends Serializable {
    QueueConnection newConnection() throws JMSException;
}
