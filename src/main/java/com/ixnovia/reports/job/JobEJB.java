/*
 * Runs one report job on the server. start first builds and links the chain's devices. With JMS it
 * then opens a topic session that both listens for a cancel notice and publishes progress. It
 * pulls blocks from the last device until that returns null, handing each to the chosen
 * destination and to the topic. The specification's cancel monitor is the shared state: the JMS
 * listener sets it and the devices read it, which is what ends the loop early.
 */
package com.ixnovia.reports.job;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.device.AbstractDevice;
import com.ixnovia.reports.persistence.Destination;
import com.ixnovia.reports.persistence.PlaantStoreManagerFactory;
import com.ixnovia.util.Log;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Report job session bean. start() builds the devices of the chain, reads the last device until it
 * has no more blocks and hands each block on. With JMS, the blocks and notifications go to the
 * report topic for the client, and a CANCEL notification there cancels the job. A destination on
 * the server side is stored here; without JMS the job's own client destination is fed directly.
 */
public class JobEJB implements SessionBean {

    public void setSessionContext(SessionContext sessionContext) {
    }

    public String start(final JobSpecification js, boolean useJMS) {
        Log.deb("Report job " + js.getJobId() + " started.");
        TopicConnection connection = null;
        TopicSession session = null;
        TopicPublisher publisher = null;
        try {
            // Devices are built before any JMS setup, so a bad chain fails without opening a
            // connection.
            AbstractDevice last = buildDevices(js);
            if (useJMS) {
                InitialContext ctx = new InitialContext();
                TopicConnectionFactory factory = (TopicConnectionFactory) ctx.lookup("java:comp/env/jms/TopicConnectionFactory");
                Topic topic = (Topic) ctx.lookup("java:comp/env/jms/reportTopic");
                connection = factory.createTopicConnection();
                session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
                // The true flag is noLocal, so messages published over this connection, including
                // its own notifications, are not delivered back to this listener.
                TopicSubscriber subscriber = session.createSubscriber(topic, NotifyMessage.getSelector(js.getJobId()), true);
                subscriber.setMessageListener(new MessageListener() {
                    public void onMessage(Message msg) {
                        try {
                            // Only a Notification property of CANCEL acts, and devices see it
                            // through isCancelled on their next read; other messages are ignored.
                            if ("CANCEL".equals(msg.getStringProperty("Notification"))) {
                                js.getCancelMonitor().cancel();
                            }
                        } catch (JMSException e) {
                            Log.err(e);
                        }
                    }
                });
                publisher = session.createPublisher(topic);
                // Messages reach the listener only after the connection is started.
                connection.start();
                publisher.publish(NotifyMessage.prepare(session.createMessage(), js.getJobId(), "INITIALIZING"));
            }

            Destination dest;
            // Client side with JMS gets no destination, since the blocks go to the topic for the
            // client. Client side without JMS feeds the destination the specification made on the
            // client. Server side makes a new destination from the store manager factory.
            if (js.getDestEnum().isClientSide()) {
                dest = useJMS ? null : js.getClientDestination();
            } else {
                dest = PlaantStoreManagerFactory.getInstance().newDestination(js.getDestEnum(), js.getDestParams(), js.getStorageFilter());
            }
            if (dest != null) {
                dest.onInitialize();
            }
            int blocks = 0;
            Block block;
            // Devices such as Xslt return null once cancelled, so a cancel ends the loop like
            // normal completion, and the monitor is checked afterwards to tell the two apart.
            while ((block = last.read()) != null) {
                blocks++;
                if (dest != null) {
                    dest.onData(block);
                }
                if (useJMS) {
                    publisher.publish(BlockMessage.prepare(session.createObjectMessage(), js.getJobId(), block));
                }
            }
            String result;
            if (js.getCancelMonitor().isCancelled()) {
                if (dest != null) {
                    dest.cancel();
                }
                result = "CANCELLED";
            } else {
                if (dest != null) {
                    dest.onFinished();
                }
                result = "FINISHED";
            }
            if (useJMS) {
                // The client waits for a block before it finishes, so an empty report sends an
                // empty one.
                if (blocks == 0) {
                    publisher.publish(BlockMessage.prepare(session.createObjectMessage(), js.getJobId(), new Block(new byte[0])));
                }
                // The client sees INITIALIZING, the blocks, CANCELLED or DATA_READY, then
                // SERVER_FINISHED.
                publisher.publish(NotifyMessage.prepare(session.createMessage(), js.getJobId(),
                        "CANCELLED".equals(result) ? "CANCELLED" : "DATA_READY"));
                publisher.publish(NotifyMessage.prepare(session.createMessage(), js.getJobId(), "SERVER_FINISHED"));
            }
            Log.deb("Report job " + js.getJobId() + " " + result + " after " + blocks + " blocks.");
            return result;
        } catch (ReportException e) {
            // Checked failures are wrapped in EJBException so the remote caller sees a system
            // exception; the finally block still closes the connection.
            throw new EJBException(e);
        } catch (NamingException e) {
            throw new EJBException(e);
        } catch (JMSException e) {
            throw new EJBException(e);
        } finally {
            if (connection != null) {
                try {
                    // Closing the connection also closes its session, subscriber and publisher, so
                    // they need no separate close; a failure here is only logged.
                    connection.close();
                } catch (JMSException e) {
                    Log.err(e);
                }
            }
        }
    }

    /**
     * Makes the devices of the chain in their order, sets each up and links it to the one before.
     * Returns the last device.
     */
    private AbstractDevice buildDevices(JobSpecification js) throws ReportException {
        Chain chain = js.getChain();
        if (chain == null) {
            throw new ReportException("No chain given for job " + js.getJobId());
        }
        DeviceRef[] refs = chain.getDeviceReferences();
        if (refs.length == 0) {
            throw new ReportException("Chain " + chain.getName() + " has no devices.");
        }
        AbstractDevice.Listener counter = new AbstractDevice.Listener() {
            public void onDataLeaving(AbstractDevice device, Block block) {
                Log.deb(device.getClass().getName() + " handed on " + block.getBytes().length + " bytes.");
            }
        };
        AbstractDevice prev = null;
        for (int i = 0; i < refs.length; i++) {
            AbstractDevice device;
            try {
                // Each device class needs a public no-argument constructor and must extend
                // AbstractDevice, else the job fails with ReportException.
                device = (AbstractDevice) Class.forName(refs[i].getReferencedDevice().getClassName()).newInstance();
            } catch (Exception e) {
                throw new ReportException(e);
            }
            // setup must come before setInput, because setInput asks the previous device for its
            // content type, which an Xslt device can only give after setup has loaded its run
            // template.
            device.setup(refs[i], js);
            if (prev != null) {
                device.setInput(prev);
            }
            // One shared listener logs the size of every block each device hands on.
            device.addListener(counter);
            prev = device;
        }
        // Example: references [A, B] give B with A as its input, and reading B pulls blocks
        // through the whole chain.
        return prev;
    }

    /**
     * The bean keeps no fields, so creation, removal, activation and passivation have nothing to
     * do.
     */
    public void ejbCreate() throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }
}
