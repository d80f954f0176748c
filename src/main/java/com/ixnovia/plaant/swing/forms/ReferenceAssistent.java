/*
 * A single callback through which a form requests another form, given by class name and form name.
 */
package com.ixnovia.plaant.swing.forms;

public interface ReferenceAssistent {
    
	void referenceRequest(String className, String formName);
    
}
