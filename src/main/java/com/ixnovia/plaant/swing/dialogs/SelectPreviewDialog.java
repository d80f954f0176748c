/*
 * Shows a modal dialog with two side-by-side lists of preview names for one desk, personal ones on
 * the left and public ones on the right, both fetched from the browser while the dialog is built.
 * A single selection listener keeps at most one list selected and records which one in
 * publicListSelected. It enables Show for either list but Edit and Delete only for personal
 * entries. Show renders the chosen or default preview for the stored record key in a separate
 * quick-view dialog, while New, Edit and Delete write preview data through the browser and then
 * adjust the personal list. Once the dialog is hidden, getViewIndex and getPublicViewSelected
 * expose the final selection.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectPreviewDialog extends JDialog {

    private JList list;
    private JList publicList;
    private JButton buttonCancel;
    private JButton buttonShow;
    private JButton buttonShowDefault;
    private JButton buttonNew;
    private JButton buttonEdit;
    private JButton buttonDelete;
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
    /**
     * Result flag returned by isOK; both close paths in this class, doClose and doCloseWindow,
     * store false here.
     */
    private boolean ok = false;
    /**
     * True when the latest non-empty selection was made in the public list; it decides which list
     * getViewIndex and loadMetadata read from.
     */
    private boolean publicListSelected = false;
    /**
     * Names fetched in the constructor; items feeds the personal list's model and publicItems the
     * public list.
     */
    private Object[] items;
    private Object[] publicItems;
    private String deskName;
    private DbBrowser browser;
    private Desk desk;
    /**
     * Record key handed to desk.getPreview when a preview is shown.
     */
    private PlaantUniqueKey primaryKey;

    public SelectPreviewDialog(Frame parent, DbBrowser browser,
                               String deskName, Desk desk, PlaantUniqueKey primaryKey) {
        // Modal, so showing the dialog blocks the caller until one of the close paths hides it.
        super(parent, true);
        setTitle(ResourceBundleHelper.getString(bundle, "SelectPreviewStructure"));
        setResizable(true);
        this.deskName = deskName;
        this.browser = browser;
        this.desk = desk;
        this.primaryKey = primaryKey;
        // A remote failure here is only logged; the dialog is still built with whatever names were
        // fetched, and an empty list for those that were not.
        try {
            items = browser.getPreviewNames(deskName);
            publicItems = browser.getPublicPreviewNames(deskName);
        } catch (RemoteException e1) {
            Log.err(e1);
            if (items == null) {
                items = new Object[0];
            }
            if (publicItems == null) {
                publicItems = new Object[0];
            }
        }
        getContentPane().setLayout(new BorderLayout(0, 0));

        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.setLayout(new BorderLayout(10, 10));

        JPanel listsPanel = new JPanel();
        listsPanel.setLayout(new GridLayout(1, 2, 10, 1));
        // Only the personal list gets a PreviewListModel, because doNew and doDelete cast its
        // model to that type to add and remove names; the public list is built straight from the
        // array and never changed here.
        list = new JList(new PreviewListModel(items));
        list.setMinimumSize(new Dimension(500, 200));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(list);
        listsPanel.add(scrollPane);

        publicList = new JList(publicItems);
        publicList.setMinimumSize(new Dimension(500, 200));
        publicList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane publicScrollPane = new JScrollPane(publicList);
        listsPanel.add(publicScrollPane);

        contentPanel.add(listsPanel, BorderLayout.CENTER);

        JPanel labels = new JPanel();
        labels.setLayout(new GridLayout(1, 2, 10, 1));
        labels.add(new JLabel(ResourceBundleHelper.getString(bundle, "PersonalPreviews")));
        labels.add(new JLabel(ResourceBundleHelper.getString(bundle, "PublicPreviews")));
        contentPanel.add(labels, BorderLayout.NORTH);

        buttonCancel = new JButton();
        buttonCancel.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonClose")));
        buttonCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonClose")));
        
        buttonShow = new JButton();
        buttonShow.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonShow")));
        buttonShow.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonShow")));
        
        buttonShowDefault = new JButton();
        buttonShowDefault.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonShowDefault")));
        buttonShowDefault.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonShowDefault")));
        
        buttonNew = new JButton();
        buttonNew.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonNew")));
        buttonNew.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonNew")));
        
        buttonDelete = new JButton();
        buttonDelete.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonDelete")));
        buttonDelete.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonDelete")));
        
        buttonEdit = new JButton();
        buttonEdit.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonEdit")));
        buttonEdit.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonEdit")));
        

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(00, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(buttonNew);
        buttonPane.add(buttonDelete);
        buttonPane.add(buttonEdit);
        buttonPane.add(Box.createHorizontalStrut(10));
        buttonPane.add(buttonShow);
        buttonPane.add(buttonShowDefault);
        buttonPane.add(Box.createHorizontalStrut(10));
        buttonPane.add(buttonCancel);

        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);

        SymAction aActions = new SymAction();
        buttonCancel.addActionListener(aActions);
        buttonShow.addActionListener(aActions);
        buttonShowDefault.addActionListener(aActions);
        buttonNew.addActionListener(aActions);
        buttonDelete.addActionListener(aActions);
        buttonEdit.addActionListener(aActions);

        // Show, Edit and Delete need a selection and start disabled; Show Default and New stay
        // enabled because they work without one.
        buttonDelete.setEnabled(false);
        buttonEdit.setEnabled(false);
        buttonShow.setEnabled(false);


        // Bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape closes the dialog
        // whichever child has focus, going through the same doClose as the Close button.
        KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action a = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                try {
                    doClose(e);
                } catch (RuntimeException runtimeException) {
                    Environment.get().getCriticalExceptionHandler().handleException(runtimeException);
                }
            }

        };
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(k, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", a);

        // One listener serves both lists. Clearing the other list's selection fires this listener
        // again for that list with index -1, which disables buttons, so the enabling that follows
        // must come after the clear. Example: picking a public entry while a personal one is
        // selected first disables Show, Edit and Delete through the nested event, then re-enables
        // only Show.
        ListSelectionListener lsl = new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (e.getSource() == list) {
                    if (list.getSelectedIndex() >= 0) {
                        publicList.clearSelection();
                        publicListSelected = false;
                        buttonDelete.setEnabled(true);
                        buttonEdit.setEnabled(true);
                        buttonShow.setEnabled(true);
                    } else {
                        buttonDelete.setEnabled(false);
                        buttonEdit.setEnabled(false);
                        buttonShow.setEnabled(false);
                    }
                }

                if (e.getSource() == publicList) {
                    if (publicList.getSelectedIndex() >= 0) {
                        list.clearSelection();
                        publicListSelected = true;
                        buttonShow.setEnabled(true);
                    } else {
                        buttonShow.setEnabled(false);
                    }
                    // Edit and Delete act only on personal previews, so every public-list event
                    // leaves them disabled.
                    buttonDelete.setEnabled(false);
                    buttonEdit.setEnabled(false);
                }
            }
        };

        list.addListSelectionListener(lsl);
        publicList.addListSelectionListener(lsl);

        // pack sizes the window to its contents before it is centred over the parent.
        pack();

        setLocationRelativeTo(parent);
    }

    public boolean isOK() {
        return ok;
    }

    /**
     * Returns -1 when nothing is selected in the list that publicListSelected points to.
     */
    public int getViewIndex() {
        if (publicListSelected) {
            return publicList.getSelectedIndex();
        } else {
            return list.getSelectedIndex();
        }
    }

    public boolean getPublicViewSelected() {
        return publicListSelected;
    }

    private void enableButtons() {
    }

    /**
     * Sends the title-bar close to doCloseWindow and routes runtime failures to the critical
     * exception handler instead of letting them reach the event thread.
     */
    class SymWindow extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent event) {
            try {
                Object object = event.getSource();
                if (object == SelectPreviewDialog.this) {
                    doCloseWindow(event);
                }
            } catch (RuntimeException runtimeException) {
                Environment.get().getCriticalExceptionHandler().handleException(runtimeException);
            }
        }
    }

    /**
     * Hides the dialog in the same way as doClose, which ends the modal wait for the caller.
     */
    void doCloseWindow(WindowEvent event) {
        setVisible(false);
        ok = false;
    }

    /**
     * One listener for all six buttons, dispatching on the event source; Show and Show Default
     * differ only in the flag passed to doShow.
     */
    class SymAction implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            try {
                Object object = event.getSource();
                if (object == buttonCancel) {
                    doClose(event);
                } else if (object == buttonShow) {
                    doShow(event, false);
                } else if (object == buttonShowDefault) {
                    doShow(event, true);
                } else if (object == buttonNew) {
                    doNew(event);
                } else if (object == buttonDelete) {
                    doDelete(event);
                } else if (object == buttonEdit) {
                    doEdit(event);
                }
            } catch (RuntimeException runtimeException) {
                Environment.get().getCriticalExceptionHandler().handleException(runtimeException);
            }
        }
    }

    /**
     * Shared by the Close button and the Escape binding.
     */
    private void doClose(ActionEvent event) {
        setVisible(false);
        ok = false;
    }

    private void doShow(ActionEvent event, boolean showDefault) {
        // The wait indicator is hidden on the failure path as well as before the quick view opens,
        // so an exception does not leave it showing.
        Dialogs.showWaitPlease(getRootPane());
        String previewText;
        Metadata mtd = null;
        // For the default view no metadata is loaded and null is passed; a failed or empty load in
        // loadMetadata also yields null, which reaches getPreview the same way.
        if (!showDefault) {
            mtd = loadMetadata();
        }
        try {
            previewText = desk.getPreview(null, primaryKey, mtd, "");
        } catch (Exception ex) {
            Dialogs.hideWaitPlease(getRootPane());
            // Wrapping the failure as a RuntimeException lets it reach SymAction, which hands it
            // to the critical exception handler.
            throw new RuntimeException(ex);
        }
        // The preview text is prefixed with an HTML font tag so it renders in a smaller sans-serif
        // face.
        QuickViewDialog dlog = new QuickViewDialog((Frame) SwingUtilities.windowForComponent(this), "<font size=\"-1\" face=\"ARIAL,HELVETICA\">" + previewText);
        Dialogs.hideWaitPlease(getRootPane());
        dlog.show();
    }

    private void doNew(ActionEvent event) {
        // A fresh metadata object for this desk becomes the saved content of the new preview.
        MetadataImpl mtd = new MetadataImpl(deskName, browser);
        String name = JOptionPane.showInputDialog(this, ResourceBundleHelper.getString(bundle, "EnterPreviewName"));
        // Cancelling the prompt returns null, and an empty name is rejected too; in both cases
        // nothing is saved.
        if (name == null || "".equals(name)) {
            return;
        }
        try {
            // The name is appended to the personal list only after the remote save returns; on a
            // RemoteException the failure is logged and the list is left unchanged.
            browser.savePreview(name, mtd, deskName);
            ((PreviewListModel) list.getModel()).appendItem(name);
        } catch (RemoteException e) {
            Log.err(e);
        }
    }

    private void doEdit(ActionEvent event) {
        String deskOrigName = PlaantUtilities.getDeskOriginalName(deskName);
        // Edit is enabled only while a personal entry is selected, so loadMetadata reads the
        // personal list here; a null result, with any failure already logged, ends the edit before
        // the column dialog opens.
        Metadata mtd = loadMetadata();
        if (mtd == null) {
            return;
        }
        ColumnSelectDialog dlog = new ColumnSelectDialog((Frame) SwingUtilities.windowForComponent(this),
                mtd, deskOrigName);
        dlog.show();
        // Columns are replaced only when the column dialog reports OK.
        if (dlog.isOK) {
            mtd.setColumns(dlog.getColumns());
        }
        try {
            // Saves the metadata under the name currently selected in the personal list.
            browser.savePreview((String) list.getSelectedValue(), mtd, deskName);
        } catch (RemoteException e) {
            Log.err(e);
        }
    }

    private void doDelete(ActionEvent event) {
        try {
            // The list entry is removed only after the remote delete succeeds, so a
            // RemoteException leaves the name in place and is just logged.
            browser.deletePreview((String) list.getSelectedValue(), deskName);
            ((PreviewListModel) list.getModel()).removeItemAt(list.getSelectedIndex());
        } catch (RemoteException e) {
            Log.err(e);
        }
    }

    /**
     * Returns null when the list that publicListSelected points to has no selection or the remote
     * load fails; the failure is logged rather than thrown.
     */
    private Metadata loadMetadata() {
        Metadata mtd = null;
        try {
            if (publicListSelected) {
                if (publicList.getSelectedIndex() >= 0) {
                    mtd = browser.loadPublicPreview((String) publicList.getSelectedValue(), deskName);
                }
            } else {
                if (list.getSelectedIndex() >= 0) {
                    mtd = browser.loadPreview((String) list.getSelectedValue(), deskName);
                }
            }
        } catch (RemoteException e) {
            Log.err(e);
        }
        return mtd;
    }
}
