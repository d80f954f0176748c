/*
 * Implements WizardModel with no behavior: the context passed to setWizardContext is kept in a
 * field, and each wizard step returns a null message without throwing.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;

import java.util.ArrayList;

/**
 * Wizard model whose steps do nothing and return no message.
 */
public class DbRefIntegrityCheckProxy implements WizardModel {

	private WizardContextClient wc;

	public void setWizardContext(WizardContextClient wc) {
		this.wc = wc;
	}

	public WizardMessage startWizard() throws WizardException {
		return null;		
	}

	/**
	 * Accepts any panel name, null included, and performs no validation.
	 */
	public WizardMessage panelLeave(String panelName) throws ValidationException, WizardException {
		return null;
	}

	public WizardMessage runBusinessMethod() throws WizardException {
		new ArrayList();
        return null;
    }
}
