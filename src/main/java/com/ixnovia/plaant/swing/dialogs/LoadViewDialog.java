/*
 * Shows a modal dialog where the user picks one view from a personal list or a public list, then
 * reports whether Load was pressed and which index in which list was chosen. A single selection
 * listener, shared by both lists, keeps at most one of the two lists selected. It records in
 * publicListSelected which list holds the choice, and enables Load only while the list that fired
 * has a selection. Load, Cancel and the window's close box all just hide the dialog, and only Load
 * sets ok to true. The caller reads isOK, getPublicViewSelected and getViewIndex once the modal
 * dialog has been hidden.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LoadViewDialog extends JDialog
{
  /**
   * Personal views; the paired publicList below holds public views, and the two are never selected
   * together.
   */
  private JList list;
  private JList publicList;

  /**
   * Controls
   */
  private JButton buttonCancel;

  private JButton buttonLoad;

  /**
   * Acess to the properties
   */
  private ResourceBundle bundle =
    ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

  /**
   * To verify if the case was do or cancel
   */
  private boolean ok = false;
  /**
   * Tells getViewIndex which list to read. It is set to true only when the public list gains a
   * selection and to false when the personal list does.
   */
  private boolean publicListSelected = false;
  
  /**
   * Creates the dialog with the personal and public views to choose from
   */
  public LoadViewDialog(Frame parent, Object[] items, Object[] publicItems)
  {
    // Modal, so showing the dialog blocks the caller until Load, Cancel or the close box hides it.
    super(parent, true/* <- for modality */);

    setTitle(ResourceBundleHelper.getString(bundle, "LoadViews"));
    setResizable(true);
    getContentPane().setLayout(new BorderLayout(0, 0));

    JPanel contentPanel = new JPanel();
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    contentPanel.setLayout(new BorderLayout(10, 10));

    // First create a scrolling list of selectable personal views
    JPanel listsPanel = new JPanel();
    // One row with two columns gives the lists equal width side by side. The label panel below
    // uses the same grid, so each label sits above its own list.
    listsPanel.setLayout(new GridLayout(1, 2, 10, 1));

    list = new JList(items);
    list.setMinimumSize(new Dimension(500, 200));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane scrollPane = new JScrollPane(list);
    listsPanel.add(scrollPane);

    // Then create a scrolling list of selectable public views
    publicList = new JList(publicItems);
    publicList.setMinimumSize(new Dimension(500, 200));
    publicList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane publicScrollPane = new JScrollPane(publicList); 
    listsPanel.add(publicScrollPane);

    contentPanel.add(listsPanel, BorderLayout.CENTER);
    JPanel labels = new JPanel();
    labels.setLayout(new GridLayout(1, 2, 10, 1));
    labels.add(new JLabel(ResourceBundleHelper.getString(bundle, "PersonalViews")));
    labels.add(new JLabel(ResourceBundleHelper.getString(bundle, "PublicViews")));
    contentPanel.add(labels, BorderLayout.NORTH);


    buttonCancel = new JButton();
    buttonCancel.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
    buttonCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel")));

    buttonLoad = new JButton();
    buttonLoad.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonLoad")));
    buttonLoad.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonLoad")));

    JPanel buttonPane = new JPanel();
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
    buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

    buttonPane.add(Box.createHorizontalGlue());
    buttonPane.add(buttonCancel);
    buttonPane.add(buttonLoad);

    getContentPane().add(contentPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPane, BorderLayout.SOUTH);

    // pack runs first so the dialog has its final size when setLocationRelativeTo centres it over
    // the parent.
    this.pack();
    this.setLocationRelativeTo(parent);

    SymWindow symWindow = new SymWindow();
    this.addWindowListener(symWindow);

    SymAction actions = new SymAction();
    buttonCancel.addActionListener(actions);
    buttonLoad.addActionListener(actions);

    // Neither list starts with a selection, so Load stays off until the listener sees one.
    buttonLoad.setEnabled(false);

    ListSelectionListener lsl = new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
       // The same listener serves both lists, so the event source decides which branch runs.
       if (e.getSource() == list) {
         if (list.getSelectedIndex() >= 0) {
           // Clearing the other list fires this listener again for that list with index -1, which
           // disables Load. That is why Load is re-enabled after the clear and not before it.
           publicList.clearSelection();
           publicListSelected = false;
           buttonLoad.setEnabled(true);
          } else {
           buttonLoad.setEnabled(false);
          }
        }
        if (e.getSource() == publicList) {
          if (publicList.getSelectedIndex() >= 0) {
            list.clearSelection();
            publicListSelected = true;
            buttonLoad.setEnabled(true);
          } else {
           buttonLoad.setEnabled(false);
          }
        }
      }
    };
    list.addListSelectionListener(lsl);
    publicList.addListSelectionListener(lsl);
  }
  
  /**
   * Applies the same rule as the anonymous listener built in the constructor.
   */
  class ListSelListener implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent e)
    {
      if (e.getSource() == list) {
        if (list.getSelectedIndex() >= 0) {
          publicList.clearSelection();
          publicListSelected = false;
          buttonLoad.setEnabled(true);
        } else {
           buttonLoad.setEnabled(false);
        }
      }
      if (e.getSource() == publicList) {
        if (publicList.getSelectedIndex() >= 0) {
          list.clearSelection();
          publicListSelected = true;
          buttonLoad.setEnabled(true);
        } else {
           buttonLoad.setEnabled(false);
        }
      }
    }
  }

  /**
   * Returns if the User clicked on Load or cancel button.
   */
  public boolean isOK()
  {
    return ok;
  }

  /**
   * Returns the index of the selected view within its list (personal or public).
   * If a view wasn't selected, then -1 is returned.
   */
  public int getViewIndex()
  {
    // Reads the index from whichever list last gained a selection. If nothing was chosen,
    // publicListSelected is false and the personal list returns -1.
    if (publicListSelected) {
      return publicList.getSelectedIndex();
    } else {
      return list.getSelectedIndex();
    }
  }

  public boolean getPublicViewSelected()
  {
    return publicListSelected;
  }

  private void enableButtons()
  {
  }

  /*
   * This inner class handles the closing of the dialog window.
   */
  class SymWindow extends WindowAdapter
  {
    @Override
    public void windowClosing(WindowEvent event)
    {
      Object object = event.getSource();
      // Handles only closing events raised by this dialog itself.
      if (object == LoadViewDialog.this) {
        doCloseWindow(event);
      }
    }
  }

  /**
   * Used when the user closes the dialog window
   */
  void doCloseWindow(WindowEvent event)
  {
    // Closing the window counts as a cancel, so isOK reports false.
    this.setVisible(false);
    ok = false;
  }

  class SymAction implements java.awt.event.ActionListener
  {
    public void actionPerformed(java.awt.event.ActionEvent event)
    {
      Object object = event.getSource();
      if (object == buttonCancel) {
        doClose(event);
      } else if (object == buttonLoad) {
        doLoad(event);
      }
    }
  }
  
  /**
   * Called when the user clicks the Cancel button.
   */
  private void doClose(java.awt.event.ActionEvent event)
  {
    this.setVisible(false);
    ok = false;
  }

  /**
   * Called when the user clicks the Load button.
   */
  private void doLoad(java.awt.event.ActionEvent event)
  {
    // This is the only path that sets ok to true. Load can be clicked only while one list has a
    // selection, so getViewIndex then returns a valid index.
    this.setVisible(false);
    ok = true;
  }

}
