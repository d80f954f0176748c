package com.ixnovia.reports.job;

import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.Executor;
import com.ixnovia.tasks.Task;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Runs a report queued as a task: initialData is the job specification. The job runs without
 * JMS, as no client waits for its blocks; its destination is stored by the server.
 */
public class ReportExecutor implements Executor {

	public Object execute(Task task, UserCredentials uc, Object initialData) throws Exception {
		InitialContext ctx = new InitialContext();
		JobHome home = (JobHome) PortableRemoteObject.narrow(ctx.lookup("java:comp/env/ejb/Job"), JobHome.class);
		Job job = home.create();
		try {
			return job.start((JobSpecification) initialData, false);
		} finally {
			job.remove();
		}
	}
}
