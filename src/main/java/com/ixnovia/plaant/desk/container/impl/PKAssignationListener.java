/*
 * Callback that is handed a transient key together with the real key given to it.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

public interface PKAssignationListener {
	
	public abstract void assigned(PlaantTransientKeyImpl key,
			PlaantUniqueKey realKey) throws Exception;
	
}
