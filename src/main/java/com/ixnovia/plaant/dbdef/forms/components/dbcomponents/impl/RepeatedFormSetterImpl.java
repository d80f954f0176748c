/*
 * Forwards writes of the referenced desk id and form name to the wrapped RepeatedFormImpl, which
 * is also passed to the superclass setter for the shared properties.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedFormSetter;

public class RepeatedFormSetterImpl extends AbstractDbFieldComponentSetter implements RepeatedFormSetter {
	
	protected RepeatedFormImpl	rep;
	
    public RepeatedFormSetterImpl(RepeatedFormImpl rep) {
    	super(rep);
        this.rep = rep;
    }	
    
	public void setReferencedDeskId(String refDeskId) {
		rep.setReferencedDeskId(refDeskId);		
	}

	public void setFormName(String fname) {
		rep.setFormName(fname);		
	}
	
}
