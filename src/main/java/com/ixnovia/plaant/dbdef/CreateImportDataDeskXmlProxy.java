/*
 * Implements the WizardModel callbacks with no wizard behaviour: setWizardContext keeps the given
 * context, and each of startWizard, panelLeave and runBusinessMethod returns null without
 * throwing.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;

import java.util.ArrayList;

/**
 * Proxy for "com.ixnovia.plaant.dbdef.CreateImportDataDeskXml" business function
 */
public class CreateImportDataDeskXmlProxy implements WizardModel {
  private WizardContextClient wc;

  public void setWizardContext(WizardContextClient wc) {
    this.wc = wc;
  }

  public WizardMessage startWizard() throws WizardException {
    return null;
  }

  /**
   * The panel name is ignored, so leaving any panel yields null.
   */
  public WizardMessage panelLeave(String panelName) throws ValidationException, WizardException {
    return null;
  }

  public WizardMessage runBusinessMethod() throws WizardException {
    new ArrayList();
    return null;
  }
    
}
