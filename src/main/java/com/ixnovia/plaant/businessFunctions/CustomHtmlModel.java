/*
 * Model that is handed a CustomHtmlContext and then runs its business method, returning a
 * WizardMessage.
 */
package com.ixnovia.plaant.businessFunctions;

public interface CustomHtmlModel
{
    public void setCustomHtmlContext(CustomHtmlContext context);

    public WizardMessage runBusinessMethod() throws WizardException, ApplicationErrorException;
}
