/*
 * Modal dialog that lets the user pick one field from a tree of a database class's members. Fields
 * that refer to other classes are expanded down to a fixed depth. The constructor gets the browser
 * from Environment, builds the tree through CreateAvailFieldsTree and AppendFields, and then wires
 * the buttons and the window-close handling. doOK turns the selected tree path into a dotted
 * column name and a Column, which getChoosenColumn returns. Cancel and closing the window set isOK
 * to false.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.PlaantConstants;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.util.Log;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

class ColumnChooserDialog extends JDialog {
        public boolean isOK = false;
        JTree fFields;
        JButton fDialogOK;
        JButton fDialogCancel;
        DefaultMutableTreeNode fFieldsTree;
        /**
         * Stays null if the lookup fails; CreateAvailFieldsTree then returns a bare root with a
         * null user object.
         */
        DbBrowser fDbDef;
        String fBaseClass;
        private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
        /**
         * Written only by doOK; doCancel does not clear it, so after a later cancel it still holds
         * the earlier choice. Callers should check isOK first.
         */
        Column fLastSelectedColumn;
        
        public ColumnChooserDialog(Dialog parent, String baseClass) {
                // Modal, so setVisible(true) blocks until doOK or doCancel hides the dialog.
                super(parent, true);
                fBaseClass = baseClass;
                setTitle(ResourceBundleHelper.getString(bundle, "SelectColumn"));
                setResizable(true);
                getContentPane().setLayout(new BorderLayout(0,0));
                
                try {
                    fDbDef = Environment.get().getBrowser();
                }
                catch(Exception ex) {
                    Log.err(ex);
                }
                
                // The root must exist before the JTree is built, because the tree model is created
                // from it.
                fFieldsTree = CreateAvailFieldsTree();
                
                JPanel contentPanel = new JPanel();
                contentPanel.setLayout(new BorderLayout());
                contentPanel.setBorder(
                    BorderFactory.createEmptyBorder(10,10,10,10));
     
                fFields = new JTree(new DefaultTreeModel(fFieldsTree));
                fFields.putClientProperty("JTree.lineStyle", "Angled");
                JScrollPane scrollPane = new JScrollPane(fFields);
                scrollPane.setAlignmentY(JScrollPane.TOP_ALIGNMENT);
                scrollPane.setPreferredSize(new Dimension(250, 250));
                scrollPane.setMinimumSize(new Dimension(50, 50));
                contentPanel.add(scrollPane);
                fFields.setCellRenderer(new DbTreeRenderer());
                
                fFields.addTreeSelectionListener(new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent e) {
                        // With single selection mode, OK is enabled whenever any node, including
                        // the root, is selected, and disabled when the selection is cleared.
                        fDialogOK.setEnabled(fFields.getSelectionCount() == 1);
                    }
                });
                
                fFields.getSelectionModel().setSelectionMode(
                    TreeSelectionModel.SINGLE_TREE_SELECTION);
                
                fDialogCancel = new JButton();
                fDialogCancel.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
                fDialogCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
                fDialogOK = new JButton();
                fDialogOK.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonOK")));
                fDialogOK.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonOK")));
                // Starting disabled means OK cannot fire before a node is selected, so doOK always
                // finds a selection path.
                fDialogOK.setEnabled(false);
                JPanel buttonPane = new JPanel();
                buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
                buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
                buttonPane.add(Box.createHorizontalGlue());
                buttonPane.add(fDialogCancel);
                buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
                buttonPane.add(fDialogOK);
     
                getContentPane().add(contentPanel, BorderLayout.CENTER);
                getContentPane().add(buttonPane, BorderLayout.SOUTH);
     
                //*********************** listener for window events ************************** 
                addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent event) 
                        {
                           // Only a close request for this dialog itself is treated as Cancel.
                           Object object = event.getSource();
                           if(object == ColumnChooserDialog.this)
                              doCancel(null);
                        }
                });
                //**************** listener for buttons ******************* 
                ActionListener aActions = new ActionListener() {
                        public void actionPerformed(ActionEvent event) 
                        {
                                Object object = event.getSource();
                                // One listener serves both buttons and dispatches on the event
                                // source.
                                if(object == fDialogOK) doOK(event);
                                else if(object == fDialogCancel) doCancel(event);
                        }
                };
                fDialogOK.addActionListener(aActions);
                fDialogCancel.addActionListener(aActions);
     
                
                // Packing uses the 250x250 preferred size of the scroll pane before the dialog is
                // positioned relative to the parent.
                pack();
                setLocationRelativeTo(parent);
        }
        
        void doCancel(ActionEvent event)
        {
            isOK = false;
            setVisible(false);
        }
        
        void doOK(ActionEvent event)
        {
            // path[0] is the root holding the base class, so names are taken from path[1] onward
            // and joined with dots. For example, root, customer, address, city gives
            // "customer.address.city", and the Column's DbField is the city field.
            Object []path = fFields.getSelectionPath().getPath();
            // If only the root is selected, nothing is chosen and the dialog stays open.
            if(path.length < 2) return;
            StringBuffer idBuff;
            idBuff = new StringBuffer(((DbField)((DefaultMutableTreeNode)path[1]).getUserObject()).getName());
            for(int i = 2; i < path.length; i++)
            {
                idBuff.append('.');
                idBuff.append(((DbField)((DefaultMutableTreeNode)path[i]).getUserObject()).getName());
            }
            fLastSelectedColumn = new Column();
            fLastSelectedColumn.setDbField((DbField)((DefaultMutableTreeNode)path[path.length - 1]).getUserObject());
            fLastSelectedColumn.setColumnName(idBuff.toString());
            isOK = true;
            setVisible(false);
        }
        
        public Column getChoosenColumn()
        {
            return fLastSelectedColumn;
        }
        
    /**
     * Adds one child node per member of ob. When a member has a refClass that the browser
     * resolves, it recurses into that class with level reduced by one. Level 0 stops the
     * recursion, so a start level of D yields exactly D levels below the root. For D=3, the root's
     * members, their referenced members and one level more are shown. The limit also stops endless
     * expansion of classes that refer to each other.
     */
    private void AppendFields( DefaultMutableTreeNode node, int level, DbObject ob)
    {
        if(level == 0)
            return;

        // Every element is cast to DbField.
        List members = ob.getMembers();
        for (int i = 0; i < members.size(); i++)
        {
            DbField m = (DbField)members.get(i);
            String ref = m.getRefClass();

            DefaultMutableTreeNode offspring = new DefaultMutableTreeNode(m);

            // The node is added before any expansion, so a member whose class cannot be resolved
            // still appears as a leaf.
            node.add(offspring);
            if (ref != null)
            {
                DbObject subob = null;
                try
                {
                    // A RemoteException is logged and leaves subob null, so that member is not
                    // expanded.
                    subob = fDbDef.findObject(ref);
                }
                catch (RemoteException ex)
                {
                    Log.err(ex);
                }
                if( subob != null )
                    AppendFields( offspring, level - 1, subob );
            }
        }
    }

    private DefaultMutableTreeNode CreateAvailFieldsTree()
    {
        DbObject ob = null;
        try
        {
            if (fDbDef != null)
                ob = fDbDef.findObject(fBaseClass);
        }
        catch (RemoteException ex)
        {
            Log.err(ex);
        }

        // The root's user object is null when the browser is missing or the class is not found;
        // the tree then has only the root.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ob);
        if (ob != null)
            AppendFields(root, PlaantConstants.DESK_TREE_MAX_DEPTH, ob);
        return root;
    }
}
