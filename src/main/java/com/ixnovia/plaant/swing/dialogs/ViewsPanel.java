/*
 * Lets the user browse, load, edit, save, create folders for and delete saved view definitions of
 * one desk, shown as a tree fetched from the environment's browser service. Tree selection and
 * typing in the name field both run enableButtons, which decides which buttons are live from the
 * selected node's kind and path; SymAction routes each button click to its do-method. Loading and
 * editing replace the panel's metadata and notify the owning ViewsDialog, while save, folder
 * creation and delete write through the browser and then rebuild the tree with updateList. The
 * dialog reads the result back through getMetadata.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.actions.DoClickAction;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.repository.RepositoryDocumentTreeNode;
import com.ixnovia.util.Log;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;
import com.ixnovia.util.ui.tree.SerializableMutableTreeNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Holds the Metadata being worked on and the tree root for deskName; every repository action
 * builds its target path from the selected node.
 */
public class ViewsPanel extends JPanel {

    /**
     * The current view definition: reassigned by doLoad and doEdit, set to a clone by setMetadata,
     * and written out by doSave.
     */
    private Metadata metadata;

    /**
     * Desk whose views tree is fetched; also passed, mapped through PlaantUtilities, to the
     * metadata editor.
     */
    private final String deskName;

    private JTree tree;

    private JButton buttonEdit;
    private JButton buttonOK;
    private JButton buttonCancel;

    private JTextField saveFileName;
    /**
     * Document behind saveFileName, kept so the listener and enableButtons can read the typed text
     * directly.
     */
    private Document saveFileNameDocument;

    private JButton buttonSave;
    private JButton buttonCreateFolder;
    private JButton buttonDelete;

    private ResourceBundle bundle = ResourceBundle.getBundle(
            Environment.get().getClientBundleName(),
            Environment.get().getLocale());

    /**
     * Owning dialog, told about loads (title, forms and functions changed) and closed through ok()
     * or cancel().
     */
    final ViewsDialog viewsDialog;
    /**
     * Root of the views tree as last fetched; keeps its previous value, or null at construction,
     * when the remote fetch fails.
     */
    private MutableTreeNode items;

    public ViewsPanel(ViewsDialog vDialog, Metadata mtd, String deskName) {
        super();

        viewsDialog = vDialog;
        metadata = mtd;
        this.deskName = deskName;

        // A failed remote fetch is only logged, leaving items null and the tree empty.
        try {
            items = Environment.get().getBrowser().getViewNamesTree(deskName);
        }
        catch (RemoteException e) {
            Log.err(e);
        }

        setLayout(new BorderLayout(0, 0));

        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        contentPanel.setLayout(new BorderLayout(10, 10));

        JPanel listsPanel = new JPanel();
        listsPanel.setLayout(new GridLayout(1, 2, 4, 1));

        // asksAllowsChildren=true draws a node as a folder when it allows children, so an empty
        // folder still shows as a folder rather than as a leaf.
        tree = new JTree(new DefaultTreeModel(items, true));
        tree.setMinimumSize(new Dimension(500, 200));
        // The root itself is hidden; its children appear as top-level entries with expand handles.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        // Must run after the tree exists; opens the first two top-level branches.
        expandTree();

        // Single selection keeps getSelectedNode unambiguous: each action works on the one last
        // selected node.
        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);

        JScrollPane scrollPane = new JScrollPane(tree);
        listsPanel.add(scrollPane);

        contentPanel.add(listsPanel, BorderLayout.CENTER);

        saveFileName = new JTextField();
        saveFileName.setMinimumSize(new Dimension(200, 20));
        saveFileName.setMaximumSize(new Dimension(200, 20));
        saveFileName.setPreferredSize(new Dimension(200, 20));

