/*
 * Serializable payload that carries a procedure class name, initial data and credentials from the
 * scheduler to ProcedureCallerEJB.
 */
package com.ixnovia.plaant.scheduler;

import com.ixnovia.security.UserCredentials;

import java.io.Serializable;

public class ProcedureCallDescriptor implements Serializable {
	/**
	 * Only the name is kept, so getProcedureClass resolves it through the reading thread's context
	 * class loader; ProcedureCallerEJB sets the repository loader first.
	 */
	private final String procedureClassName;
	private final Object initialData;
	private final UserCredentials uc;
	
	public ProcedureCallDescriptor(Class procedureClass, Object initialData, UserCredentials uc) {
		procedureClassName=procedureClass.getName();
		this.initialData=initialData;
		this.uc=uc;
	}
	
	public Class getProcedureClass() {
		try {
			return Thread.currentThread().getContextClassLoader().loadClass(procedureClassName);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	public Object getInitialData() {
		return initialData;
	}
	
	public UserCredentials getUserCredentials() {
		return uc;
	}
}
