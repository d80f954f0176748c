/*
 * Receives the RecordSelectedEvent fired for a chosen record, for instance by RefSelector.
 */
package com.ixnovia.plaant.swing;

import java.util.EventListener;

public interface RecordSelectedListener extends EventListener
{

    public void recordSelected(RecordSelectedEvent evt);    
}
