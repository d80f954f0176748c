/*
 * Runs one report job on its own thread and waits until the job's results have arrived or the job
 * has been cancelled. run subscribes to the report topic for this job's id and calls the Job bean.
 * It then waits until a DATA_READY or CANCELLED notification arrives, tells the client destination
 * the job is finished and publishes CLIENT_FINISHED. The listener runs on the JMS delivery thread
 * and hands results to run through the closed and dataReady fields, guarded by this object's
 * monitor. Progress text reaches the dialog only if getDialog created it.
 */
package com.ixnovia.reports.job;

import com.ixnovia.reports.ReportException;
import com.ixnovia.util.Log;

import java.awt.Frame;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.swing.JDialog;

public class ClientThread extends Thread {

  /**
   * Written by the listener thread and read by run's polling loop, so it is only accessed through
   * the synchronized getter and setter.
   */
  boolean dataReady = false;
  private synchronized void setDataReady(boolean value) {
    dataReady = value;
  }
  private synchronized boolean getDataReady() {
    return dataReady;
  }

  /**
   * Dispatches on the MessageType string property; a message with any other type, or with no such
   * property, is ignored.
   */
  class MsgListener implements MessageListener {
    public void onMessage(Message msg) {
      try {
        if ("Block".equals(msg.getStringProperty("MessageType")))
          onBlockMessage(msg);
        else if ("Notification".equals(msg.getStringProperty("MessageType")))
          onNotificationMessage(msg);
      } catch (JMSException ex) {
        Log.err(ex);
      }
    }

    public void onNotificationMessage(Message msg) {
      try {
        String ntf = msg.getStringProperty("Notification");
        if ("CANCEL".equals(ntf))
          onCancel();
        else if ("INITIALIZING".equals(ntf))
          ;
        else if ("DATA_READY".equals(ntf)) {
          // Setting closed and notifying under the monitor run checks means a notification that
          // arrives before run reaches wait is not lost, because run then sees closed and skips
          // the wait.
          synchronized (ClientThread.this) {
            // check whether the wait is ongoing
            closed = true;
            setDataReady(true);
            ClientThread.this.notify();
          }
        } else if ("CANCELLED".equals(ntf)) {
          // sent by report job to confirm cancel
          synchronized (ClientThread.this) {
            // A cancel confirmation releases run the same way as DATA_READY, so onFinished and
            // CLIENT_FINISHED still follow a cancel.
            closed = true;
            setDataReady(true);
            ClientThread.this.notify();
          }
        } else if ("SERVER_FINISHED".equals(ntf))
          ;

        Log.deb("Client side report job notification received: " + ntf);
      } catch (Exception ex) {
        Log.err(ex);
      }
    }

    public void onBlockMessage(Message msg) {
      try {
        // A message that is not an ObjectMessage or holds no Block throws here, and the exception
        // is logged below.
        Block block = (Block)((ObjectMessage) msg).getObject();
        if (js.getClientDestination() != null)
          js.getClientDestination().onData(block);
          Log.deb("Client side report job data received.");
          // This call runs whether or not a client destination is set; only onData depends on the
          // if.
          setDataReady(true);
      } catch (Exception ex) {
        Log.err(ex);
      }
    }
  }

  class BlockListener implements MessageListener {
    public void onMessage(Message msg) {
      try {
        Block block = (Block)((ObjectMessage) msg).getObject();
        if (js.getClientDestination() != null)
          js.getClientDestination().onData(block);
          Log.deb("Client side report job data received.");
          setDataReady(true);
      } catch (Exception ex) {
        Log.err(ex);
      }
    }
  }

  /**
   * Created in run and later used by sendClientFinished, so publishing needs run's setup to have
   * succeeded.
   */
  protected TopicSession session = null;
  protected TopicPublisher publisher = null;
  /**
   * Set by the listener and read by run, both under this object's monitor.
   */
  protected boolean closed = false;
  protected JobDialog dlg;
  protected JobSpecification js;

  public ClientThread(JobSpecification js) {
    super("JobThread");
    this.js = js;
  }

