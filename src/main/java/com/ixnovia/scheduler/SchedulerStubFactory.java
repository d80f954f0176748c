package com.ixnovia.scheduler;

import com.ixnovia.plaant.DbBrowserHome;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Gives the Quartz scheduler of the current project. The settings come from quartz.properties
 * on the class path (Quartz's own defaults when there is none); the scheduler is named after the
 * project, so every call for a project returns the same scheduler.
 */
public class SchedulerStubFactory {
    private static final String SETTINGS = "quartz.properties";
    private static final String DEFAULT_SETTINGS = "org/quartz/quartz.properties";

    private SchedulerStubFactory() {
    }

    public static Scheduler newStub() throws NamingException, RemoteException, CreateException {
        InitialContext ctx = new InitialContext();
        DbBrowserHome dbHome = (DbBrowserHome) ctx.lookup("DbBrowserBean");
        String projectId = dbHome.create().getProjectId();
        Properties props = new Properties();
        ClassLoader cl = SchedulerStubFactory.class.getClassLoader();
        InputStream is = cl.getResourceAsStream(SETTINGS);
        if (is == null) {
            is = cl.getResourceAsStream(DEFAULT_SETTINGS);
        }
        try {
            try {
                props.load(is);
            } finally {
                is.close();
            }
            props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "scheduler-" + projectId);
            return new StdSchedulerFactory(props).getScheduler();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SchedulerException e) {
            throw new RuntimeException(e);
        }
    }
}
