package com.ixnovia.plaant.swing;

import java.util.EventListener;

/**
 * Lintens about record changes on embedded deks 
 */
public interface EmbeddedDeskListener extends EventListener {
	
	/**
	 * Called with an event whose source is the embedded desk whose record changed.
	 */
	public void embeddedDeskChanged(EmbeddedDeskEvent event);
}
