/*
 * Service contract for scheduling a Procedure class to run at a given date with credentials,
 * initial data and a description, and for cancelling a scheduled run by its id.
 */
package com.ixnovia.plaant.scheduler;

import com.ixnovia.plaant.businessFunctions.services.PlaantService;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.TaskSchedulerException;

import java.util.Date;

public interface PlaantScheduler extends PlaantService {
	/**
	 * Overload without an id: PlaantSchedulerImpl generates one, and PlaantSchedulerStub forwards
	 * the call to the proxy bean.
	 */
	void scheduleProcedure(Date date, UserCredentials uc, Class procedureClass, Object initialData, String description) throws TaskSchedulerException;
	void scheduleProcedure(String procId, Date date, UserCredentials uc, Class procedureClass, Object initialData, String description) throws TaskSchedulerException;
	void unscheduleProcedure(String procId) throws TaskSchedulerException;
}
