/*
 * Holds the current form state for the whole process in a lazily created singleton that starts in
 * online edit mode. setState logs the new mode, then replaces the state.
 */
package com.ixnovia.plaant.swing.forms;

import com.ixnovia.util.Log;

public class RendererStateHolder {

	protected FormState state;
	protected static RendererStateHolder _instance = null;
	RendererStateHolder() {
		state = FormState.ON_LINE_EDIT;
	}
	
	public FormState getState() {
		return state;
	}

	public void setState(FormState state) {
		// A null state fails here with a NullPointerException, before the state changes.
		Log.deb("goto '" + state.getStateString() + "' mode");
		this.state = state;
	}

	public static synchronized RendererStateHolder getInstance() {
		if(_instance == null) {
			_instance = new RendererStateHolder();
		}
		return _instance;
	}
	
	
	
}
