/*
 * Session bean that publishes serializable objects to the Plaant topic. ejbCreate looks up the
 * topic name and connection factory, opens one connection, session and publisher and starts the
 * connection; sendNews reuses them for every message; ejbRemove stops and closes them. The JNDI
 * names come from the same system properties and defaults that NewsNotifier reads, so senders and
 * receivers meet on one topic.
 */
package com.ixnovia.plaant.msg;

import com.ixnovia.util.Log;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * JMS Sender bean.
 */
public class NewsSenderEJB implements SessionBean
{
	/**
	 * Topic name read from JNDI, not a Topic object; ejbCreate turns it into a Topic with
	 * session.createTopic.
	 */
	private String topic;
	private Context context;
	private TopicConnection connection;
	private TopicSession session;
	private TopicPublisher publisher;

	
    public void ejbCreate()
    {
		Log.deb("ejbCreate() newsSender");
		
        try 
        {
			context = new InitialContext();
			topic = (String)context.lookup(System.getProperty(NewsNotifier.PLAANT_TOPIC_NAME_PROPERTY, NewsNotifier.PLAANT_TOPIC_NAME));
            TopicConnectionFactory factory = (TopicConnectionFactory)context.lookup(System.getProperty(NewsNotifier.PLAANT_TOPIC_FACTORY_PROPERTY, NewsNotifier.PLAANT_TOPIC_FACTORY));

			connection = factory.createTopicConnection();
				
			session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

			Topic T = session.createTopic(topic);
			publisher = session.createPublisher(T);			
			// Non-persistent delivery means the provider does not store messages, so they can be
			// lost if it fails.
			publisher.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

			connection.start();
        }

        catch(Exception e)
        {
			// Any lookup or JMS failure becomes an EJBException, so the bean is not created
			// half-initialised.
			throw new EJBException(e);
        }
		
		Log.deb("newsSender created");
    }


    public void ejbRemove() throws RemoteException
    {
        try 
        {
			// Stopping first halts delivery before the publisher, session, connection and naming
			// context are closed in turn.
			connection.stop();
			publisher.close();
			session.close();
			connection.close();
			context.close();
        }

        catch(Exception e)
        {
			throw new EJBException(e);
        }
    }


	/**
	 * The type becomes the JMS type, which NewsNotifier uses as the key to pick listeners; a type
	 * with no registered listeners is ignored on receipt. Failures are logged and rethrown as
	 * EJBException.
	 */
	public void sendNews(String type, Serializable message)
	{
		try
		{
			Message mess = session.createObjectMessage(message);
			mess.setJMSType(type);
			publisher.publish(mess);
		}
		catch (Exception e)
		{
			Log.err(e);
			throw new EJBException(e);
		}
	}


	public void ejbActivate()
	{
	}


	public void ejbPassivate()
	{
	}


	/**
	 * This method is overridden as a part of the implementation of the SessionBean interface.
	 *
	 * @param context
	 */
	public void setSessionContext(SessionContext context)
	{
	}
}
