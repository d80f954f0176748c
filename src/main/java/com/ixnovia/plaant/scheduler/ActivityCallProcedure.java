/*
 * Adapts the inherited activity-call logic to the Procedure contract, passing the context's data,
 * cast to Descriptor, together with the context's user credentials.
 */
package com.ixnovia.plaant.scheduler;

import com.ixnovia.plaant.businessFunctions.ExternalContext;
import com.ixnovia.repository.impl.scheduler.quartz.ActivityCaller;

public class ActivityCallProcedure extends ActivityCaller implements Procedure {
	public ActivityCallProcedure() {
		super();
	}

	public Object call(ExternalContext ctx) throws Exception {
		return call((Descriptor) ctx.getData(),ctx.getUserCredentials());
	}
}
