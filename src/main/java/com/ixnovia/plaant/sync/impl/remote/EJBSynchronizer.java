/*
 * Synchronizes a local exporter with a remote SynchronizerBean using three threads on one ActiveMQ
 * queue connection. MainThread sends every local record in packets to "exportQueue", tagged with a
 * fresh correlation ID and ended by a Boolean.FALSE finish message. RecordRequestThread answers
 * single-record requests from "requestQueue" on "responseQueue" using localExporter.get.
 * SyncThread makes the blocking remote synchronize call. synchronize holds finishMutex before
 * starting the threads and each thread calls barrier.barrier() in its finally, so the mutex is
 * released, and synchronize returns, only after all three have ended. Exceptions inside the
 * threads end those threads and are not rethrown by synchronize.
 */
package com.ixnovia.plaant.sync.impl.remote;

import EDU.oswego.cs.dl.util.concurrent.CyclicBarrier;
import EDU.oswego.cs.dl.util.concurrent.Mutex;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Merger;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.Synchronizer;
import com.ixnovia.plaant.sync.UniqueKey;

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
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.activemq.ActiveMQConnectionFactory;

public class EJBSynchronizer implements Synchronizer {

    private static Logger Log = Logger.getLogger(EJBSynchronizer.class.getName());

    private final Properties serverJndiCtxProps;
    
    // nastavene v metode synchronize
    private Exporter localExporter;
    /**
     * One connection is shared by all three threads, and each thread creates its own session on
     * it.
     */
    private QueueConnection conn;
    private String correlationID;
    
    /**
     * Acquired once before the threads start and again to wait for them. Only the barrier action
     * releases it.
     */
    private Mutex finishMutex = new Mutex();
    
    /**
     * There are three parties, one per worker thread. The action runs when the third of
     * MainThread, SyncThread and RecordRequestThread arrives, that is, after all three have left
     * their run bodies.
     */
    private final CyclicBarrier barrier = new CyclicBarrier(3, new Runnable() {
        public void run() {
            finishMutex.release();
        }
    }); 

    /**
     * @param serverJndiCtxProps properties of {@code InitialContext} - remote access to {@code SynchronizerBean} EJB
     */
    public EJBSynchronizer(Properties serverJndiCtxProps) {
        this.serverJndiCtxProps = serverJndiCtxProps;
    }

    private static Random rnd = new Random();

    /**
     * The ID contains only digits and '-', so it can sit inside the quoted selector literal in
     * RecordRequestThread.
     */
    private static synchronized String generateCorrelationID() {
        return "corrid-" + rnd.nextLong();
    }

    /**
     * Used by SyncThread when the remote call fails. Closing a JMS connection closes its sessions
     * and consumers, so a receive blocked in RecordRequestThread returns null and that thread's
     * loop ends.
     */
    private void closeConnection() {
        try {
            conn.close();
        } catch (JMSException e) {
            Log.warning(e.getMessage());
        }
    }

    /** 
     * @see com.ixnovia.plaant.sync.Synchronizer#synchronize(com.ixnovia.plaant.sync.Exporter, com.ixnovia.plaant.sync.Merger)
     */
    public void synchronize(Exporter e, Merger m) throws ContainerException {

        try {
            
            correlationID = generateCorrelationID();
            Log.fine("Starting synchronization (corrid=" + correlationID +")");
            
            this.localExporter = e;       
            
            serverCtx = new InitialContext(serverJndiCtxProps);
            String url = System.getProperty("activemq.key", "tcp://localhost:61616");
            ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("defaultUser", "defaultPassword", url);
            
            conn = factory.createQueueConnection();
            // The connection is started before any thread creates a receiver on it, so each
            // receiver gets messages as soon as it exists.
            conn.start();

            // The bean lookup and create run in the constructor on this thread, so naming and
            // creation errors surface from synchronize before any worker starts.
            this.syncThread = new SyncThread(m);
            
            // This first acquire takes the free mutex. The second acquire below then blocks until
            // the barrier action releases it.
            finishMutex.acquire();
            syncThread.start();
            
            this.recordRequestThread = new RecordRequestThread();
            recordRequestThread.start();
            
            this.mainThread = new MainThread();        
            mainThread.start();
            
            // Returns only after all three workers have passed the barrier, whether they ended
            // normally or by an exception.
            finishMutex.acquire();
            
            conn.stop();
            
            
        } catch (JMSException e1) {
            throw new RuntimeException(e1);
        } catch (InterruptedException e1) {
            throw new RuntimeException(e1);
        } catch (RemoteException e1) {
            throw new RuntimeException(e1);
        } catch (CreateException e1) {
            throw new RuntimeException(e1);
        } catch (NamingException e1) {
            throw new RuntimeException(e1);
        } finally {
            
            // The context is closed first and its error is only logged, so the connection close
            // below still runs.
            try {
                if (serverCtx != null) {
                    serverCtx.close();
                }
            } catch (NamingException e1) {
                Log.warning(e1.getMessage());
            }
            try {
                if (conn != null) {
                    // The connection is closed even if SyncThread's closeConnection already closed
                    // it; under JMS, closing a closed connection does not throw.
                    conn.close();
                }
            } catch (JMSException e1) {
                throw new RuntimeException(e1);
            }
            
        }

        
    }

