package com.ixnovia.plaant.msg;

import com.ixnovia.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.swing.SwingUtilities;

/**
 * Manager for JMS Messages. Subscribes to the Plaant topic and dispatches
 * the received messages to the Listeners registered for their message type.
 * @see NewsListener
 */

public class NewsNotifier implements MessageListener
{

	/** JMS topic configuration property. */
	public static final String PLAANT_TOPIC_NAME_PROPERTY="plaant.jms.topic";
	public static final String PLAANT_TOPIC_NAME="java:comp/env/jms/plaantTopic";
	
	/** JMS Topic factory configuration property. */
	public static final String PLAANT_TOPIC_FACTORY_PROPERTY="plaant.jms.factory";
	
	/**
	 * Default JMS Topic factory.
	 */
	public static final String PLAANT_TOPIC_FACTORY="java:comp/env/jms/TopicConnectionFactory";
	
	private final String mode="noauto";
	
	private final Context context;
	
	private TopicSession session;
	private final Topic topic;
	private final TopicConnectionFactory factory;
	private TopicConnection connection;
	private TopicSubscriber subscriber;
	
	private static NewsNotifier instance;
	private static NewsNotifier serverInstance;
	
	Map allListeners = new HashMap();
	

	/**
	 * Returns the notifier instance. It can be used from client code
	 * to register and unregister all the <code>ListenerS</code> that were added to 
	 * the current Plaant environment.
	 */
	public static NewsNotifier get() throws Exception
	{
		if (instance == null)
			instance = new NewsNotifier(true);
		return instance;
	}

	/**
	 * Only use this for topic messaging on server-side
	 */
	public static NewsNotifier getOnServer() throws Exception
	{
		if (serverInstance == null)
			serverInstance = new NewsNotifier(false);
		return serverInstance;
	}
	

	private NewsNotifier()
	{
		topic = null;
		factory = null;
		context = null;
	}


	/**
	 * Looks up the topic factory and the topic and starts listening.
	 */
	private NewsNotifier(boolean onClient) throws Exception
	{
		Log.deb("NewsNotifier: NewsNotifier()");

		context = new InitialContext();
		
		factory = (TopicConnectionFactory)context.lookup(System.getProperty(PLAANT_TOPIC_FACTORY_PROPERTY, PLAANT_TOPIC_FACTORY));		
		topic = (Topic)context.lookup(System.getProperty(NewsNotifier.PLAANT_TOPIC_NAME_PROPERTY, NewsNotifier.PLAANT_TOPIC_NAME));

		initMessageListener();
	}


	
	/**
	 * Notifies all ListenerS that were registered to the Notifier.		
	 */
	private void notifyListeners(Message message)
	{
		ObjectMessage omes;
		NewsListener lis;
		
		synchronized (allListeners)
		{
			String type;
			try
			{
				type = message.getJMSType();
			}
			catch (JMSException e)
			{
				throw new RuntimeException(e);
			}
			if (allListeners.containsKey(type))
			{
				HashSet l = (HashSet) allListeners.get(type);
				synchronized (l)
				{
					for (Iterator it = l.iterator(); it.hasNext();)
					{
						lis = (NewsListener) it.next();
						try
						{
							omes = (ObjectMessage) message;

							lis.readMessage(omes.getObject());
						}
						catch (Exception e)
						{
							Log.err(e);

						}
					}
				}
			}
		}
	}




	/**
	 * Here the users of NewsNotifier can register a Listener for
	 * some type of information update, identified by a unique label
	 * under which the Notifier should call the Listener back.
	 */
	public void addListener(NewsListener l, String type)
	{
		synchronized (allListeners)
		{
			if (!allListeners.containsKey(type))
				allListeners.put(type, new HashSet());
			HashSet listSet = (HashSet) allListeners.get(type);
			synchronized (listSet)
			{
				listSet.add(l);
			}
		}
	}

	/**
	 * Here the users can remove their Listener for
	 * some type of information update.
	 */
	public void removeListener(NewsListener l, String type)
	{
		synchronized (allListeners)
		{
			if (allListeners.containsKey(type))
			{
				HashSet listSet = (HashSet) allListeners.get(type);
				synchronized (listSet)
				{
					listSet.remove(l);
				}
			}
		}
	}

	/**
	 * Here the users can remove their Listener for all
	 * types of information updates (all labels)
	 */
	public void removeListener(NewsListener l)
	{
		synchronized (allListeners)
		{
			// remove Listener from the whole map (look for all possible labels)
			for (Iterator itl = allListeners.values().iterator(); itl.hasNext();)
			{
				HashSet listSet = (HashSet) itl.next();
				listSet.remove(l);
			}
		}
	}



	/**
	 * JMS Topic initializer.
	 */
	private void initMessageListener()
	{
		try
		{
			connection = factory.createTopicConnection();

			session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

			subscriber = session.createSubscriber(topic);
			subscriber.setMessageListener(this);

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					try
					{
						connection.start();
						Log.deb("NewsNotifier STARTED LISTENING to topic: " + topic);
					}
					catch (JMSException e)
					{
						Log.err(e);
					}
				}
			});
		}
		catch (Exception e)
		{
			Log.err(e);
			throw new RuntimeException(e);
		}
	}


	private void stopMessageListener()
	{
		try
		{
			connection.stop();
			subscriber.close();
			session.close();
			connection.close();
			context.close();
		}
		catch (Exception e)
		{
			Log.err(e);
		}
	}


	/**
	 * The central message receiver.
	 */
	public void onMessage(final Message mess)
	{
		notifyListeners(mess);
	}
	
	public TopicSession getTopicSession() {
		return session;
	}
}
