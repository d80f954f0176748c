package com.ixnovia.plaant.businessFunctions;

/**
 * The wizard context for the wizard server implementation.
 */
public interface WizardContextServer extends ServerSideContext
{

}
