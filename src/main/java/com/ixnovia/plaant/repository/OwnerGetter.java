package com.ixnovia.plaant.repository;

import com.ixnovia.marshalling.objects.Callable;
import com.ixnovia.marshalling.objects.RScriptException;

/**
 * {@link Callable} implementation used by {@link PlaantStateMachine} 
 * to return the owner role for the state machine.
 * 
 *  
 */
public class OwnerGetter implements Callable{
	final PlaantStateMachine sm;
	public OwnerGetter(PlaantStateMachine sm){
		this.sm = sm;
	}
	public Object call(Object[] args) throws RScriptException {
		return sm.getOwnerRole().getName();
	}
}