  /**
   * The dialog is created once per thread; later calls return it and ignore the frame.
   */
  public JDialog getDialog(Frame frame) {
    if (dlg != null) return dlg;
    dlg = new JobDialog(frame, js);
    return dlg;
  }

  public void run() {
    TopicConnection connection = null;
    try {

      // Class loading through this thread's context class loader resolves against the loader that
      // loaded ClientThread.
      Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
      // Get JMS Topic
      Context ctx = new InitialContext();
      TopicConnectionFactory factory = (TopicConnectionFactory) ctx.lookup("java:comp/env/jms/TopicConnectionFactory");
      Topic topic = (Topic) ctx.lookup("java:comp/env/jms/reportTopic");

      connection = factory.createTopicConnection();

      session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
      // The selector limits delivery to this job's id, and noLocal true drops messages published
      // on this connection, so the CLIENT_FINISHED sent later does not come back.
      TopicSubscriber blockSubscriber = session.createSubscriber(topic, BlockMessage.getSelector(js.getJobId()), true); //no local
      MsgListener l = new MsgListener();
      blockSubscriber.setMessageListener(l);
      publisher = session.createPublisher(topic);

      // Delivery begins only here, after the listener is attached.
      connection.start();

      Object result = ctx.lookup("java:comp/env/ejb/Job");
      com.ixnovia.reports.job.JobHome applHome = (com.ixnovia.reports.job.JobHome) PortableRemoteObject.narrow(result, com.ixnovia.reports.job.JobHome.class);

      com.ixnovia.reports.job.Job job = applHome.create();
      //blocking call
      if (js.getClientDestination() != null)
        js.getClientDestination().onInitialize();
      // Notifications may arrive while this call is still running; the listener records them in
      // closed and dataReady, so nothing depends on when the call returns.
      job.start(js, true);

      Log.deb("ReportJob call finished, waiting for the final notification...");
      if (dlg != null)
        dlg.messenger.addMessage("ReportJob call finished, waiting for the final notification...");

      // Blocks once until DATA_READY or CANCELLED arrives, unless one already did.
      synchronized (this) {
        if (!closed)
          wait();
      }
      // wait for data ready
      Log.deb("Client thread waiting for message DATA READY");
      // Polls every 100 ms as a second check that a DATA_READY, CANCELLED or block message has set
      // dataReady.
      while(!getDataReady())
       Thread.sleep(100);

      Log.deb("Client thread received message DATA READY");
      if (js.getClientDestination() != null) {
        // A failure in onFinished is logged and shown, but CLIENT_FINISHED is still published.
        try {
          js.getClientDestination().onFinished();
        } catch (Exception ex) {
          Log.err(ex);
          if (dlg != null)
            dlg.messenger.addMessage(ex.getMessage());
        }
      }
      sendClientFinished();
      Log.deb("job finished");
      if (dlg != null)
        dlg.messenger.addMessage("job finished");

      // The finally block closes the connection on every path, including failures; closing an
      // already closed JMS connection does nothing.
      blockSubscriber.close();
      session.close();
      connection.close();
    } catch (Exception ex) {
      Log.err(ex);
      if (dlg != null)
        dlg.messenger.addMessage(ex.getMessage());
    } finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (JMSException ex) {
          Log.err(ex);
        }
      }
    }
  }

  /**
   * Reached when a CANCEL notification arrives, which JobDialog publishes when its button is
   * pressed.
   */
  protected void onCancel() {
    try {
      if (js.getClientDestination() != null)
        js.getClientDestination().cancel();
      Log.deb("Cancel message received in session " + js.getJobId());
      if (dlg != null)
        dlg.messenger.addMessage("Cancel message received in session " + js.getJobId());
    } catch (ReportException ex) {
      Log.err(ex);
    }
  }

  protected void sendClientFinished() throws JMSException
  {
    // JobDialog's listener turns this notification into FINISHED and hides the dialog.
    publisher.publish(NotifyMessage.prepare(session.createMessage(), js.getJobId(), "CLIENT_FINISHED"));
  }

}
