/*
 * Reads records that another party pushes onto a JMS export queue and hands them out through the
 * Exporter interface. InternalQueue receives one ObjectMessage at a time from the given receiver
 * and serves the records of its ArrayList one by one. accept and get both draw from that one
 * cursor, so records come out strictly in arrival order. A Boolean.FALSE message ends the stream;
 * a QueueExporter.FAILED marker or a message with another correlation ID aborts it with a
 * ContainerException.
 */
package com.ixnovia.plaant.sync.impl.remote;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.QueueReceiver;

public class DupExporter implements Exporter {

	private static final Logger Log = Logger.getLogger(DupExporter.class.getName());	
	
	private final QueueReceiver exportQueueReceiver;
	private final String correlationID;
	
	/**
	 * One cursor is shared by accept and get, so a call to either consumes records from the same
	 * stream.
	 */
	private final InternalQueue queue = new InternalQueue();

	public DupExporter(QueueReceiver exportQueueReceiver, String correlationID) {
		this.exportQueueReceiver = exportQueueReceiver;
		this.correlationID = correlationID;
	}
	
    /**
     * Passes each received record to the visitor and feeds each call's return value into the next
     * call as data, until take returns null for the finish message. For example, records r1, r2,
     * r3 followed by a finish message give rv.visit(r3, rv.visit(r2, rv.visit(r1, data))). JMS
     * errors are wrapped in ContainerException.
     */
    public Object accept(RecordVisitor rv, Object data) throws ContainerException {
        try {
            while (true) {
                long ts = System.currentTimeMillis(); 
                Record rec = queue.take();
                if (rec == null) {
                    break;
                }
                data = rv.visit(rec, data);
                System.out.println(">> CYKLUS " + (System.currentTimeMillis() - ts));
            }
        } catch (JMSException e) {
            throw new ContainerException(e);
        }
        return data;
    }

    public Record get(UniqueKey uk) throws ContainerException {
        try {
            Record rec = queue.take();
            // The next record in the stream must carry the requested key, so callers must ask for
            // keys in the order the records were sent. A null after the finish message is returned
            // unchanged.
            if (rec != null && !rec.getKey().equals(uk)) {
                throw new ContainerException("Unexpected record in queue. Expected record " + uk + ", obtained record " + rec.getKey());
            }
            return rec;
        } catch (JMSException e) {
            throw new ContainerException(e);
        }
    }

    private class InternalQueue {
        
        private ArrayList currentPacket;
        /**
         * length and index both start at 0, so the first take already sees index == length and
         * blocks for the first packet.
         */
        private int length = 0;
        private int index = 0;
        
        Record take() throws JMSException, ContainerException {
            // A new message is read only after every record of the current packet has been served.
            // After the finish message index still equals length, so a later take would wait for
            // another message.
            if (index == length) {
                Log.fine("Waiting for record packet");
                long ts = System.currentTimeMillis();                 
                ObjectMessage msg = (ObjectMessage) exportQueueReceiver.receive();
                System.out.println(">> RECEIVE " + (System.currentTimeMillis() - ts));
                if (msg == null) {
                    String m = "Export queue timeout elapsed.";
                    Log.warning(m);
                    throw new ContainerException(m);
                }
                // A message with a different correlation ID is not skipped; it aborts the read.
                if (!correlationID.equals(msg.getJMSCorrelationID())) {
                    String m = "Obtained record ignored - invalid correlation id " + msg.getJMSCorrelationID();
                    Log.fine(m);
                    throw new ContainerException(m);
                }
                if (QueueExporter.FAILED.equals(msg.getObject())) {
                    throw new ContainerException("The client's export failed.");
                }
                if (Boolean.FALSE.equals(msg.getObject())) {
                    Log.fine("Finish message");
                    return null;
                }
                currentPacket = (ArrayList) msg.getObject(); 
                length = currentPacket.size();
                index = 0;
            }

            return (Record) currentPacket.get(index++);
        }
        
    }
    
}
