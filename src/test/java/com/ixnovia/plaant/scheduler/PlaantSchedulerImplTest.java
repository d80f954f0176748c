/*
 * Schedules procedures through PlaantSchedulerImpl against a server whose naming context is set up
 * in setUp, where the scheduler stub is also started; tearDown shuts the stub down. Probe and Slow
 * report to the test through static latches, because only their classes are handed to the
 * scheduler, and the tests wait on those latches with timeouts. Other tests check the user's task
 * list while Slow runs, and that unscheduled or unsendable jobs leave the Quartz group empty.
 */
package com.ixnovia.plaant.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.businessFunctions.ExternalContext;
import com.ixnovia.plaant.dbdef.DbBrowserPool;
import com.ixnovia.plaant.tasks.PlaantTaskQueueConnFactory;
import com.ixnovia.scheduler.SchedulerStubFactory;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.Executor;
import com.ixnovia.tasks.Task;
import com.ixnovia.tasks.TaskController;
import com.ixnovia.tasks.TaskControllerStub;
import com.ixnovia.tasks.TasksFacadeHome;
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
        /**
         * Static, because the scheduler receives only the class; each test that uses Probe
         * installs a new latch before scheduling.
         */
        static CountDownLatch ran = new CountDownLatch(1);
        /**
         * Data from the last call, read by the test once the latch opens.
         */
        static Object data;

        public Object call(ExternalContext ctx) {
            data = ctx.getData();
            ran.countDown();
            return null;
        }
    }

    /** A procedure that runs until the test lets it end. */
    public static class Slow implements Procedure {
        /**
         * Counted down as soon as the call begins.
         */
        static CountDownLatch started = new CountDownLatch(1);
        /**
         * The call waits at most 20 seconds on this latch, so the thread is not held longer if the
         * test never releases it.
         */
        static CountDownLatch end = new CountDownLatch(1);

        public Object call(ExternalContext ctx) {
            started.countDown();
            try {
                end.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again.
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    /** An executor whose result can't be sent back to the job that waits for it. */
    public static class Unsendable implements Executor {
        public Object execute(Task task, UserCredentials uc, Object initialData) {
            // Returns a plain Object, which does not implement Serializable.
            return new Object();
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        Hashtable env = new Hashtable();
        // When the system property is set, its value is used instead of the host factory.
        env.put(Context.INITIAL_CONTEXT_FACTORY, System.getProperty(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory"));
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        // The context is only created here; it is not kept.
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
        // A fresh latch, so a count left over from another test can't let this one pass.
        Probe.ran = new CountDownLatch(1);
        // Due 300 ms from now, with "data" as the procedure's data, which Probe records.
        new PlaantSchedulerImpl().scheduleProcedure("run-1", new Date(System.currentTimeMillis() + 300),
                new UserCredentials("admin", "123"), Probe.class, "data", "nightly");

        assertTrue(Probe.ran.await(20, TimeUnit.SECONDS));
        assertEquals("data", Probe.data);
    }

    @Test
    public void runningProcedureIsAmongTheUsersTasks() throws Exception {
        // Due at once; Slow keeps running until end is counted down, so the task is still listed
        // when checked.
        new PlaantSchedulerImpl().scheduleProcedure("run-3", new Date(), new UserCredentials("admin", "123"),
                Slow.class, null, "slow");
        assertTrue(Slow.started.await(20, TimeUnit.SECONDS));
        // as TasksDialog sees them
        TaskController tasks = new TaskControllerStub(((TasksFacadeHome) new InitialContext().lookup(
                "java:comp/env/ejb/TasksFacade")).create());
        Task[] listed = tasks.getTasks("admin");
        assertEquals(1, listed.length);
        assertEquals("slow", listed[0].getDescription());
        // Removing the task must empty the list; end is released afterwards so Slow can return.
        tasks.removeTask(listed[0].getId());
        assertEquals(0, tasks.getTasks("admin").length);
        Slow.end.countDown();
    }

    @Test
    public void unscheduledProcedureNeverRuns() throws Exception {
        Probe.ran = new CountDownLatch(1);
        PlaantSchedulerImpl sch = new PlaantSchedulerImpl();
        // Due in 3 seconds and unscheduled at once; the 4-second wait below passes that due date.
        sch.scheduleProcedure("run-2", new Date(System.currentTimeMillis() + 3000), new UserCredentials("admin", "123"), Probe.class, null, "cancelled");
        sch.unscheduleProcedure("run-2");

        assertFalse(Probe.ran.await(4, TimeUnit.SECONDS));
        assertEquals(0, SchedulerStubFactory.newStub().getJobNames(QuartzTaskScheduler.GROUP).length);
    }

    @Test
    public void aWaitingJobEndsWhenTheResultCannotBeSent() throws Exception {
        // Project id from the DbBrowser bean, used for both the task queue and the connection
        // factory.
        String project = ((DbBrowserHome) new InitialContext().lookup("DbBrowserBean")).create().getProjectId();
        new PlaantSchedulerImpl().schedule("run-4", new Date(), DbBrowserPool.getDbBrowserData(project).getTaskQueue(),
                new PlaantTaskQueueConnFactory(project), new UserCredentials("admin", "123"),
                Unsendable.class.getName(), null, "unsendable", true);

        // Polls every 200 ms, for at most 20 seconds, until the Quartz group has no jobs left.
        long end = System.currentTimeMillis() + 20000;
        while (SchedulerStubFactory.newStub().getJobNames(QuartzTaskScheduler.GROUP).length > 0
                && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(0, SchedulerStubFactory.newStub().getJobNames(QuartzTaskScheduler.GROUP).length);
    }
}
