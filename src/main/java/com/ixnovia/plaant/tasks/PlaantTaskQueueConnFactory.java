/*
 * Opens a new JMS queue connection on each call, from the task queue connection factory that
 * DbBrowserPool holds for this application name.
 */
package com.ixnovia.plaant.tasks;

import com.ixnovia.plaant.dbdef.DbBrowserPool;
import com.ixnovia.tasks.quartz.TaskQueueConnectionFactory;

import javax.jms.JMSException;
import javax.jms.QueueConnection;

public class PlaantTaskQueueConnFactory 
	implements TaskQueueConnectionFactory 
{
	private String applName;
	
	public PlaantTaskQueueConnFactory(String applName) {
		this.applName = applName;
	}
	
	public QueueConnection newConnection() throws JMSException {
			return DbBrowserPool.getDbBrowserData(applName).
				getTaskQueueConnectionFactory().
				createQueueConnection();
	}

}
