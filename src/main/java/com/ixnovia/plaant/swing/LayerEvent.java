package com.ixnovia.plaant.swing;

import java.util.EventObject;

/**
 * A LayerEvent is an event which indicates that a high level user interface change has occurred.
 */
public class LayerEvent
 extends EventObject {

    /**
     ** Constructs a LayerEvent.
     **/
    public LayerEvent() {
        super(LayerEvent.class);
    }

}
