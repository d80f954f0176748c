/*
 * Opens, uses and closes a ConnectedTopic for publishing to the Plaant topic outside the
 * NewsSender bean. initMessaging returns a ConnectedTopic holding the topic and an unstarted
 * connection, or null on failure; each send method returns silently when given null or a
 * connection-less holder; stopMessaging closes the connection. The type strings are meant as JMS
 * types, which NewsNotifier matches against the labels given to addListener.
 */
package com.ixnovia.plaant.msg;

import com.ixnovia.util.Log;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * JMS (topic messaging) helper.
 * @see com.ixnovia.plaant.msg.ConnectedTopic
 */
public final class TopicTools
{
	public static final String JMS_TYPE_SERVER2CLIENT = "_server2client_";
	public static final String JMS_TYPE_PROJECTLOAD = "_projectload_";
	public static final String JMS_TYPE_SECURITYLOAD = "_securityload_";
	public static final String JMS_TYPE_SHUTDOWN_USERS = "_shutdownusers_";
	public static final String JMS_TYPE_SHUTDOWN_ROLES = "_shutdownroles_";
	
	
	
	private TopicTools()
	{}

	
	
	/**
	 * Connects a JMS client to the Topic used for sending messages
	 * to the whole network of connected Plaant clients.
	 */
	public static ConnectedTopic initMessaging()
	{
		try
		{
			ConnectedTopic ct = new ConnectedTopic();
			
			Context context = new InitialContext();
            // These JNDI names are fixed here and equal the NewsNotifier defaults, but the
            // plaant.jms system properties are not consulted.
            ct.topic = (Topic) context.lookup("java:comp/env/jms/plaantTopic");
            TopicConnectionFactory factory = (TopicConnectionFactory) context.lookup("java:comp/env/jms/TopicConnectionFactory");
			// The connection is never started; under JMS that only matters for receiving, not for
			// publishing.
			ct.topicConnection = factory.createTopicConnection();
			
			return ct;
		}
		catch (Exception e)
		{
			// Errors are logged and null returned, which the send and stop methods treat as "do
			// nothing".
			Log.err("Error in messaging setup:" + e);
			return null;
		}
	}
	
	
	/**
     * Sends a message over the ConnectedTopic passed
     * as argument. After use do not forget to close the ConnectedTopic
     * by invoking stopMessaging().
     */
	public static void sendTopicMessage(String type, Serializable message, ConnectedTopic ct)
	{
		if (ct == null)
			return;
		if (ct.topicConnection == null)
			return;
		TopicSession session=null;
		try
		{
			// A new non-transacted session is opened per message and closed in the finally block,
			// which also closes its publisher, so only the connection stays open between calls.
			session = ct.topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			TopicPublisher publisher = session.createPublisher(ct.topic);
			Message mess = session.createObjectMessage(message);
			mess.setJMSType(type);
			publisher.publish(mess);
		}
		catch (Exception se)
		{
			// Publishing errors, including use after stopMessaging, are logged and not rethrown.
			Log.err(se);
		}
		finally
		{
			if(session!=null)
				try
				{
					session.close();
				}
				catch (JMSException e1)
				{
					Log.err(e1);
				}
		}
	}
	
	
	/**
	 * Publishes through the session of the server-side NewsNotifier instead of a new one; ct only
	 * supplies the topic, though its connection must still be non-null. The first call builds that
	 * notifier, with its JNDI lookups and subscriber.
	 */
	public static void sendTopicMessageServer(String type, Serializable message, ConnectedTopic ct)
	{
		if (ct == null)
			return;
		if (ct.topicConnection == null)
			return;

		TopicSession session=null;
		try
		{
			session = NewsNotifier.getOnServer().getTopicSession();
			if (session == null) {
				Log.err("Topic session in NewsNotifier is null !");
			}
			else {
				TopicPublisher publisher = session.createPublisher(ct.topic);
				try
				{
					Message mess = session.createObjectMessage(message);
					mess.setJMSType(type);
					publisher.publish(mess);
				}
				finally
				{
					// Only the publisher is closed, because the session belongs to NewsNotifier
					// and is reused by later calls.
					publisher.close();
				}
			}
		}
		catch (Exception se)
		{
			Log.err(se);
		}
	}
	
	
	/**
     * Closes the topic connection.
     */
	public static void stopMessaging(ConnectedTopic ct)
	{
		if (ct == null)
			return;
		
		if (ct.topicConnection != null)
		{
			try
			{
				// Closing the connection also closes any sessions it still holds; ct keeps its
				// references, so later sends fail inside the try and are only logged.
				ct.topicConnection.close();
			}
			catch (JMSException e)
			{
				Log.err(e);
			}
		}
	}

	
}
