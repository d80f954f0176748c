/*
 * Duplicates data between a local exporter and a remote SynchronizerBean over JMS. synchronize
 * creates a correlation ID, obtains the bean through JNDI and opens an ActiveMQ queue connection.
 * It then starts a Feeder thread, which drives a local DefaultSynchronizer over the exporter and
 * sends the pulled records in packets to "exportQueue", tagged with that ID and ended by a
 * Boolean.FALSE finish message. Meanwhile the calling thread blocks in syncBean.duplicate, which
 * receives the same ID and broker URL. Afterwards it joins the feeder and rethrows any failure the
 * feeder recorded.
 */
package com.ixnovia.plaant.sync.impl.remote;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Merger;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.Synchronizer;
import com.ixnovia.plaant.sync.impl.DefaultMergeErrorHandler;
import com.ixnovia.plaant.sync.impl.DefaultMerger;
import com.ixnovia.plaant.sync.impl.DefaultSynchronizer;
import com.ixnovia.plaant.sync.impl.MonitorExporter;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.activemq.ActiveMQConnectionFactory;

public class DupSynchronizer implements Synchronizer {

    public static String AQUEUE_KEY_URL = "activemq.url";
    
    private static Logger Log = Logger.getLogger(DupSynchronizer.class.getName());

    private final Properties serverJndiCtxProps;
    
    // nastavene v metode synchronize
    private Exporter localExporter;
    /**
     * Created in synchronize. It is closed by the Feeder when the Feeder finishes, or by
     * synchronize if start fails.
     */
    private QueueConnection conn;
    private String correlationID;
    private InitialContext serverCtx;

    /**
     * @param serverJndiCtxProps properties of {@code InitialContext} - remote access to {@code SynchronizerBean} EJB
     */
    public DupSynchronizer(Properties serverJndiCtxProps) {
        this.serverJndiCtxProps = serverJndiCtxProps;
    }

    private static Random rnd = new Random();

    /**
     * Produces "corrid-" followed by a random long, for example "corrid-123", or "corrid--45" for
     * a negative value. Every message of one run carries this ID.
     */
    private static synchronized String generateCorrelationID() {
        return "corrid-" + rnd.nextLong();
    }

    /** 
     * @see com.ixnovia.plaant.sync.Synchronizer#synchronize(com.ixnovia.plaant.sync.Exporter, com.ixnovia.plaant.sync.Merger)
     */
    public void synchronize(Exporter e, Merger m) throws ContainerException {

        try {
            
            correlationID = generateCorrelationID();
            Log.fine("Starting synchronization (corrid=" + correlationID +")");
            
            this.localExporter = e;
            
            serverCtx = new InitialContext(this.serverJndiCtxProps);
            Log.fine("... initialize context ... ");
            SynchronizerBeanHome syncBeanHome = (SynchronizerBeanHome) serverCtx.lookup("java:comp/env/ejb/SynchronizerBean");
            Log.fine("... lookup bean home ... ");
            SynchronizerBean syncBean = syncBeanHome.create();
            Log.fine("... create bean ... ");

            String url = System.getProperty(AQUEUE_KEY_URL, "tcp://localhost:61616");
            ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("defaultUser", "defaultPassword", url);

            Log.fine("... factory created  ... ");
            conn = factory.createQueueConnection();
            Log.fine("... connection created  ... ");
            // If the connection cannot start, it is closed here because no Feeder exists yet to
            // close it; the start error is then rethrown.
            try {
                conn.start();
            } catch (JMSException e1) {
                try {
                    conn.close();
                } catch (JMSException e2) {
                }
                throw e1;
            }
            
            // The feeder starts before the remote call so that records are already flowing while
            // duplicate blocks this thread.
            Feeder feeder = new Feeder();
            feeder.start();
 
            syncBean.duplicate(m, correlationID, url);
            // After join, the failure field written by the feeder thread can be read here. A
            // failure is rethrown only if duplicate returned normally.
            feeder.join();
            if (feeder.failure != null) {
                throw feeder.failure;
            }
            
        } catch (JMSException e1) {
                // JMS, naming, remote, creation and interrupt errors are all rethrown unchecked,
                // wrapped in RuntimeException.
                throw new RuntimeException(e1);
        } catch (NamingException e1) {
                throw new RuntimeException(e1);
        } catch (RemoteException e1) {
                throw new RuntimeException(e1);
        } catch (CreateException e1) {
                throw new RuntimeException(e1);
        } catch (InterruptedException e1) {
                throw new RuntimeException(e1);
        } finally {
            // The JNDI context is closed on every exit. A close error is dropped so that it cannot
            // replace the exception already in flight.
            if (serverCtx != null) {
                try {
                    serverCtx.close();
                } catch (NamingException e1) {
                }
            }
        }
        
    }

