/*
 * Status-bar panel that shows the latest message beside a zoom button and keeps every message in a
 * history shown by a modal dialog. addMessage appends a MessageRecord to the shared vector and
 * sets the label text through the event queue. It also schedules a timer that clears only the
 * label after the given number of seconds, so the history entry remains. The zoom action refreshes
 * the dialog's list from the vector before showing it. The dialog's clear button empties the
 * vector and the label and disables zoom until the next message.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.Messenger;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MessageRow
    extends JPanel
    implements Messenger {

  private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().
      getClientBundleName(), Environment.get().getLocale());

  private JButton zoomButton;

  private JLabel messageLabel;

  private Action zoomAction;

  /**
   * Holds MessageRecord objects in arrival order. The history dialog's JList reads this same
   * vector.
   */
  private Vector messages;

  private MessageList details;

  /**
   * Measured in seconds; addMessage multiplies it by 1000 for the timer.
   */
  private static final int DEFAULT_DURATION = 10;

  /**
   * At most one pending clear: each addMessage cancels the previous timer, so an older message's
   * delay cannot blank a newer message.
   */
  private Timer timer;

  private class MessageList
      extends JDialog {

    private JList list = new JList();
    private JButton closeButton;
    private JButton clearButton;

    MessageList(Frame owner) throws HeadlessException {
      // The dialog is modal, so showing it blocks input to the owner until it is closed.
      super(owner, true);

      closeButton = new JButton(ResourceBundleHelper.getString(bundle,
          "ButtonClose"));
      clearButton = new JButton(ResourceBundleHelper.getString(bundle,
          "ButtonClear"));
      closeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          details.hide();

        }

      });
      clearButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          messages.clear();
          messageLabel.setText("");
          zoomButton.setEnabled(false);
          // The list is refreshed so an open dialog shows the now empty history.
          details.update();
          MessageRow.this.revalidate();
          repaint();

        }

      });

      setTitle(ResourceBundleHelper.getString(bundle, "MessagesHistoryTitle"));
      setLocationRelativeTo(null);
      setSize(400, 200);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);

      JPanel buttons = new JPanel();
      buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
      buttons.add(Box.createHorizontalGlue());
      buttons.add(clearButton);
      buttons.add(closeButton);
      buttons.add(Box.createHorizontalStrut(20));
      getContentPane().add(buttons, BorderLayout.SOUTH);

    }

    public void update() {
      // Rebinds the list to the messages vector. It is called before each show and after clearing,
      // so the dialog reflects the vector at that moment.
      list.setListData(messages);

    }

  }

  private class ZoomAction
      extends AbstractAction {

    public ZoomAction() {
      putValue("SmallIcon", ImageLoader.get("general/Zoom16.gif"));
      putValue("ShortDescription",
               ResourceBundleHelper.getString(bundle, "ButtonDescZoomMessages"));

    }

    public void actionPerformed(ActionEvent e) {
      details.update();
      details.show();

    }

  }

  public MessageRow(Frame owner) {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBorder(BorderFactory.createEtchedBorder());

    messages = new Vector();
    details = new MessageList(owner);
    zoomAction = new ZoomAction();
    zoomButton = new JButton(zoomAction);
    zoomButton.setMargin(new Insets(0, 0, 0, 0));
    zoomButton.setEnabled(false);
    messageLabel = new JLabel();
    // The message text uses a plain 10-point version of the label's default font.
    messageLabel.setFont(messageLabel.getFont().deriveFont(Font.PLAIN, 10.0F));
    add(zoomButton);
    add(Box.createRigidArea(new Dimension(5, 0)));
    add(messageLabel);

  }

  public void addMessage(String text) {
    addMessage(text, DEFAULT_DURATION);
  }

  /**
   * A negative duration schedules no clear, so the text stays until the next message. The previous
   * timer is still cancelled; for example, "a" with 10 followed by "b" with -1 leaves "b" showing
   * indefinitely.
   */
  public synchronized void addMessage(final String text, int duration) {
    if (timer != null) {
      timer.cancel();
    }

    if (duration > -1) {
      timer = new Timer();
      // Seconds become milliseconds; the default 10 gives a 10000 ms delay.
      timer.schedule(new CleanMessageTimerTask(), duration * 1000);
    }

    messages.add(new MessageRecord(text));
    // addMessage may run on any thread, so the Swing updates are passed to the event thread. The
    // synchronized modifier covers only the timer and vector work.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        messageLabel.setText(text);
        zoomButton.setEnabled(true);

      }

    });

  }

  private class CleanMessageTimerTask
      extends TimerTask {

    @Override
    public void run() {
      // Runs on the timer's thread, so it hands the label change to the event queue. The history
      // and zoom button are left as they are.
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          messageLabel.setText("");
        }

      });
    }

  }

}