        saveFileNameDocument = saveFileName.getDocument();
        // Each insert or removal re-runs enableButtons, so Save and Create Folder follow whether
        // the typed name is blank; attribute-only changes are ignored.
        saveFileNameDocument.addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
            }

            public void insertUpdate(DocumentEvent e) {
                enableButtons();
            }

            public void removeUpdate(DocumentEvent e) {
                enableButtons();
            }
        });

        buttonSave = new JButton(ImageLoader.get("general/Save16.gif"));
        buttonSave.setToolTipText(Mnemonic
                .stripMnemonicMark(ResourceBundleHelper.getString(bundle,
                        "ButtonSave")));
        buttonSave.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper
                .getString(bundle, "ButtonSave")));
        // Save and Create Folder start disabled; enableButtons turns them on only for a non-public
        // folder with a non-blank name.
        buttonSave.setEnabled(false);
        buttonSave.setMargin(new Insets(0, 0, 0, 0));

        buttonCreateFolder = new JButton(ImageLoader.get("general/Open16.gif"));
        buttonCreateFolder.setToolTipText(Mnemonic
                .stripMnemonicMark(ResourceBundleHelper.getString(bundle,
                        "ButtonCreateFolder")));
        buttonCreateFolder.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper
                .getString(bundle, "ButtonCreateFolder")));
        buttonCreateFolder.setEnabled(false);
        buttonCreateFolder.setMargin(new Insets(0, 0, 0, 0));

        buttonDelete = new JButton(ImageLoader.get("general/Delete16.gif"));
        buttonDelete.setToolTipText(Mnemonic
                .stripMnemonicMark(ResourceBundleHelper.getString(bundle,
                        "ButtonDelete")));
        buttonDelete.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper
                .getString(bundle, "ButtonDelete")));
        buttonDelete.setMargin(new Insets(0, 0, 0, 0));
        // Delete and Backspace key strokes click this button through DoClickAction.
        DoClickAction.registerDeleteAndBackspaceKeyStrokes(buttonDelete);

        buttonEdit = new JButton(ImageLoader.get("general/Edit16.gif"));
        buttonEdit.setToolTipText(Mnemonic
                .stripMnemonicMark(ResourceBundleHelper.getString(bundle,
                        "ButtonEdit")));
        buttonEdit.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper
                .getString(bundle, "ButtonEdit")));
        buttonEdit.setMargin(new Insets(0, 0, 0, 0));

        // This button is labelled Load: it loads the selected view and then closes the dialog.
        buttonOK = new JButton(ImageLoader.get("view_apply16.gif"));
        buttonOK.setToolTipText(Mnemonic
                .stripMnemonicMark(ResourceBundleHelper.getString(bundle,
                        "ButtonLoad")));
        buttonOK.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper
                .getString(bundle, "ButtonLoad")));
        buttonOK.setMargin(new Insets(0, 0, 0, 0));

        buttonCancel = new JButton(ImageLoader.get("view_cancel16.gif"));
        buttonCancel.setToolTipText(Mnemonic
                .stripMnemonicMark(ResourceBundleHelper.getString(bundle,
                        "ButtonCancel")));
        buttonCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper
                .getString(bundle, "ButtonCancel")));
        buttonCancel.setMargin(new Insets(0, 0, 0, 0));
        // Escape clicks Cancel.
        DoClickAction.registerEscapeKeyStroke(buttonCancel);

        JPanel buttonPane = new JPanel();
        // Axis 0 is BoxLayout.X_AXIS, laying the controls out in one row.
        buttonPane.setLayout(new BoxLayout(buttonPane, 0));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));

        buttonPane.add(new JLabel(ResourceBundleHelper.getString(bundle,
                "ViewName")));
        buttonPane.add(Box.createRigidArea(new Dimension(2, 0)));

        buttonPane.add(saveFileName);
        buttonPane.add(Box.createRigidArea(new Dimension(2, 0)));
        buttonPane.add(buttonSave);
        buttonPane.add(Box.createRigidArea(new Dimension(2, 0)));
        buttonPane.add(buttonCreateFolder);

        // Glue takes the spare width, pushing Delete, Edit, OK and Cancel to the right edge.
        buttonPane.add(Box.createHorizontalGlue());

        buttonPane.add(buttonDelete);
        buttonPane.add(Box.createRigidArea(new Dimension(8, 0)));
        buttonPane.add(buttonEdit);
        buttonPane.add(Box.createRigidArea(new Dimension(8, 0)));
        buttonPane.add(buttonOK);
        buttonPane.add(Box.createRigidArea(new Dimension(8, 0)));
        buttonPane.add(buttonCancel);

        add(contentPanel, BorderLayout.CENTER);
        add(buttonPane, BorderLayout.SOUTH);

        // One listener serves every button and dispatches on the event source.
        SymAction lSymAction = new SymAction();
        buttonSave.addActionListener(lSymAction);
        buttonCreateFolder.addActionListener(lSymAction);
        buttonDelete.addActionListener(lSymAction);
        // Delete, Edit and OK stay disabled until a selection makes enableButtons turn them on.
        buttonDelete.setEnabled(false);
        buttonEdit.addActionListener(lSymAction);
        buttonEdit.setEnabled(false);
        buttonOK.addActionListener(lSymAction);
        buttonOK.setEnabled(false);
        buttonCancel.addActionListener(lSymAction);

        // A new selection re-evaluates the buttons and, for a view, copies its name into the name
        // field.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                enableButtons();
                adjustSaveFileName();
            }
        });

    }

    /**
     * Returns the current instance itself; a later doLoad assigns a different instance to the
     * field rather than changing this one.
     */
    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Stores the result of mtd.clone() rather than mtd itself; a CloneNotSupportedException is
     * logged and rethrown wrapped in a RuntimeException.
     */
    public void setMetadata(Metadata mtd) {
        try {
            this.metadata = (Metadata) mtd.clone();
        }
        catch (CloneNotSupportedException e) {
            Log.err(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the repository node behind the selection, or null when nothing is selected or the
     * tree node carries no RepositoryDocumentTreeNode; the cast expects every tree node to be a
     * SerializableMutableTreeNode.
     */
    private RepositoryDocumentTreeNode getSelectedNode() {

        SerializableMutableTreeNode node =
            (SerializableMutableTreeNode) tree.getLastSelectedPathComponent();

        if (node==null)
            return null;

        if (node.getUserObject()==null ||
            !(node.getUserObject() instanceof RepositoryDocumentTreeNode))
            return null;

        else
            return (RepositoryDocumentTreeNode) node.getUserObject();
    }

    /**
     * Re-fetches the tree root for deskName; on a RemoteException the old root is kept and the
     * error is only logged.
     */
    private void refreshItems() {
        try {
            this.items = Environment.get().getBrowser().getViewNamesTree(deskName);
        }
        catch (RemoteException e) {
            Log.err(e);
        }
    }

    /**
     * Starts with all five buttons disabled and re-enables only what the selection allows, so no
     * earlier state carries over. Under publicViews only a view can be loaded or edited. Elsewhere
     * a view can be loaded or edited, a folder accepts Save and Create Folder once the name is
     * non-blank, and either can be deleted unless it is the first visible row.
     */
    private void enableButtons() {
        buttonEdit.setEnabled(false);
        buttonOK.setEnabled(false);
        buttonDelete.setEnabled(false);
        buttonSave.setEnabled(false);
        buttonCreateFolder.setEnabled(false);

        RepositoryDocumentTreeNode node = getSelectedNode();

        if (node==null) {
            return;
        }

        // A node counts as public when the text publicViews appears anywhere in its path, e.g. a
        // path like .../publicViews/sales/q1 matches.
        boolean publicListSelected = (node.getPath().indexOf("publicViews")>-1);

        if (publicListSelected) {
            if (!node.isFolder()) {
                buttonEdit.setEnabled(true);
                buttonOK.setEnabled(true);
            }
        }
    	else {
            if (!node.isFolder()) {
                 buttonEdit.setEnabled(true);
                 buttonOK.setEnabled(true);
             }
            else {
                 try {
                     // Blankness is judged after trim, so a name of only spaces leaves both
                     // buttons off.
                     buttonSave.setEnabled(saveFileNameDocument.getText(0, saveFileNameDocument.getLength()).trim().length() != 0);
                     buttonCreateFolder.setEnabled(saveFileNameDocument.getText(0, saveFileNameDocument.getLength()).trim().length() != 0);
                 }
                 catch (BadLocationException e) {
                     Log.err(e);
                 }
             }

             // Row 0 is the first visible row because the root is hidden; selection rows [0] leave
             // Delete off, while [3] turns it on.
             if (tree.getSelectionRows().length>0 &&
                 tree.getSelectionRows()[0] > 0) {
    		 buttonDelete.setEnabled(true);
    	     }
         }
    }

    /**
     * Loads the selected view through the browser and, on success, makes it the current metadata,
     * retitles the dialog and marks forms and functions as changed on it. Returns false, leaving
     * metadata untouched, when nothing or a folder is selected, or the remote load fails or
     * returns null.
     */
    private boolean doLoad() {
        RepositoryDocumentTreeNode node = getSelectedNode();

        if (node != null && !node.isFolder()) {
            Metadata mtd = null;

            try {
                mtd =  Environment.get().getBrowser().loadMetadata(node.getPath());
            }
            catch (RemoteException e) {
                Log.err(e);
            }

            if (mtd != null) {
                metadata = mtd;

                viewsDialog.resetTitle();

                viewsDialog.setFormsChanged(true);
                viewsDialog.setFunctionsChanged(true);

                repaint();

                return true;
            }
        }
        else
            Log.deb("No item selected.");

        return false;
    }

    /**
     * Closes the dialog through ok() only if the load succeeded.
     */
    private void doLoadAndOK() {
        if (doLoad()) {
            viewsDialog.ok();
        }
    }

    /**
     * Opens the metadata editor on the freshly loaded view; on OK it adopts the edited metadata
     * and refreshes the layer manager's forms and functions only where the editor reports changes,
     * with the wait indicator shown meanwhile.
     */
    private void doEdit() {
        if (doLoad()) {

            // The editor is given the desk's original name as mapped by PlaantUtilities, not
            // deskName itself.
            String deskOrigName = PlaantUtilities.getDeskOriginalName(deskName);

            MetadataDialog dlog = new MetadataDialog(
                    viewsDialog, metadata, deskOrigName);

            dlog.show();

            if (dlog.isOK()) {
                Dialogs.showWaitPlease(getRootPane());
                metadata = dlog.getMetadata();

                if (dlog.isFormsChanged()) {
                    // Forms are refreshed by removing all of them and adding all again.
                    LayerManagerController.getLayerManagerController(null).removeAllForms();
                    LayerManagerController.getLayerManagerController(null).addAllForms();
                }

                if (dlog.isFunctionsChanged())
                    LayerManagerController.getLayerManagerController(null).updateFunctions();

                Dialogs.hideWaitPlease(getRootPane());
            }
        }
    }

    private String getViewName() {
        return saveFileName.getText();
    }

    private void setViewName(String name) {
        saveFileName.setText(name);
    }

    private String getSelectedFolder() {
        return "";
    }

    /**
     * Saves metadata under the selected folder's path joined with the typed name, e.g. folder path
     * users/me and name q1 give users/me/q1. An existing entry there is overwritten only after the
     * user answers yes. After saving it records the name in the metadata, retitles the dialog and
     * reloads the tree.
     */
    private void doSave() {
        try {
            if (getViewName() != null && !"".equals(getViewName().trim())) {
                if (Environment.get().getBrowser().checkMetadataExists(getSelectedNode().getPath()+"/"+getViewName())) {
                    MessageDialog dlog = new MessageDialog(
                                ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgOverwriteView"),
                                MessageDialog.QUESTION_MSG,
                                MessageDialog.YES_NO,
                                LayerManagerController.getLayerManagerController(null).getMainFrame());

                    dlog.show();
                    // Any reply other than yes cancels the save.
                    if (!dlog.reply().equals("yes")) {
                        Log.deb("SAVE CANCELLED");
                        return;
                    }
                }

                // Any exception from the save is logged and shown to the user in an error dialog.
                Environment.get().getBrowser().saveMetadata(getSelectedNode().getPath()+"/"+getViewName(), metadata);
                metadata.setViewName(getViewName());

                viewsDialog.resetTitle();

                updateList();

                repaint();
            }
            else {
                Log.deb("INVALID SAVE");
            }
        }
        catch (Exception exc) {
            MessageDialog.error(exc, viewsDialog);
        }
    }

    /**
     * Creates a folder at the selected folder's path plus the typed name, asking first when an
     * entry already exists there, then reloads the tree.
     */
    private void doCreateFolder() {
        try {
            if (getViewName()!=null && !"".equals(getViewName().trim()))  {
                if (Environment.get().getBrowser().checkMetadataExists(getSelectedNode().getPath()+"/"+getViewName())) {
                    MessageDialog dlog = new MessageDialog(
                                ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgOverwriteView"),
                                MessageDialog.QUESTION_MSG,
                                MessageDialog.YES_NO,
                                LayerManagerController.getLayerManagerController(null).getMainFrame());

                    dlog.show();
                    if (!dlog.reply().equals("yes")) {
                        Log.deb("SAVE CANCELLED");
                        return;
                    }
                }

                Environment.get().getBrowser().createMetadataFolder(getSelectedNode().getPath()+"/"+getViewName());

                updateList();

                repaint();
            }
            else {
                Log.deb("INVALID SAVE");
            }
        }
        catch (Exception exc) {
            MessageDialog.error(exc, viewsDialog);
        }
    }

    /**
     * Deletes the selected node after a yes/no prompt; no selection, or a node whose path contains
     * publicViews, is refused before the prompt appears.
     */
    private void doDelete() {
        try {
            RepositoryDocumentTreeNode node = getSelectedNode();

            if (node==null || node.getPath().indexOf("publicViews") > -1) {
                Log.deb("Invalid item selected - cannot delete.");
                return;
            }

            MessageDialog dlog = new MessageDialog(
                        ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgDeleteView"),
                                MessageDialog.QUESTION_MSG,
                                MessageDialog.YES_NO,
                                LayerManagerController.getLayerManagerController(null).getMainFrame());

            dlog.show();
            if (!dlog.reply().equals("yes")) {
                Log.deb("DELETE CANCELLED");
                return;
            }

            Environment.get().getBrowser().deleteMetadata(node.getPath());

            updateList();

            repaint();
        }
        catch (Exception exc) {
            MessageDialog.error(exc, viewsDialog);
        }
    }

    /**
     * Fetches the tree again and installs a fresh model, which clears the current selection, then
     * reopens the first two branches.
     */
    public void updateList() {
        refreshItems();
        tree.setModel(new DefaultTreeModel(items, true));
        expandTree();
        tree.invalidate();
    }

    /**
     * Opens the root's first two children; getChildAt(1) needs the fetched tree to have at least
     * two top-level entries.
     */
    private void expandTree() {
        // No tree was loaded, so there is nothing to expand.
        if (items == null) {
            return;
        }
        tree.expandPath(new TreePath(new Object[]{items, items.getChildAt(0)}));
        tree.expandPath(new TreePath(new Object[]{items, items.getChildAt(1)}));
    }

    /**
     * Routes each button click to its action by comparing the event source with the button fields.
     */
    private class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == buttonOK) {
                doLoadAndOK();
            }
            else if (object == buttonCancel) {
                // Cancel is delegated straight to the owning dialog without loading anything.
                viewsDialog.cancel();
            }
            else if (object == buttonSave) {
                doSave();
            }
            else if (object == buttonCreateFolder) {
                doCreateFolder();
            }
            else if (object == buttonDelete) {
                doDelete();
            }
            else if (object == buttonEdit) {
                doEdit();
            }
        }
    }

    /**
     * When a view is selected, copies its name into the name field and selects the text so typing
     * replaces it; folders and empty selections leave the field as it is. setText fires document
     * events, which re-run enableButtons.
     */
    private void adjustSaveFileName() {
        RepositoryDocumentTreeNode node = getSelectedNode();

        if (node==null || node.isFolder()) {
            return;
        }

        setViewName(node.getName());
        saveFileName.selectAll();
    }
}