    /**
     * Runs on its own thread so the local export proceeds while the calling thread is blocked in
     * the remote duplicate call. It stores errors in failure instead of letting them escape, so
     * that synchronize can rethrow them after join.
     */
    private class Feeder extends Thread {
        
        QueueSession session = null;  
        QueueSender recordSender = null;
        RuntimeException failure;

        public void run() {
            // counter is tested before it is incremented, so a packet is sent when the 1001st
            // record is added and each full packet holds packetSize + 1 records. For example, 2500
            // records go out as 1001, 1001 and a final 498.
            final int packetSize = 1000;
            try {
                session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                final Queue exportQueue = session.createQueue("exportQueue");
                recordSender = session.createSender(exportQueue);
                recordSender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

                
                // One buffer is reused for every packet and is cleared right after each send.
                final ArrayList balik = new ArrayList(packetSize);

                // The local synchronization pulls the records of localExporter through the
                // MonitorExporter. The monitor below turns each record handed to recordPulled into
                // export packets.
                final Synchronizer localSync = DefaultSynchronizer.newInstance();
                localSync.synchronize(new MonitorExporter(localExporter, new MonitorExporter.Monitor() {
                    
                    private int counter;
                    private int total;
                    
                    public void recordPulled(Record rc) {
                        try {
                            balik.add(rc);
                            if (counter++ == packetSize) {
                                total++;
                                ObjectMessage msg = session.createObjectMessage(balik);
                                msg.setJMSCorrelationID(correlationID);
                                Log.fine("Exporting balik " + total);
                                recordSender.send(msg);
                                Log.fine("Record exported");
                                counter = 0;
                                balik.clear();                                
                            }
                        } catch (JMSException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    
                }), new DefaultMerger(null, new DefaultMergeErrorHandler(false), null));
                    
                // Sends the remainder that did not fill a packet; if the remainder is empty,
                // nothing is sent.
                if (!balik.isEmpty()) {
                    ObjectMessage msg = session.createObjectMessage(balik);
                    msg.setJMSCorrelationID(correlationID);
                    Log.fine("Exporting balik last");
                    recordSender.send(msg);
                    Log.fine("Record exported");
                    balik.clear();
                }
                
                // Boolean.FALSE marks the end of the stream. On the reading side, DupExporter's
                // take returns null for it and stops.
                ObjectMessage finishMsg = session.createObjectMessage(Boolean.FALSE);
                finishMsg.setJMSCorrelationID(correlationID);
                recordSender.send(finishMsg);
                
            } catch (JMSException e) {
                failure = new RuntimeException(e);
            } catch (ContainerException e) {
                failure = new RuntimeException(e);
            } catch (RuntimeException e) {
                // This also catches the RuntimeException that recordPulled throws around a JMS
                // send error.
                failure = e;
            } finally {
                // no finish message comes: the server's duplicate call fails instead of waiting
                if (failure != null && recordSender != null) {
                    QueueExporter.sendFailed(session, recordSender, correlationID);
                }
                // The shared connection is closed here on every path, so synchronize does not
                // close it after join. An error from this close is thrown out of run and never
                // reaches synchronize.
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (JMSException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        
    }
    
}
