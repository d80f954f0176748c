/*
 * Activity that asks the DbBrowser to reload a document on the server, naming it by its repository
 * path.
 */
package com.ixnovia.plaant.repository.config;

import com.ixnovia.active.Active;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.repository.RepositoryDocument;

import java.io.InputStream;

public class ReloadOnServerActivity extends AbstractDbBrowserCall
{
	public ReloadOnServerActivity(JNDIConfig config)
	{
		super(config);
	}
	
	protected void callDbBrowser(Active target,
	                             InputStream input,
	                             DbBrowser dbb) throws Exception
	{
		// The target must be a RepositoryDocument, or the cast fails.
		dbb.reloadDocument(((RepositoryDocument)target).getPath());
	}

	public String getName()
	{
		return("Reload Document On Server");
	}
	
	public String getDescription()
	{
		return("Reloads a document on the server");
	}
	
	public String getId()
	{
		return(ReloadOnServerActivity.class.getName());
	}
}
