/*
 * Activity that shuts a user down through the DbBrowser, optionally disabling the user first.
 * getInputTemplate offers one boolean, preset to true and titled "Disable user", as marshalled
 * input; callDbBrowser reads that boolean back and acts on the user named by the document given to
 * the constructor, not on the call's target.
 */
package com.ixnovia.plaant.repository.config;

import com.ixnovia.active.Active;
import com.ixnovia.active.Activity;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.UnmarshallFactory;
import com.ixnovia.marshalling.objects.BooleanObject;
import com.ixnovia.marshalling.objects.Style;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.repository.RepositoryDocument;

import java.awt.Component;
import java.io.InputStream;

public class ShutdownUserActivity extends AbstractDbBrowserCall
{
	private RepositoryDocument  udoc;
	
	public ShutdownUserActivity(JNDIConfig config, RepositoryDocument udoc)
	{
		super(config);
		this.udoc = udoc;
	}
	
	public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor)
	{
		return(null);
	}
	
	public boolean requiresInput(Active target)
	{
		return(true);
	}
	
	public boolean requiresMarshalling()
	{
		return(true);
	}
	
	public InputStream getInputTemplate(Active target)
	{
		try
		{
			// The default answer is true, so accepting the template unchanged disables the user.
			BooleanObject disObj = MarshallingUtils.getTrue();
			Style st = new Style();
			st.setTitle("Disable user");
			disObj = (BooleanObject)st.annotate(disObj);
			return(MarshallingUtils.createMarshallStream(disObj));
		}
		catch(MarshallingException ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	public boolean producesOutput(Active target)
	{
		return(true);
	}

	protected void callDbBrowser(Active target,
	                             InputStream input,
	                             DbBrowser dbb)
	throws Exception
	{
		// The input must unmarshall to a BooleanObject. With true, the identity named by the
		// document is disabled in its security session before shutDownUser runs; with false, the
		// user is only shut down.
		BooleanObject disObj = (BooleanObject)UnmarshallFactory.newInstance().unmarshall(input);
		boolean dis = disObj.getBoolean();
		String   user = udoc.getName();
		if(dis)
		{
			udoc.getSecuritySession()
			    .getIdentity(user)
			        .setEnabled(false);
		}
		dbb.shutDownUser(user);
		BooleanObject res = MarshallingUtils.getTrue();
		Style st = new Style();
		st.setTitle("Result");
		st.setEditable(false);
		res = (BooleanObject)st.annotate(res);
	}
	
	public String getName()
	{
		return("Shutdown user");
	}
	
	public String getDescription()
	{
		return("Shuts the user down.");
	}
	
	public String getId()
	{
		return("com.ixnovia.security.plaant.shutDownUser");
	}
	
	public String toString()
	{
		return(getName());
	}
	
	/**
	 * Equality depends on the id alone, so instances built for different user documents compare
	 * equal.
	 */
	public boolean equals(Object obj)
	{
		if((obj instanceof Activity) &&
				((Activity)obj).getId().equals(getId()))
		{
			return(true);
		}
		return(false);
	}
}
