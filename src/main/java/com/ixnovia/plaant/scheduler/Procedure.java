/*
 * Unit of work that ProcedureCallerEJB runs with a prepared context.
 */
package com.ixnovia.plaant.scheduler;

import com.ixnovia.plaant.businessFunctions.ExternalContext;

public interface Procedure {
	Object call(ExternalContext ctx) throws Exception;
}
