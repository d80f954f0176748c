package com.ixnovia.plaant.metadata;

/**
 * Listens to change of metadata.
 * 
 */
public interface MetadataChangeListener {
    
    /**
     * Notifies about changing of metadata.
     * @param mevt the event
     */
    public void metadataChanged(MetadataChangedEvent mevt);
    
}
