package com.ixnovia.plaant.swing;

import java.util.EventObject;

public class EmbeddedDeskEvent extends EventObject {

	/** Creates a new instance of EmbeddedDeskEvent */
	public EmbeddedDeskEvent(EmbeddedDesk source) {
		// The source is always an EmbeddedDesk, so listeners can cast getSource() back to it.
		super(source);
	}

}
