/*
 * Callback NewsNotifier invokes with each message payload of a registered type.
 */
package com.ixnovia.plaant.msg;

import java.io.Serializable;

/**
 * JMS listener interface.
 */

public interface NewsListener
{
	public void readMessage(Serializable message);
}
