/*
 * Stateless-style session bean that runs a synchronization against records streamed over JMS. Each
 * call opens its own connection to queueURL and creates a non-transacted auto-acknowledge session.
 * It also creates receivers whose selector admits only messages carrying the given correlation ID.
 * It wraps them in an exporter and runs DefaultSynchronizer with the caller's Merger. The
 * connection is closed in a finally block, whichever way the call ends. JMSException and
 * ContainerException are rethrown as EJBException, and the lifecycle callbacks hold no state.
 */
package com.ixnovia.plaant.sync.impl.remote;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Merger;
import com.ixnovia.plaant.sync.Synchronizer;
import com.ixnovia.plaant.sync.impl.DefaultSynchronizer;

import java.rmi.RemoteException;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.activemq.ActiveMQConnectionFactory;

public class SynchronizerBeanEJB implements SessionBean {

    private static final Logger Log =
    		Logger.getLogger(SynchronizerBeanEJB.class.getName());


	public void ejbCreate() throws CreateException {
        Log.fine(" .. synchronize bean created .. ");
    }

    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
    }
    public void ejbRemove() throws EJBException, RemoteException {

    }
    public void ejbActivate() throws EJBException, RemoteException {

    }
    public void ejbPassivate() throws EJBException, RemoteException {

    }

	public void duplicate(Merger merger, String correlationID, String queueURL) {
		Log.fine("SynchronizerBeanEJB started");

		QueueSession queueSession = null;
		Queue exportQueue = null;

		QueueConnection queueConnection = null;

		QueueReceiver exportQueueReceiver = null;

		try {
			// create connection
			System.out.println(">> QURL :"+ 	 queueURL);
			// A new connection factory is built on every call from the caller-supplied broker URL;
			// no connection is pooled or kept between calls.
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("defaultUser", "defaultPassword",queueURL);

		    queueConnection = factory.createQueueConnection();

		    // Non-transacted with AUTO_ACKNOWLEDGE: each message counts as consumed as soon as
		    // receive() returns it.
		    queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// create queues
		    exportQueue = queueSession.createQueue("exportQueue");
			// create receiver for export queue
		    exportQueueReceiver = queueSession.createReceiver(exportQueue, "JMSCorrelationID = '" + correlationID + "'");

			// start connection
			queueConnection.start();

			// The connection was started just above; until start() is called the receivers deliver
			// nothing, and the exporter's blocking receive() calls would wait.
			Log.fine("SynchronizerBeanEJB created");
		    // create export on the receiver
		    DupExporter de = new DupExporter(exportQueueReceiver,
		                                                  correlationID);

		    // synchronize
			Synchronizer sync = DefaultSynchronizer.newInstance();
			// Blocks until the synchronizer has consumed the export queue through the exporter.
			sync.synchronize(de, merger);
		} catch (JMSException jmsExc) {
		    // Checked exceptions are wrapped in EJBException so that they cross the remote
		    // interface, whose methods declare only RemoteException.
		    throw new EJBException(jmsExc);
		} catch (ContainerException ce) {
		    throw new EJBException(ce);

		} finally {
		    // close connection
			if (queueConnection!=null){
				try{
					// Closing the connection also closes the session, receivers and sender created
					// from it, so they need no separate close.
					queueConnection.close();
				}catch (JMSException jmsExc) {
			    	throw new EJBException(jmsExc);
				}
			}
		}
	}

	/**
	 * Full two-way variant: records arrive on exportQueue, while single-record lookups go out on
	 * requestQueue and come back on responseQueue. All three queues are filtered or tagged by
	 * correlationID, so concurrent runs sharing the queues stay apart.
	 */
	public void synchronize (Merger merger, String correlationID, String queueURL) {

		Log.fine("SynchronizerBeanEJB started");

		QueueSession queueSession = null;
		Queue requestQueue = null;
		Queue exportQueue = null;
		Queue responseQueue = null;

		QueueConnection queueConnection = null;

		QueueReceiver exportQueueReceiver = null;
		QueueSender requestQueueSender = null;
		QueueReceiver responseQueueReceiver = null;

		try {
			// create connection
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("defaultUser", "defaultPassword",queueURL);

		    queueConnection = factory.createQueueConnection();

		    queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// create queues
		    exportQueue = queueSession.createQueue("exportQueue");
		    requestQueue = queueSession.createQueue("requestQueue");
		    responseQueue = queueSession.createQueue ("responseQueue");
			// create receiver for export queue
		    exportQueueReceiver = queueSession.createReceiver(exportQueue, "JMSCorrelationID = '" + correlationID + "'");
		    // create sender to request queue
		    requestQueueSender = queueSession.createSender(requestQueue);
		    // Requests are sent non-persistent, so the broker need not store them and may drop
		    // them if it fails.
		    requestQueueSender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			// create receiver for response queue
		    responseQueueReceiver = queueSession.createReceiver(responseQueue, "JMSCorrelationID = '" + correlationID + "'");

			// start connection
			queueConnection.start();

			// Both receivers exist and the connection is started before the exporter is built, so
			// a lookup's reply can already be received.
			Log.fine("SynchronizerBeanEJB created");

		    // create export on the receiver
		    QueueExporter qe = new QueueExporter(queueSession,
		                                                  exportQueueReceiver,
		                                                  requestQueueSender,
		                                                  responseQueueReceiver,
		                                                  correlationID);

		    // synchronize
			Synchronizer sync = DefaultSynchronizer.newInstance();
			// Returns only after QueueExporter.accept has seen the finish or failure message; the
			// connection is then closed in finally.
			sync.synchronize(qe, merger);

		} catch (JMSException jmsExc) {
		    // JMS set-up or messaging errors end the remote call as an EJBException.
		    throw new EJBException(jmsExc);
		} catch (ContainerException ce) {
		    throw new EJBException(ce);

		} finally {
		    // close connection
			if (queueConnection!=null){
				try{
					queueConnection.close();
				}catch (JMSException jmsExc) {
			    	throw new EJBException(jmsExc);
				}
			}
		}
	}

}
