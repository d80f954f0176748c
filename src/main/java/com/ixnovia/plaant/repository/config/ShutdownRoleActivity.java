/*
 * Activity that shuts a role down through the DbBrowser, optionally disabling it first.
 * getInputTemplate offers one boolean, preset to true and titled "Disable role", as marshalled
 * input; callDbBrowser reads that boolean back and acts on the role named by the document given to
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

public class ShutdownRoleActivity extends AbstractDbBrowserCall
{
	private RepositoryDocument  rdoc;
	
	public ShutdownRoleActivity(JNDIConfig config, RepositoryDocument rdoc)
	{
		super(config);
		this.rdoc = rdoc;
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
			// The default answer is true, so accepting the template unchanged disables the role.
			BooleanObject disObj = MarshallingUtils.getTrue();
			Style st = new Style();
			st.setTitle("Disable role");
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
		// The input must unmarshall to a BooleanObject. With true, the role is disabled in the
		// document's security session before shutDownRole runs; with false, it is only shut down.
		BooleanObject disObj = (BooleanObject)UnmarshallFactory.newInstance().unmarshall(input);
		boolean dis = disObj.getBoolean();
		String   role = rdoc.getName();
		if(dis)
		{
			rdoc.getSecuritySession()
			    .getRoleFactory()
			        .getRole(role)
			            .setEnabled(false);
		}
		dbb.shutDownRole(role);
		BooleanObject res = MarshallingUtils.getTrue();
		Style st = new Style();
		st.setTitle("Result");
		st.setEditable(false);
		res = (BooleanObject)st.annotate(res);
	}
	
	public String getName()
	{
		return("Shutdown role");
	}
	
	public String getDescription()
	{
		return("Shuts the role down.");
	}
	
	public String getId()
	{
		return("com.ixnovia.security.plaant.shutDownRole");
	}
	
	public String toString()
	{
		return(getName());
	}
	
	/**
	 * Equality depends on the id alone, so instances built for different role documents compare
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