    /**
     * Produces the record stream: it pushes every local record to the server and ends the stream
     * with either the finish message or the failure marker.
     */
    private class MainThread extends Thread {

        
        private QueueSession session;
        private Queue exportQueue;
        private QueueSender recordSender;
        
        /** No finish message comes: the server's export fails, and the sync thread ends. */
        private void sendFailed() {
            if (recordSender != null) {
                QueueExporter.sendFailed(session, recordSender, correlationID);
            }
        }

        public void run() {
            try {
                
                session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                exportQueue = session.createQueue("exportQueue");
                recordSender = session.createSender(exportQueue);
                recordSender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
                
                // The threshold of 100 is tested before the increment, so a packet is sent when
                // the 101st record is added. For example, 250 records go out as 101, 101 and a
                // final 48.
                final ArrayList balik = new ArrayList(100);
                // data is null and each visit returns it unchanged, so the visitor is used only to
                // send packets.
                localExporter.accept(new RecordVisitor() {
                    
                    private int counter, total;
                    
                    public Object visit(Record rc, Object data) {
                        try {
                            balik.add(rc);
                            if (counter++ == 100) {
                                total++;
                                ObjectMessage msg = session.createObjectMessage(balik);
                                msg.setJMSCorrelationID(correlationID);
                                Log.fine("Exporting balik " + total);
                                recordSender.send(msg);
                                Log.fine("Record exported");
                                counter = 0;
                                balik.clear();                                
                            }
                            return data;
                        } catch (JMSException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    
                }, null);
                
                if (!balik.isEmpty()) {
                    ObjectMessage msg = session.createObjectMessage(balik);
                    msg.setJMSCorrelationID(correlationID);
                    Log.fine("Exporting balik last");
                    recordSender.send(msg);
                    Log.fine("Record exported");
                    balik.clear();
                }
                
                // The finish message is sent after the last partial packet, so it follows every
                // record in the queue.
                ObjectMessage finishMsg = session.createObjectMessage(Boolean.FALSE);
                finishMsg.setJMSCorrelationID(correlationID);
                recordSender.send(finishMsg);
                
            } catch (RuntimeException e) {
                // On any failure the FAILED marker is sent in place of the finish message and the
                // exception is rethrown. The exception ends this thread and is not seen by
                // synchronize.
                Log.throwing(getClass().getName(), "", e);
                sendFailed();
                throw e;
            } catch (Exception e) {
                Log.throwing(getClass().getName(), "", e);
                sendFailed();
                throw new RuntimeException(e);
            } finally {
                
                // zatvorenie objektov
                try {
                    // Each close sits in its own finally so the barrier call at the end is reached
                    // even when a close throws. Without it, synchronize would stay blocked on
                    // finishMutex.
                    if (recordSender != null) {
                        recordSender.close();
                    }
                } catch (JMSException e) {
                    throw new RuntimeException(e);
                } finally {
                    try {
                        if (session != null) {
                            session.close();
                        }
                    } catch (JMSException e) {
                        throw new RuntimeException(e);
                    } finally {
                        try {
                            barrier.barrier();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                // koniec zatvarania
                
            }
        }
        
    }
    
    private MainThread mainThread;
    
    /**
     * Makes the blocking remote synchronize call with the merger, correlation ID and broker URL
     * while the other two threads run.
     */
    private class SyncThread extends Thread {
        
        private final Merger m;

        private SynchronizerBean syncBean;
        
        public SyncThread(Merger m) throws RemoteException, CreateException, NamingException {
            this.m = m;
            SynchronizerBeanHome syncBeanHome = (SynchronizerBeanHome) serverCtx.lookup("java:comp/env/ejb/SynchronizerBean");
            syncBean = syncBeanHome.create();            
        }
        
        public void run() {
            try {

                Log.fine("Start synchronize");
                String url = System.getProperty("activemq.key", "tcp://localhost:61616");
                syncBean.synchronize(m, correlationID, url);                
                
            } catch (RuntimeException e) {
                // On failure the shared connection is closed first. This also releases
                // RecordRequestThread from its blocking receive, so all three threads can reach
                // the barrier.
                closeConnection();
                Log.throwing(getClass().getName(), "", e);
                throw e;
            } catch (Exception e) {
                closeConnection();
                Log.throwing(getClass().getName(), "", e);
                throw new RuntimeException(e);                
            } finally {
                try {
                    // Reached on success and on failure alike, so this thread always counts as one
                    // of the three barrier parties.
                    barrier.barrier();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }                
            }
        }
        
    }
    
    private SyncThread syncThread;
    
    /**
     * Serves requests for single records by key until a Boolean.FALSE request arrives, or until a
     * closed receiver returns null.
     */
    private class RecordRequestThread extends Thread {
        
        private QueueSession session;
        private QueueReceiver receiver;
        private QueueSender sender;
        
        private Queue requestQueue; 
        private Queue responseQueue;
        
        public void run() {
            try {
                
                session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                requestQueue = session.createQueue("requestQueue");
                responseQueue = session.createQueue("responseQueue");
                // The selector delivers only requests that carry this run's correlation ID.
                // Because the ID holds only digits and dashes, quoting it this way gives a
                // well-formed selector.
                receiver = session.createReceiver(requestQueue, "JMSCorrelationID = '" + correlationID + "'");
                sender = session.createSender(responseQueue);
                sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
                
                while (true) {
                    Log.fine("Waiting for record request");
                    // A null here means the receiver was closed, for example by closeConnection in
                    // SyncThread, and ends the loop.
                    ObjectMessage request = (ObjectMessage) receiver.receive();
                    if (request == null) {
                        break;
                    }
                    // kontrola correlation id 
                    if (!correlationID.equals(request.getJMSCorrelationID())) {
                        // A message that reaches this point with a different ID is skipped without
                        // a reply.
                        Log.fine("Record request ignored - invalid correlation id " + request.getJMSCorrelationID());
                        continue;
                    }
                    // koniec kontroly
                    
                    Log.fine("Record request received");
                    
                    Object req = request.getObject();
                    // A Boolean.FALSE request ends serving, and no reply is sent for it.
                    if (Boolean.FALSE.equals(req)) {
                        Log.fine("Finishing record request thread");
                        break;
                    }
                    UniqueKey uk = (UniqueKey) req;
                    
                    Record rec = null; 
                    // A lookup error does not end serving: the string "failed" is sent as the
                    // reply in place of the record, and the loop waits for the next request.
                    try {
                        rec = localExporter.get(uk);     
                    } catch (ContainerException e) {
                        Log.warning(e.getMessage());
                        ObjectMessage failureMsg = session.createObjectMessage("failed");    
                        failureMsg.setJMSCorrelationID(correlationID);
                        sender.send(failureMsg);
                        Log.fine("Failed record request msg sent");
                        continue;
                    }
                    
                    ObjectMessage response = session.createObjectMessage(rec);
                    response.setJMSCorrelationID(correlationID);
                    sender.send(response);
                    Log.fine("Record response sent");
                    
                }               
                
            } catch (RuntimeException e) {
                // On an error the sync thread is interrupted before this thread ends.
                syncThread.interrupt();
                Log.throwing(getClass().getName(), "", e);
                throw e;
            } catch (Exception e) {
                syncThread.interrupt();
                Log.throwing(getClass().getName(), "", e);
                throw new RuntimeException(e);                
            } finally {
                // zatvorenie objektov
                try {
                    // Nested finally blocks close the receiver, sender and session in turn and
                    // still reach the barrier if any close throws, so synchronize does not wait
                    // forever.
                    if (receiver != null) {
                        receiver.close();
                    }
                } catch (JMSException e) {
                    throw new RuntimeException(e);
                } finally {
                    try {
                        if (sender != null) {
                            sender.close();
                        }
                    } catch (JMSException e) {
                        throw new RuntimeException(e);
                    } finally {
                        try {
                            if (session != null) {
                                session.close();
                            }
                        } catch (JMSException e) {
                            throw new RuntimeException(e);
                        } finally {
                            try {
                                barrier.barrier();
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
                // koniec zatvarania                
            }
        }
        
    }
    
    private RecordRequestThread recordRequestThread;
    
    
    
    /**
     * Created in synchronize. SyncThread's constructor looks the bean up through it, so it must be
     * set before SyncThread is built.
     */
    private InitialContext serverCtx;
    
}
