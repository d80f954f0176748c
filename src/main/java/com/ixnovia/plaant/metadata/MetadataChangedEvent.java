/*
 * Event whose source is the changed MetadataImpl; it is the argument passed to
 * MetadataChangeListener.metadataChanged.
 */
package com.ixnovia.plaant.metadata;

import java.util.EventObject;

public class MetadataChangedEvent extends EventObject {

    static final long serialVersionUID = 1001;
    
    public static final String MEDATATA_CHANGED_EVENT = "metadataChangedEvent";
    
    /**
     * Creates new <code>MetadataChangedEvent</code>.
     * @param metadata - the metadata
     */
    public MetadataChangedEvent(MetadataImpl metadata) {
        super(metadata);
    }

}
