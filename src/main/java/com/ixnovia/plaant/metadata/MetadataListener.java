package com.ixnovia.plaant.metadata;

import com.ixnovia.plaant.swing.TableException;

/**
 * Classes, which obtain a reference to metadata object and
 * implementing this interface, receive notification when metadata changes.
 * This allows to, say, rebuild columns accordingly.
 * 
 */
public interface MetadataListener {
    
    /**
     * Notifies that metadata changed.
     * @param metadata - new metadata
     * @throws TableException for any error
     */
    public void metadataChanged(MetadataImpl metadata) throws TableException;

}
