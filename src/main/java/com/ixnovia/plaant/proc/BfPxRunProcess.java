/*
 * Wizard model that rebuilds the wizard at start. On each of the first three panel leaves it
 * renames the first panel to Page1, Page2 and then Page3, and rebuilds the wizard again.
 * setWizardContext must be called first, because startWizard and panelLeave both go through the
 * stored context.
 */
package com.ixnovia.plaant.proc;

import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;
import com.ixnovia.plaant.dbdef.WizardUI;

import java.util.ArrayList;
import java.util.List;

public class BfPxRunProcess implements WizardModel {
    private WizardContextClient wc;

    private List morePanels = new ArrayList();

    public void setWizardContext(WizardContextClient wc) {
        this.wc = wc;
    }

    public com.ixnovia.plaant.businessFunctions.WizardMessage startWizard() throws WizardException, ValidationException {
        wc.getWizardController().rebuildWizard();

        WizardMessage msg = new WizardMessage();
        msg.addLine("Start");
        return msg;
    }

    /**
     * Counts panel leaves for this instance; it keeps growing past three, but only the first three
     * leaves act.
     */
    int morePages=0;
    public com.ixnovia.plaant.businessFunctions.WizardMessage panelLeave(String panelName) throws
            com.ixnovia.plaant.businessFunctions.ValidationException,
            com.ixnovia.plaant.businessFunctions.WizardException {
        // rename the first panel and rebuild the wizard for the first three page leaves
        if (morePages++ < 3)
        {
            // Example: the first leave sees 0 before the increment, so the name becomes Page1; the
            // fourth sees 3 and skips this block.
            WizardUI.WizardPanel first = (WizardUI.WizardPanel) wc.getBusinessMethod().getWizardUI().getWizardPanels().iterator().next();
            first.setPanelName("Page"+morePages);
            wc.getWizardController().rebuildWizard();
        }
        // Returns null on every call, whether or not a rename happened.
        return null;
    }

    public WizardMessage
            runBusinessMethod() throws WizardException,
            ValidationException, ApplicationErrorException {

        WizardMessage msg = new WizardMessage();
        msg.addLine("Hotovo");
        return msg;
    }
}
