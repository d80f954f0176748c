/*
 * Logs each received payload; the cast assumes a HashMap payload, as TestSender publishes.
 */
package com.ixnovia.plaant.msg;

import com.ixnovia.util.Log;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Sample JMS listener.
 */

public class MyNewsListener implements NewsListener
{
	public void readMessage(Serializable message)
	{
		HashMap m;

		m = (HashMap)message;
		Log.deb("MyNewsListener - message:" + message);
	}
}
