/*
 * Shows a small non-modal dialog with a Stop report button for cancelling a running report job
 * over JMS. Construction subscribes to the report topic for this job's notifications and starts a
 * watch thread. The button publishes CANCEL through a separate publishing session. When CANCELLED
 * or CLIENT_FINISHED arrives, the listener records the outcome in jobEnd and hides the dialog. The
 * watch thread polls jobEnd and then closes the connection.
 */
package com.ixnovia.reports.job;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.Messenger;
import com.ixnovia.util.Log;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class JobDialog extends JDialog {
  /**
   * ClientThread also writes its progress lines through this messenger.
   */
  final Messenger messenger = Environment.get().getMessenger();

  /**
   * The private constructor limits instances to CANCELLED and FINISHED, so comparing by identity
   * is enough.
   */
  public static class Termination {
    private String name;
    private Termination(String name) {
      this.name = name;
    }
    public String toString() {
      return this.name;
    }
    public static final Termination CANCELLED = new Termination("CANCELLED");
    public static final Termination FINISHED = new Termination("FINISHED");
  }

  /**
   * Null while the job runs; written by the listener thread and polled by WatchThread, hence the
   * synchronized accessors.
   */
  private Termination jobEnd = null;

  private synchronized Termination getJobEnd() {
    return jobEnd;
  }
  private synchronized void setJobEnd(Termination te) {
    jobEnd = te;
  }

  JobSpecification js;

  /**
   * An interruption is logged and polling goes on, so the thread ends only once jobEnd is set.
   */
  private class WatchThread extends Thread {
    public WatchThread() {
    }
    public void run() {
      Log.deb("Waiting for message");
      while (getJobEnd() == null) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ex) {
          Log.err(ex);
        }
      }
      Log.deb("Message received");
      onClose(getJobEnd());
      // The connection is closed here rather than in the listener, because closing a JMS
      // connection waits for running listeners to return.
      closeJms();
    }
  }

  class NotificationListener implements MessageListener {
    public void onMessage(Message msg) {
      try {
        String ntf = msg.getStringProperty("Notification");
        // Null when the message carries no Notification property; the checks below then match
        // nothing.
        if(ntf != null)
          messenger.addMessage(ntf + " notification received");

        if("CANCELLED".equals(ntf)) {
          setJobEnd(Termination.CANCELLED);
          onClose(Termination.CANCELLED);
        } else if("CLIENT_FINISHED".equals(ntf)) {
          setJobEnd(Termination.FINISHED);
          onClose(Termination.FINISHED);
        }
      } catch (JMSException ex) {
        Log.err(ex);
      }
    }
  }

  JPanel panel = new JPanel();
  JButton btnCancel;

  TopicConnection connection;
  TopicSession session;
  TopicSession pubSession;
  TopicPublisher publisher;
  TopicSubscriber notifySubscriber;
  Topic topic;

  public JobDialog(Frame frame, JobSpecification js) {
    // Non-modal, so the caller keeps running while the dialog is shown.
    super(frame, "Cancel Dialog", false);

    this.js = js;

    // The button is built and packed before JMS setup; if any step fails, the error is logged and
    // any connection already opened is closed.
    try {
      initCancelButton();
      pack();
      setLocation(1,1);
      jmsInit();
    } catch(Exception ex) {
      Log.err(ex);
      closeJms();
    }
  }

  private void closeJms() {
    if (connection == null) return;
    try {
      connection.close();
    } catch (JMSException ex) {
      Log.err(ex);
    }
  }

  private void initMenu() {
    JMenuBar menubar = new JMenuBar();
    menubar.add(new JMenuItem(new AbstractAction("Stop report") {
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    }));
    setJMenuBar(menubar);
  }

  void jmsInit() throws Exception {
    Context ctx = new InitialContext();
    TopicConnectionFactory factory = (TopicConnectionFactory)ctx.lookup("java:comp/env/jms/TopicConnectionFactory");

    topic = (Topic)ctx.lookup("java:comp/env/jms/reportTopic");

    connection = factory.createTopicConnection();

    session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
    // Cleared before the subscriber and watch thread start, so an earlier outcome cannot end the
    // new watch.
    setJobEnd(null);
    // Only this job's notifications are delivered, and noLocal keeps the CANCEL this dialog
    // publishes on its own connection from reaching this listener.
    notifySubscriber = session.createSubscriber(topic, NotifyMessage.getSelector(js.getJobId()), true); //no local
    NotificationListener l = new NotificationListener();
    notifySubscriber.setMessageListener(l);

    connection.start();

    // A JMS session is single-threaded and session serves the listener, so the button publishes
    // through its own session.
    pubSession = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
    publisher = pubSession.createPublisher(topic);
    WatchThread wt = new WatchThread();
    wt.start();
  }

  private void initCancelButton() {
    btnCancel = new JButton(new AbstractAction(" Stop report ") {
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });

    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
    getContentPane().add(Box.createHorizontalStrut(20));
    getContentPane().add(btnCancel);
    getContentPane().add(Box.createHorizontalStrut(20));
  }

  /**
   * An exception while publishing, including when jmsInit did not finish, is caught and logged.
   */
  private void btnCancel_actionPerformed(ActionEvent e) {
    try
    {
      publisher.publish(NotifyMessage.prepare(pubSession.createMessage(), js.getJobId(), "CANCEL"));
    } catch(Exception ex) {
      Log.err(ex);
    }
  }

  /**
   * Called both from the listener and from the watch thread; hiding an already hidden dialog has
   * no further effect.
   */
  public void onClose(Termination term) {
    setVisible(false);
  }


}
