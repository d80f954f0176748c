package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.RecordMediator;

/**
 * Controllable is an interface for controllable components.
 *
 */
public interface Controllable {
	
	/**
	 * Accessor pair for the RecordMediator of the component.
	 */
	public RecordMediator getRecordMediator();
	public void setRecordMediator(RecordMediator recordMediator);
}
