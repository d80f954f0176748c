package com.ixnovia.plaant.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnovia.scheduler.SchedulerStubFactory;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.Task;
import com.ixnovia.tasks.quartz.QuartzTaskScheduler;

import java.util.Date;
import java.util.Hashtable;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Procedures scheduled through PlaantSchedulerImpl reach the project's task queue when their date
 * comes, and not at all once unscheduled.
 */
public class PlaantSchedulerImplTest {

    private static QueueConnection connection;
    private static QueueReceiver receiver;

    @BeforeClass
    public static void setUp() throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, System.getProperty(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory"));
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        Context ctx = new InitialContext(env);
        QueueConnectionFactory factory = (QueueConnectionFactory) ctx.lookup("java:comp/env/jms/QueueConnectionFactory");
        Queue queue = (Queue) ctx.lookup((String) ctx.lookup("java:comp/env/taskQueue"));

        connection = factory.createQueueConnection();
        QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        receiver = session.createReceiver(queue);
        connection.start();
        // As DbBrowserData does when the scheduler is turned on.
        SchedulerStubFactory.newStub().start();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        SchedulerStubFactory.newStub().shutdown();
        connection.close();
    }

    @Test
    public void scheduledProcedureArrivesOnTaskQueue() throws Exception {
        PlaantSchedulerImpl sch = new PlaantSchedulerImpl();
        sch.scheduleProcedure("run-1", new Date(System.currentTimeMillis() + 300), new UserCredentials("alice"), ActivityCallProcedure.class, "data", "nightly");

        Message msg = receiver.receive(10000);
        assertNotNull(msg);
        Task task = (Task) ((ObjectMessage) msg).getObject();
        assertEquals(ProcedureExecutor.class.getName(), task.getExecutorClassName());
        assertEquals("nightly", task.getDescription());
        ProcedureCallDescriptor descr = (ProcedureCallDescriptor) task.getInitialData();
        assertEquals(ActivityCallProcedure.class, descr.getProcedureClass());
        assertEquals("data", descr.getInitialData());
        assertEquals("alice", task.getUserCredentials().getName());
        assertNull(msg.getJMSReplyTo());
    }

    @Test
    public void unscheduledProcedureNeverArrives() throws Exception {
        PlaantSchedulerImpl sch = new PlaantSchedulerImpl();
        sch.scheduleProcedure("run-2", new Date(System.currentTimeMillis() + 3000), new UserCredentials("bob"), ActivityCallProcedure.class, null, "cancelled");
        sch.unscheduleProcedure("run-2");

        Message late = receiver.receive(4000);
        assertNull(late == null ? null : ((Task) ((ObjectMessage) late).getObject()).getDescription(), late);
        assertTrue(SchedulerStubFactory.newStub().getJobNames(QuartzTaskScheduler.GROUP).length == 0);
    }
}
