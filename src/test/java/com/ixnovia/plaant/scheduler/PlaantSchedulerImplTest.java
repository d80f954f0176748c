package com.ixnovia.plaant.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnovia.plaant.businessFunctions.ExternalContext;
import com.ixnovia.scheduler.SchedulerStubFactory;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.quartz.QuartzTaskScheduler;

import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Procedures scheduled through PlaantSchedulerImpl go through the project's task queue to the
 * server, which runs them when their date comes; an unscheduled one never runs.
 */
public class PlaantSchedulerImplTest {

    /** A procedure that tells the test it ran, and with which data. */
    public static class Probe implements Procedure {
        static CountDownLatch ran = new CountDownLatch(1);
        static Object data;

        public Object call(ExternalContext ctx) {
            data = ctx.getData();
            ran.countDown();
            return null;
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, System.getProperty(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory"));
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        new InitialContext(env);
        // As DbBrowserData does when the scheduler is turned on.
        SchedulerStubFactory.newStub().start();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        SchedulerStubFactory.newStub().shutdown();
    }

    @Test
    public void scheduledProcedureRunsOnTheServer() throws Exception {
        Probe.ran = new CountDownLatch(1);
        new PlaantSchedulerImpl().scheduleProcedure("run-1", new Date(System.currentTimeMillis() + 300),
                new UserCredentials("admin", "123"), Probe.class, "data", "nightly");

        assertTrue(Probe.ran.await(20, TimeUnit.SECONDS));
        assertEquals("data", Probe.data);
    }

    @Test
    public void unscheduledProcedureNeverRuns() throws Exception {
        Probe.ran = new CountDownLatch(1);
        PlaantSchedulerImpl sch = new PlaantSchedulerImpl();
        sch.scheduleProcedure("run-2", new Date(System.currentTimeMillis() + 3000), new UserCredentials("admin", "123"), Probe.class, null, "cancelled");
        sch.unscheduleProcedure("run-2");

        assertFalse(Probe.ran.await(4, TimeUnit.SECONDS));
        assertEquals(0, SchedulerStubFactory.newStub().getJobNames(QuartzTaskScheduler.GROUP).length);
    }
}
