/*
 * A WizardModel in which only startWizard acts: through the context given to setWizardContext, it
 * switches the wizard controller's progress view to running text. setWizardContext must therefore
 * be called first, or startWizard fails on the null field with a NullPointerException. Every
 * method, startWizard included, returns null where a WizardMessage could be.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardController;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;

public class BfPrReportProxy implements WizardModel {
    private WizardContextClient wc = null;
    
    
    public WizardMessage startWizard()  throws WizardException {
        wc.getWizardController().setProgressViewType(WizardController.RUNNING_TEXT);
        return null;
    }
    
    public void setWizardContext (WizardContextClient wc) {
        this.wc = wc;
    }

    public WizardMessage panelLeave(String forwardPanelId)  throws ValidationException, WizardException {
        return null;
    }
    
    public WizardMessage runBusinessMethod()  throws WizardException {
        return null;
    }

}
