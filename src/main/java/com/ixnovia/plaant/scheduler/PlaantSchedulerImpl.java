/*
 * Quartz-backed scheduler that turns a procedure request into a task on the current project's task
 * queue. Each scheduling call resolves the project id through a DbBrowserBean lookup and fetches
 * that project's task queue. It then hands the inherited schedule method a
 * ProcedureCallDescriptor, naming ProcedureExecutor as the executor class, so the job later runs
 * through ProcedureExecutor and ProcedureCallerEJB. Checked naming, remote and create failures are
 * rethrown as RuntimeException.
 */
package com.ixnovia.plaant.scheduler;

import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbBrowserPool;
import com.ixnovia.plaant.tasks.PlaantTaskQueueConnFactory;
import com.ixnovia.scheduler.SchedulerStubFactory;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.TaskSchedulerException;
import com.ixnovia.tasks.quartz.QuartzTaskScheduler;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Random;

import javax.ejb.CreateException;
import javax.jms.Queue;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.quartz.Scheduler;

public class PlaantSchedulerImpl extends QuartzTaskScheduler implements PlaantScheduler {
	/**
	 * Shared by all instances; generateName locks on it so concurrent callers draw ids one at a
	 * time.
	 */
	private static final Random rnd=new Random();
	
	protected Scheduler loadScheduler()  {
		try {
			return SchedulerStubFactory.newStub();
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		}
	}

	public void scheduleProcedure(Date date, UserCredentials uc, Class procedureClass, Object initialData, String description) throws TaskSchedulerException {
		scheduleProcedure(generateName(procedureClass),date,uc,procedureClass,initialData,description);
	}
	
	public void scheduleProcedure(String procId, Date date, UserCredentials uc, Class procedureClass, Object initialData, String description) throws TaskSchedulerException {
		String projectName=getProjectName();
		DbBrowserData dbbData=DbBrowserPool.getDbBrowserData(projectName);
		Queue taskQueue=dbbData.getTaskQueue();
		// The credentials go both to the task and into the descriptor; ProcedureCallerEJB later
		// copies the descriptor's credentials into the procedure's context.
		schedule(procId,date,taskQueue,new PlaantTaskQueueConnFactory(projectName),uc,ProcedureExecutor.class.getName(),new ProcedureCallDescriptor(procedureClass,initialData,uc),description,false);
	}
	
	public void unscheduleProcedure(String procId) throws TaskSchedulerException {
		unschedule(procId);
	}

	private String generateName(Class procClass) {
		synchronized(rnd) {
			// For a class a.B this gives names like "ProcedureCall name=a.B,id=-4821"; random ints
			// can repeat, so names are likely distinct but not guaranteed unique.
			return "ProcedureCall name="+procClass.getName()+",id="+rnd.nextInt();
		}
	}
	
	private String getProjectName() {
		try {
			InitialContext ctx=new InitialContext();
			DbBrowserHome dbHome=(DbBrowserHome)ctx.lookup("DbBrowserBean");
			return dbHome.create().getProjectId();
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		}
	}
}
