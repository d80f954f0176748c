/*
 * Sample client: initialises Environment, looks up the NewsSender home under JNDI name
 * "NewsSender", creates a bean and publishes a two-entry map under type "bus".
 */
package com.ixnovia.plaant.msg;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Sample JMS Sender
 */

public class TestSender
{
	private static Context context;
	private static Map m;
	
	static void main(String args[])
	{
		try
		{
			NewsSenderHome sndhome;
			NewsSender snd;
			
			Environment.get();
			context = new InitialContext();
			sndhome = (NewsSenderHome) context.lookup("NewsSender");
			snd = sndhome.create();
			
			m = new HashMap();
			m.put("invoices", "changed");  // invoices changed
			m.put("database", "crash");  // database crashed
			// The cast is needed because the declared Map type is not Serializable, while the
			// HashMap behind it is.
			snd.sendNews("bus", (Serializable)m);
		}
		catch (Exception e)
		{
			Log.err(e);
		}
	}
}
