/*
 * Pulls records for a synchronization run from JMS queues and hands them to a RecordVisitor.
 * accept blocks on the export queue and reads batches of Record objects until a Boolean.FALSE
 * finish message or a FAILED marker arrives. get sends a UniqueKey on the request queue and blocks
 * on the response queue for the matching Record. Every message is tagged with, or filtered on,
 * this exporter's correlation ID, and the shared QueueSession creates the outgoing messages.
 */
package com.ixnovia.plaant.sync.impl.remote;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

public class QueueExporter implements Exporter {

	private static final Logger Log =
		Logger.getLogger(QueueExporter.class.getName());

	private final QueueReceiver exportQueueReceiver;
	private final QueueSender requestQueueSender;
	private final QueueReceiver responseQueueReceiver;
	/**
	 * Boolean.FALSE message stamped with the correlation ID, built once in the constructor and
	 * sent on the request queue when accept reaches the finish message, so the peer learns the
	 * export is over.
	 */
	private final ObjectMessage stopMsg;
	private final String correlationID;
	/**
	 * Used by get to create each key request; the constructor also uses it to build stopMsg.
	 */
	private QueueSession session;

	/**
	 * Sent on the export queue instead of the finish message when the client's export fails, so
	 * that the server's accept fails instead of waiting for good.
	 */
	static final String FAILED = "failed";

	/**
	 * Used by the sending side: stamps the FAILED marker with the correlation ID so that only the
	 * matching accept loop reacts to it. A JMSException is only logged as a warning, so the caller
	 * carries on as if the marker was sent.
	 */
	static void sendFailed(QueueSession session, QueueSender exportSender, String correlationID) {
		try {
			ObjectMessage msg = session.createObjectMessage(FAILED);
			msg.setJMSCorrelationID(correlationID);
			exportSender.send(msg);
		} catch (JMSException e) {
			Log.warning(e.getMessage());
		}
	}


    public QueueExporter (
        QueueSession session,
        QueueReceiver exportQueueReceiver,
        QueueSender requestQueueSender,
        QueueReceiver responseQueueReceiver,
        String correlationID) throws JMSException {

        this.exportQueueReceiver = exportQueueReceiver;
        this.requestQueueSender = requestQueueSender;
        this.responseQueueReceiver = responseQueueReceiver;
        this.correlationID = correlationID;
        this.stopMsg = session.createObjectMessage(Boolean.FALSE);
        stopMsg.setJMSCorrelationID(correlationID);
        this.session = session;
    }

    public Object accept(RecordVisitor rv, Object data) throws ContainerException {

        try{

            ObjectMessage msg =null;
            while(true){
                Log.fine("************************Waiting For Message GOT");
                // receive() without a timeout blocks until a message arrives; a null result ends
                // the export with a ContainerException rather than looping forever.
                msg = (ObjectMessage)exportQueueReceiver.receive();
                if (msg==null){
                    Log.warning("Export queue timeout elapsed.");
                    throw new ContainerException("Export queue timeout elapsed.");

                }

                // Messages that belong to another export run are dropped and the loop waits for
                // the next one.
                if (!correlationID.equals(msg.getJMSCorrelationID())){
                    Log.fine("Obtained record ignored - invalid correlation id " +
                                msg.getJMSCorrelationID());
                    continue;
                }
                if (FAILED.equals(msg.getObject())){
                    throw new ContainerException("The client's export failed.");
                }
                // Boolean.FALSE is the finish message: it is answered with stopMsg, and the data
                // accumulated so far becomes accept's result.
                if (Boolean.FALSE.equals(msg.getObject())){
                    requestQueueSender.send(stopMsg);
                    Log.fine("************************Finish Message");
                    return data;
                }else {

                    Log.fine("************************Record Array Message GOT ");
                    // Any other payload is read as a List of Record. For three records r1, r2, r3
                    // and incoming data d0, the loop computes d1 = visit(r1, d0), d2 = visit(r2,
                    // d1), d3 = visit(r3, d2), and d3 carries into the next batch.
                    List balik = (List)msg.getObject();

                    Iterator iterator = balik.iterator();
                    while(iterator.hasNext()){
                        Record rec = (Record)iterator.next();
                        data = rv.visit(rec, data);
                    }
                }

            }
        }catch (JMSException e){
            // JMS failures reach the synchronizer as ContainerException, the only checked
            // exception accept declares.
            throw new ContainerException(e);
        }
    }


    public Record get(UniqueKey uk) throws ContainerException {

        try{
            // A null key returns null at once, and nothing is sent or received.
            if (uk==null){
                return null;
            }

            // The request payload is the UniqueKey object itself; the peer answers on the response
            // queue under the same correlation ID.
            final ObjectMessage msg = session.createObjectMessage(uk);
            msg.setJMSCorrelationID(correlationID);
            requestQueueSender.send(msg);


            ObjectMessage response =null;
            while(true){
                Log.fine("Waiting for record" + uk);
                // WAIT
                response = (ObjectMessage)responseQueueReceiver.receive();
                // A null from the blocking receive() aborts the lookup with a ContainerException.
                if (response==null){
                    Log.warning("Response queue timeout elapsed.");
                    throw new ContainerException("Response queue timeout elapsed.");
                }
                // The first response whose correlation ID matches is taken as the answer to this
                // request; responses with other IDs are skipped.
                if (correlationID.equals(response.getJMSCorrelationID())){
                    break;
                }
                Log.fine("Response ignored - invalid correlation id " +
                            response.getJMSCorrelationID());
            }

            // The literal "failed" equals FAILED, so a failure reply makes get return null,
            // whereas the same marker makes accept throw.
            if ("failed".equals(response.getObject()))  return null;
            return (Record)response.getObject();


        }catch (JMSException e){
            throw new ContainerException(e);
        }
    }


}
