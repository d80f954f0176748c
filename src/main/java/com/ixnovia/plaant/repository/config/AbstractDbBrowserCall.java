/*
 * Serves as the base for activities that make one remote call on a DbBrowser bean and report the
 * outcome as a marshalled object. execute opens a JNDI context with the JNDIConfig environment,
 * looks up DbBrowserBean, creates a DbBrowser and passes it to the subclass's callDbBrowser. On
 * success it returns a read-only Boolean true titled "Result". On any exception it logs the error
 * and returns it marshalled as a throwable object.
 */
package com.ixnovia.plaant.repository.config;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.BooleanObject;
import com.ixnovia.marshalling.objects.Style;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.util.Log;

import java.awt.Component;
import java.io.InputStream;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public abstract class AbstractDbBrowserCall implements ExecutableActivity {
	JNDIConfig config;
	String   jmsType;
		
	public AbstractDbBrowserCall(JNDIConfig config) {
		this.config = config;
	}

	public InputStream getInputTemplate(Active target) throws ExecutableActivityException, MarshallingException {
		return null;
	}

	/**
	 * Failures come back as a returned stream, not as a thrown exception, so callers tell success
	 * from failure by the unmarshalled object's type.
	 */
	public InputStream execute(Active target, InputStream input) throws ExecutableActivityException, MarshallingException {
		TopicConnection connection = null;
		Context ctx = null;
		try {
			ctx = new InitialContext(config.getEnv());
			// The lookup result is cast to DbBrowserHome, and the created bean is cast to
			// DbBrowser.
			DbBrowserHome dbbHome = (DbBrowserHome) ctx.lookup("DbBrowserBean");
			DbBrowser dbb = (DbBrowser) dbbHome.create();
			callDbBrowser(target, input, dbb);
			BooleanObject res = MarshallingUtils.getTrue();
			Style s = new Style();
			s.setTitle("Result");
			s.setEditable(false);
			return MarshallingUtils.createMarshallStream(s.annotate(res));
		} catch (Exception e) {
			return handleException(e);
		} finally {
			// The context is closed whether the call succeeded or not. A close error is only
			// logged and does not change the returned result.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					Log.err(e);
				}
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (JMSException e) {
				return handleException(e);
			}
		}
	}
	
	
	/**
	 * Receives target and input exactly as execute got them. Anything it throws becomes the
	 * marshalled error result.
	 */
	protected abstract void callDbBrowser(Active target, InputStream input, DbBrowser dbb) throws Exception;


	InputStream handleException(Exception e) throws MarshallingException {
		Log.err(e);		
		return MarshallingUtils.createMarshallStream(MarshallingUtils.newThrowableObject(e));
	}
	
	/**
	 * Defaults are no input, output produced and marshalling required. LoadSecurityActivity
	 * overrides requiresInput to ask for a form.
	 */
	public boolean requiresInput(Active target) {
		return false;
	}

	public boolean producesOutput(Active target) {
		return true;
	}

	public boolean requiresMarshalling() {
		return true;
	}

	public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor) {
		return null;
	}
}
