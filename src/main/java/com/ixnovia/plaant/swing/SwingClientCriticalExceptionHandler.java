package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.CriticalExceptionHandler;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;

/**
 * Handles critical errors: displays a message, releases remote resources and exits.
 */
public class SwingClientCriticalExceptionHandler
implements CriticalExceptionHandler
{
    protected Environment envinroment;

    public SwingClientCriticalExceptionHandler(Environment env)
        { envinroment = env; }

    /**
     * Shows the error, releases remote resources through the shared Environment, then ends the JVM
     * with status -1.
     */
    public void handleException(Exception ex)
    {
        MessageDialog.error(ex);

        // Release remote resources
        Environment.get().getRecordTableModelFactory().releaseResources();
                
        System.exit(-1);
    }
}
