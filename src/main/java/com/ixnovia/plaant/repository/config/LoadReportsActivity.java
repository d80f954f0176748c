/*
 * Calls resetMemoryRepository on the DbBrowser bean through the lookup, result and error handling
 * of AbstractDbBrowserCall. It takes no input, and its name, description and id are fixed strings.
 */
package com.ixnovia.plaant.repository.config;

import com.ixnovia.active.Active;
import com.ixnovia.plaant.DbBrowser;

import java.io.InputStream;
import java.rmi.RemoteException;

/**
 * Reloads the reports definitions.
 */
public class LoadReportsActivity extends AbstractDbBrowserCall {
	
	public LoadReportsActivity(JNDIConfig config) {
		super(config);
	}

	protected void callDbBrowser(Active target, InputStream input, DbBrowser dbb) throws RemoteException {
		dbb.resetMemoryRepository();
	}
	
	public String getName() {
		return "\"Reload reports\"";
	}

	public String getDescription() {
		return "Reloads the reports definitions.";
	}

	public String getId() {
		return "com.ixnovia.plaant.repository.config.ReloadReports";
	}
	
}
