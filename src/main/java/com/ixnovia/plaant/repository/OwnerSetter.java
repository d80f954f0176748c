package com.ixnovia.plaant.repository;

import com.ixnovia.marshalling.objects.Callable;
import com.ixnovia.marshalling.objects.RScriptException;

/**
 * {@link Callable} implementation used by {@link PlaantStateMachine} 
 * to set up the ownership of the state machine. 
 * 
 *  
 */
public class OwnerSetter implements Callable{
	final PlaantStateMachine sm;
	public OwnerSetter(PlaantStateMachine sm){
		this.sm = sm;
	}
	public Object call(Object[] args) throws RScriptException {
		if(args.length<1)
			throw new RScriptException("Owner role name argument missing.");
		sm.setOwner(args[0].toString());
		return null;
	}
}
