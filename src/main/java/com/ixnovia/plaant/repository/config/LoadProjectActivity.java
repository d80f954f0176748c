/*
 * Asks the DbBrowser bean to reload the project. It uses the lookup, result and error handling
 * inherited from AbstractDbBrowserCall and takes no input.
 */
package com.ixnovia.plaant.repository.config;

import com.ixnovia.active.Active;
import com.ixnovia.plaant.DbBrowser;

import java.io.InputStream;
import java.rmi.RemoteException;

public class LoadProjectActivity extends AbstractDbBrowserCall {
	
	public LoadProjectActivity(JNDIConfig config) {
		super(config);
	}

	protected void callDbBrowser(Active target, InputStream input, DbBrowser dbb) throws RemoteException {
		dbb.reloadProject();
	}
	
	public String getName() {
		return "\"Reload project\"";
	}

	public String getDescription() {
		return "Reload the Plaant application.";
	}

	public String getId() {
		return "com.ixnovia.plaant.repository.config.ReloadProject";
	}
	
}
