/*
 * A WizardModel that stores the context passed to setWizardContext and answers startWizard,
 * panelLeave and runBusinessMethod with null in place of a WizardMessage. None of the three throws
 * the WizardException it declares, and panelLeave alone also declares ValidationException.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;

import java.util.ArrayList;

public class BfPxLoadProject implements WizardModel {
    private WizardContextClient wc;

    public void setWizardContext (WizardContextClient wc) {
        this.wc=wc;
    }

    public WizardMessage startWizard()  throws WizardException {
        return null;
    }

    public WizardMessage panelLeave(String forwardPanelId) throws ValidationException, WizardException {
        return null;
    }

    public WizardMessage runBusinessMethod() throws WizardException {
        new ArrayList();
        return null;

    }
    
}
