/*
 * Registers a MyNewsListener for type "bus" on the client NewsNotifier, the type TestSender
 * publishes under.
 */
package com.ixnovia.plaant.msg;

import com.ixnovia.util.Log;

/**
 * Sample JMS Listener
 */

public class TestMsg
{
	static void main(String args[])
	{
		try
		{
			int i = 0;
			boolean b = true;
			NewsListener lstnr;
			NewsNotifier ntf = NewsNotifier.get();
			
			lstnr = new MyNewsListener();			
			ntf.addListener(lstnr, "bus");
		}
		catch (Exception e)
		{
			Log.err(e);
		}
	}
}
