package com.ixnovia.plaant.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbBrowserPool;
import com.ixnovia.scheduler.SchedulerStubFactory;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.Task;
import com.ixnovia.tasks.quartz.QuartzTaskScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Procedures scheduled through PlaantSchedulerImpl reach the project's task queue (an embedded
 * ActiveMQ broker) when their date comes, and not at all once unscheduled.
 */
public class PlaantSchedulerImplTest {
    private static final String PROJECT = "wp2test";

    private static ActiveMQConnectionFactory factory;
    private static Queue queue;
    private static QueueConnection connection;
    private static QueueReceiver receiver;

    /**
     * Answers "DbBrowserBean" with a home whose browser belongs to PROJECT.
     */
    public static class ContextFactory implements InitialContextFactory {
        public Context getInitialContext(Hashtable env) {
            Object browser = proxy(DbBrowserI.class, "getProjectId", PROJECT);
            Object home = proxy(DbBrowserHome.class, "create", browser);
            return (Context) proxy(Context.class, "lookup", home);
        }
    }

    static Object proxy(Class type, final String method, final Object result) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] args) {
                if (m.getName().equals(method)) {
                    return result;
                }
                if (m.getName().equals("close")) {
                    return null;
                }
                throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    @BeforeClass
    public static void setUp() throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContextFactory.class.getName());
        factory = new ActiveMQConnectionFactory("vm://wp2test?broker.persistent=false&broker.useJmx=false");
        factory.setTrustAllPackages(true);
        queue = new ActiveMQQueue("taskQueue");

        // The project's data, holding only what scheduling reads: the task queue and its factory.
        Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        uf.setAccessible(true);
        Object unsafe = uf.get(null);
        DbBrowserData data = (DbBrowserData) unsafe.getClass().getMethod("allocateInstance", new Class[] {Class.class}).invoke(unsafe, new Object[] {DbBrowserData.class});
        set(data, "taskQueue", queue);
        set(data, "taskQueueConnectionFactory", factory);
        Field inst = DbBrowserPool.class.getDeclaredField("instances");
        inst.setAccessible(true);
        ((Map) inst.get(null)).put(PROJECT, data);

        connection = factory.createQueueConnection();
        QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        receiver = session.createReceiver(queue);
        connection.start();
        // As DbBrowserData does when the scheduler is turned on.
        SchedulerStubFactory.newStub().start();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = DbBrowserData.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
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
        sch.scheduleProcedure("run-2", new Date(System.currentTimeMillis() + 1000), new UserCredentials("bob"), ActivityCallProcedure.class, null, "cancelled");
        sch.unscheduleProcedure("run-2");

        assertNull(receiver.receive(3000));
        assertTrue(SchedulerStubFactory.newStub().getJobNames(QuartzTaskScheduler.GROUP).length == 0);
    }
}
