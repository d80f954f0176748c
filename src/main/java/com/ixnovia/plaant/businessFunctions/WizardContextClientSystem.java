package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.metadata.Metadata;

/**
 * The wizard context for the wizard client implementation.
 */
public interface WizardContextClientSystem extends WizardContextClient
{
    /**
     * Returns the environment.
     */
    public Environment getEnvironment();

    /**
     * Returns the dirty Metadata.
     */
    public Metadata getMetadataDirty();
}
