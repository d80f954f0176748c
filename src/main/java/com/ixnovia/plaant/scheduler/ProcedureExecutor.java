/*
 * Task executor that runs a scheduled procedure: it creates a ProcedureCaller bean, passes the
 * task's initial data as a ProcedureCallDescriptor, and removes the bean in finally.
 */
package com.ixnovia.plaant.scheduler;

import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.Executor;
import com.ixnovia.tasks.Task;

import javax.naming.InitialContext;

public class ProcedureExecutor implements Executor {

	public Object execute(Task task, UserCredentials uc, Object initialData) throws Exception {
		InitialContext ctx=new InitialContext();
		ProcedureCallerHome pch=(ProcedureCallerHome)ctx.lookup("ProcedureCaller");
		ProcedureCaller caller=pch.create();
		try {
			return caller.call((ProcedureCallDescriptor)initialData);
		} finally {
			caller.remove();
		}
	}
}
