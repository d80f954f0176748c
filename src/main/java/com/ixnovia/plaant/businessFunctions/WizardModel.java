/*
 * Wizard model contract that is given its WizardContextClient and answers the start, panel-leave
 * and run steps, each returning a WizardMessage or throwing a validation or wizard error.
 */
package com.ixnovia.plaant.businessFunctions;

/**
 * communication interface for a wizard model.
 */
public interface WizardModel
{
    public void setWizardContext(WizardContextClient wizardContext);

    public WizardMessage startWizard() throws ValidationException, WizardException;

    public WizardMessage panelLeave(String panelKey) throws ValidationException, WizardException;

    public WizardMessage runBusinessMethod() throws ValidationException, WizardException, ApplicationErrorException;    

}
