package com.ixnovia.tasks.quartz;

import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.TaskMessageFactory;
import com.ixnovia.tasks.TaskSchedulerException;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.util.Date;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;

/**
 * Schedules tasks with Quartz. Each task is a named one-shot job; when it fires, it puts the task
 * message on the given JMS queue, where the task's executor picks it up.
 */
public abstract class QuartzTaskScheduler implements Serializable {
    /** Quartz group of all task jobs. */
    public static final String GROUP = "tasks";

    static final String QUEUE = "queue";
    static final String CONNECTION_FACTORY = "connectionFactory";
    static final String CREDENTIALS = "credentials";
    static final String EXECUTOR = "executor";
    static final String INITIAL_DATA = "initialData";
    static final String DESCRIPTION = "description";
    static final String WAIT_FOR_RESULT = "waitForResult";

    private transient Scheduler scheduler;

    public QuartzTaskScheduler() {
        super();
    }

    /**
     * Gives the Quartz scheduler the jobs go to.
     */
    protected abstract Scheduler loadScheduler();

    private synchronized Scheduler getScheduler() {
        if (scheduler == null) {
            scheduler = loadScheduler();
        }
        return scheduler;
    }

    /**
     * Schedules the job "name" to fire once at date. A name already scheduled fails.
     */
    public void schedule(String name, Date date, Queue queue, TaskQueueConnectionFactory factory, UserCredentials uc, String executorClassName, Object initialData, String description, boolean waitForResult) throws TaskSchedulerException {
        JobDetail job = new JobDetail(name, GROUP, SendTaskJob.class);
        job.setDescription(description);
        JobDataMap data = job.getJobDataMap();
        data.put(QUEUE, queue);
        data.put(CONNECTION_FACTORY, factory);
        data.put(CREDENTIALS, uc);
        data.put(EXECUTOR, executorClassName);
        data.put(INITIAL_DATA, initialData);
        data.put(DESCRIPTION, description);
        data.put(WAIT_FOR_RESULT, waitForResult);
        SimpleTrigger trigger = new SimpleTrigger(name, GROUP, date);
        try {
            getScheduler().scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            throw new TaskSchedulerException(e);
        }
    }

    /**
     * Removes the job "name" with its trigger. A job that is not there (never scheduled, or
     * already fired) is left alone.
     */
    public void unschedule(String name) throws TaskSchedulerException {
        try {
            if (!getScheduler().deleteJob(name, GROUP)) {
                Log.deb("No task job " + name);
            }
        } catch (SchedulerException e) {
            throw new TaskSchedulerException(e);
        }
    }

    /**
     * The job that sends the task message. When the task waits for its result, the job waits
     * for the reply before it closes the connection.
     */
    public static class SendTaskJob implements Job {
        public void execute(JobExecutionContext context) throws JobExecutionException {
            JobDataMap data = context.getJobDetail().getJobDataMap();
            TaskQueueConnectionFactory factory = (TaskQueueConnectionFactory) data.get(CONNECTION_FACTORY);
            QueueConnection connection = null;
            try {
                connection = factory.newConnection();
                QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                ObjectMessage msg = TaskMessageFactory.create(session, data.getString(EXECUTOR),
                        (UserCredentials) data.get(CREDENTIALS), data.get(INITIAL_DATA),
                        data.getString(DESCRIPTION), data.getBooleanValue(WAIT_FOR_RESULT));
                QueueSender sender = session.createSender((Queue) data.get(QUEUE));
                sender.send(msg);
                if (msg.getJMSReplyTo() != null) {
                    connection.start();
                    QueueReceiver receiver = session.createReceiver((Queue) msg.getJMSReplyTo());
                    receiver.receive();
                }
            } catch (JMSException e) {
                Log.err(e);
                throw new JobExecutionException(e);
            } finally {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (JMSException e) {
                        Log.err(e);
                    }
                }
            }
        }
    }
}
