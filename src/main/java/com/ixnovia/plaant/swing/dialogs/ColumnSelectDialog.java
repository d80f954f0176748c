/*
 * A modal dialog for choosing and ordering the columns of a table for one base class. Available
 * fields come from the DbBrowser, wrapped in a DbBrowserCache. They are shown as a JTree that
 * follows reference fields several levels deep, and as a check-box tree on a second tab. Chosen
 * fields go into a JList whose SelectedFieldsModel edits the Columns object taken from the
 * Metadata. The columns present at construction are saved so Cancel or closing the window can
 * rebuild the list, while OK sets isOK. Callers show the dialog, then read isOK and getColumns().
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbBrowserCache;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.swing.dialogs.cols.CheckBoxFieldTree;
import com.ixnovia.plaant.swing.dialogs.cols.CheckBoxFieldTreeModel;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Log;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The dialog is modal, so showing it blocks the caller until OK, Cancel or the window close hides
 * it again.
 */
public class ColumnSelectDialog extends javax.swing.JDialog {

    private static final boolean USE_CHECK_BOX = true;
    /**
     * Set true only by OK; Cancel and window close reset it to false, so a dialog dismissed any
     * other way still reads as not confirmed.
     */
    public boolean isOK = false;
    Metadata fOriginalMetadata;
    /**
     * The live column list shown in fSelectedFields; every add, remove and move goes through
     * SelectedFieldsModel onto this object. It may be null until the first add creates one.
     */
    Columns fCols;
    JTree fAvailFields;
    JList fSelectedFields;
    DefaultMutableTreeNode fFieldsTree;
    /**
     * Always a DbBrowserCache after construction, so every findObject lookup made while building
     * the trees goes through that wrapper.
     */
    DbBrowser fDbDef;
    JButton fCancel;
    JButton fOK;
    JButton fMoveToReport;
    JButton fMoveAway;
    JButton fColUpButt;
    JButton fColDownButt;
    private String baseClass;
    /**
     * Snapshot of the Column references held by fCols at construction, in order, which
     * restoreColumns re-adds; null when the metadata had no Columns.
     */
    private List fSavedCols;
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(),
            Environment.get().getLocale()); //$NON-NLS-1$;

    /**
     * List model that reads straight from fCols instead of holding its own copy, so each mutating
     * method must fire the matching ListDataEvent or the JList would keep drawing stale rows.
     */
    class SelectedFieldsModel extends AbstractListModel {
        public int getSize() {
            if (fCols == null) {
                return 0;
            }
            return fCols.getColumnCount();
        }

        public Object getElementAt(int index) {
            return fCols.getColumn(index);
        }

        public void addColumn(Column col) {
            if (fCols == null) {
                fCols = new Columns();
            }
            fCols.addColumn(col);
            // The column was appended, so its index is the new last one: with 3 columns before the
            // add, the event covers index 3 to 3.
            fireIntervalAdded(this, getSize() - 1, getSize() - 1);
        }

        /**
         * idx must be a valid row; callers removing several rows go from the highest index down so
         * the remaining indices stay correct.
         */
        public void removeColumn(int idx) {
            fCols.removeColumn(idx);
            fireIntervalRemoved(this, idx, idx);
        }

        /**
         * Index 0 and the -1 of an empty selection are ignored. The selection moves to idx - 1 so
         * the moved column stays selected, and rows idx - 1 and idx are both reported as changed.
         */
        public void moveColumnUp(int idx) {
            if (idx <= 0) {
                return;
            }
            fCols.moveColumnUp(idx);
            fSelectedFields.getSelectionModel().setSelectionInterval(idx - 1, idx - 1);
            fireContentsChanged(this, idx - 1, idx);
        }

        /**
         * Mirror of moveColumnUp: with 4 columns, idx 3 is the last row and returns at once, while
         * idx 2 moves to 3 and the selection follows it.
         */
        public void moveColumnDown(int idx) {
            if (idx >= getSize() - 1) {
                return;
            }
            fCols.moveColumnDown(idx);
            fSelectedFields.getSelectionModel().setSelectionInterval(idx + 1, idx + 1);
            fireContentsChanged(this, idx, idx + 1);
        }
    }

    /**
     * Draws each Column as its field's human name with HTML tags removed, or as empty text when
     * the column has no DbField, using the list's own selection colours.
     */
    class MyListRenderer extends JLabel implements ListCellRenderer {

        public MyListRenderer() {
            setOpaque(true);
            setHorizontalAlignment(LEFT);
            setVerticalAlignment(CENTER);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            String humanName = ((Column) value).getDbField() == null ? ""
                    : Messages.removeHtmlTags(((Column) value).getDbField().getHumanName());
            setText(humanName);

            if (((Column) value).getDbField() != null) {
                switch (((Column) value).getDbField().getRepresentation().getId()) {
                    case DbFieldRepresentation.TABLE_ID:
                    case DbFieldRepresentation.REF_ID:
                        break;
                    default:
                        switch (((Column) value).getDbField().getType().getId()) {
                            default:
                                break;
                        }
                        break;
                }
            }
            return this;
        }
    }

    /**
     * Takes the field source from the environment's current browser.
     */
    public ColumnSelectDialog(Frame parent, Metadata mtd, String baseClass) {
        this(parent, mtd, baseClass, Environment.get().getBrowser());
    }

    /**
     * Order matters here: fDbDef must be set before either tree is built from it, and
     * fSelectedFields must exist before GoodColumnsToReport adds to it through its model.
     */
    public ColumnSelectDialog(Frame parent, Metadata mtd, String baseClass, DbBrowser dbb) {
        super(parent, true);
        setTitle(ResourceBundleHelper.getString(bundle, "TableColumnSelection"));
        setResizable(true);
        this.baseClass = baseClass;
        fOriginalMetadata = mtd;
        // The snapshot below records the Column references in their current order, so Cancel can
        // put the same objects back in the same positions.
        fCols = mtd.getColumns();
        if (fCols != null) {
            fSavedCols = new ArrayList();
            for (int i = 0; i < fCols.getColumnCount(); i++) {
                fSavedCols.add(fCols.getColumn(i));
            }
        }

        if (dbb instanceof DbBrowserCache) {
            fDbDef = dbb;
        } else {
            fDbDef = new DbBrowserCache(dbb);
        }

        // <editor-fold, defaultstate="collapsed", desc="UI Construct"

        getContentPane().setLayout(new BorderLayout(0, 0));

        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));

        // The root node holds the base class DbObject and every node below it holds a DbField,
        // which is what BuildID relies on when it turns a selected path into a dotted column name.
        fFieldsTree = CreateAvailFieldsTree();
        fAvailFields = new JTree(new DefaultTreeModel(fFieldsTree));
        fAvailFields.putClientProperty("JTree.lineStyle", "Angled");

        JPanel treePane = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(fAvailFields);

        treePane.setAlignmentY(0.0F);
        scrollPane.setPreferredSize(new Dimension(250, 350));
        scrollPane.setMinimumSize(new Dimension(50, 50));
        treePane.add(scrollPane, BorderLayout.CENTER);

        JTabbedPane tab = new JTabbedPane();
        tab.setAlignmentY(0.0F);
        tab.add("Classic", treePane);
        // The check-box tab gets its own tree built from the starting columns; its >> button
        // replaces the whole selected list rather than appending to it.
        tab.add("Check-box", createCheckBoxTree(mtd.getColumns(), baseClass));
        contentPanel.add(tab);

        fAvailFields.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent e) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) fAvailFields.getLastSelectedPathComponent();
                EnableButtons();
                if (node == null) {
                    return;
                }
                Object oref = node.getUserObject();
                if (node.isLeaf()) {
                    // do nothing
                }
            }
        });

        ToolTipManager.sharedInstance().registerComponent(fAvailFields);
        fAvailFields.setCellRenderer(new DbTreeRenderer());

        JPanel moveButtonsPanel = new JPanel();
        moveButtonsPanel.setLayout(new BoxLayout(moveButtonsPanel, BoxLayout.Y_AXIS));
        moveButtonsPanel.setBorder(BorderFactory.createEmptyBorder(64, 10, 10, 10));
        moveButtonsPanel.setAlignmentY(0.0F);

        fMoveToReport = new JButton(" > ");  //$NON-NLS-1$
        fMoveToReport.setMargin(new Insets(0, 0, 0, 0));
        moveButtonsPanel.add(fMoveToReport);

        moveButtonsPanel.add(Box.createRigidArea(new Dimension(0, 8)));

        fMoveAway = new JButton(" < "); //$NON-NLS-1$
        fMoveAway.setMargin(new Insets(0, 0, 0, 0));
        moveButtonsPanel.add(fMoveAway);
        contentPanel.add(moveButtonsPanel);

        fSelectedFields = new JList(new SelectedFieldsModel());
        scrollPane = new JScrollPane(fSelectedFields);

        scrollPane.setPreferredSize(new Dimension(250, 350));
        scrollPane.setMinimumSize(new Dimension(50, 50));

        JPanel colListPanel = new JPanel();
        colListPanel.setLayout(new BorderLayout());
        colListPanel.add(scrollPane, BorderLayout.CENTER);
        colListPanel.setAlignmentY(0.0F);

        JPanel upDownButtonsPanel = new JPanel();
        upDownButtonsPanel.setLayout(new FlowLayout());
        fColUpButt = new JButton(ResourceBundleHelper.getString(bundle, "Up"));
        fColDownButt = new JButton(ResourceBundleHelper.getString(bundle, "Down"));
        fColUpButt.setEnabled(false);
        fColDownButt.setEnabled(false);
        upDownButtonsPanel.add(fColUpButt);
        upDownButtonsPanel.add(fColDownButt);
        colListPanel.add(upDownButtonsPanel, BorderLayout.SOUTH);
        // Runs only after the list model exists; when the metadata brought no columns, this seeds
        // the list.
        GoodColumnsToReport();
        // Adjusting events are skipped, so button states are recomputed once per finished
        // selection change rather than on every drag step.
        fSelectedFields.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    // do nothing
                    return;
                }

                EnableButtons();
            }
        });
        ToolTipManager.sharedInstance().registerComponent(fSelectedFields);
        fSelectedFields.setCellRenderer(new MyListRenderer());

        contentPanel.add(colListPanel);

        fCancel = new JButton();
        fCancel.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
        fCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel")));

        fOK = new JButton();
        fOK.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonOK")));
        fOK.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonOK")));
        // Starts enabled only when the list already has columns; EnableButtons updates it later.
        fOK.setEnabled(fCols != null && fCols.getColumnCount() > 0);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(fCancel);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(fOK);

        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="-- Events">
        pack();
        setLocationRelativeTo(parent);

        SymWindow aSymWindow = new SymWindow();

        this.addWindowListener(aSymWindow);

        SymAction aActions = new SymAction();

        fOK.addActionListener(aActions);
        fCancel.addActionListener(aActions);
        fColUpButt.addActionListener(aActions);
        fColDownButt.addActionListener(aActions);
        fMoveToReport.addActionListener(aActions);
        fMoveAway.addActionListener(aActions);
        // </editor-fold>
    }

    /**
     * Puts the check-box tree in a scroll pane with a >> button below it that copies the checked
     * fields into the selected list.
     */
    private JComponent createCheckBoxTree(Columns columns, String baseClass) {
        final CheckBoxFieldTree tree = CheckBoxFieldTree.createTree(fDbDef, baseClass, columns);

        JScrollPane sp = new JScrollPane(tree);
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.add("Center", sp);
        JPanel p1 = new JPanel(new FlowLayout());


        JButton b1 = new JButton(">>");
        b1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CheckBoxFieldTreeModel model = tree.getModel();
                CheckBoxFieldTreeModel.FieldNode root = model.getRoot();
                SelectedFieldsModel sfm = (SelectedFieldsModel)fSelectedFields.getModel();
                // Rows are removed from the end so each index is still valid when it is used; the
                // checked nodes are then copied in tree order.
                for (int i = sfm.getSize(); i > 0; i--) {
                    sfm.removeColumn(i-1);
                }
                copySelectedFields(sfm, root);
                EnableButtons();
            }

            // Depth-first walk that descends only into selected nodes, so a checked child under an
            // unchecked parent adds nothing. A selected node without a Column contributes only its
            // children.
            private void copySelectedFields(SelectedFieldsModel sfm, CheckBoxFieldTreeModel.FieldNode node) {
                if (node.isSelected()) {
                    Column column = node.getColumn();
                    if (column != null) {
                        sfm.addColumn(column);
                    }
                    for (int i = 0, childCount = node.getChildCount(); i < childCount; i++) {
                        CheckBoxFieldTreeModel.FieldNode child = node.getChildAt(i);
                        copySelectedFields(sfm, child);
                    }
                }
            }
        });
        p1.add(b1);
        p.add("South", p1);
        return p;
    }

    /**
     * Any failure finding the base class is rethrown as an unchecked RuntimeException, which
     * escapes the constructor. Each added Column is named by the field's own name, with no dotted
     * prefix.
     */
    private void GoodColumnsToReport() {

        // without given columns, show all plain (non-reference) fields of the base class
        if ((fCols != null) && (fCols.getColumnCount() > 0 )) {
            return;
        }
        DbObject rootOb = null;

        try {
            rootOb = fDbDef.findObject(baseClass);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        List members = rootOb.getMembers();

        for (int i = 0; i < members.size(); i++) {
            DbField dbf = (DbField) members.get(i);

            if (dbf.getRefClass() == null) {
                Column col = new Column();

                col.setDbField(dbf);
                col.setColumnName(dbf.getName());
                ((SelectedFieldsModel) fSelectedFields.getModel()).addColumn(col);
            }
        }
    }

    /**
     * Recomputes every button from the current selections. The > button needs a tree selection, <
     * needs any list selection, and OK needs a non-empty fCols. Up and Down need exactly one
     * selected row that is not at the top or at the bottom respectively. Example: with 5 rows and
     * row 4 selected, Up is on and Down is off.
     */
    private void EnableButtons() {
        fMoveToReport.setEnabled(fAvailFields.getSelectionCount() > 0);
        fMoveAway.setEnabled(!fSelectedFields.isSelectionEmpty());
        int idx = fSelectedFields.getSelectedIndex();

        if (idx < 0
                || fSelectedFields.getSelectedIndices().length != 1) {
            fColUpButt.setEnabled(false);
            fColDownButt.setEnabled(false);
        } else {
            fColUpButt.setEnabled(idx > 0);
            fColDownButt.setEnabled(idx < ((SelectedFieldsModel)
                    fSelectedFields.getModel()).getSize() - 1);
        }
        fOK.setEnabled(fCols != null && fCols.getColumnCount() > 0);
    }

    /**
     * Treats the title-bar close like Cancel, and only for events whose source is this dialog.
     */
    class SymWindow extends java.awt.event.WindowAdapter {
        @Override
        public void windowClosing(java.awt.event.WindowEvent event) {
            Object object = event.getSource();
            if (object == ColumnSelectDialog.this) {
                doCloseWindow(event);
            }
        }
    }

    void doCloseWindow(java.awt.event.WindowEvent event) {
        isOK = false;
        restoreColumns();
        setVisible(false);
    }

    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if (object == fOK) {
                doOK(event);
            } else if (object == fCancel) {
                doCancel(event);
            } else if (object == fMoveAway) {
                doMoveAway();
            } else if (object == fMoveToReport) {
                doMoveToReport();
            } else if (object == fColUpButt) {
                doUpColumn();
            } else if (object == fColDownButt) {
                doDownColumn();
            }
        }
    }

    /**
     * Keeps fCols as edited; hiding the modal dialog returns control to the code that showed it,
     * which then reads isOK.
     */
    void doOK(java.awt.event.ActionEvent event) {
        isOK = true;
        setVisible(false);
    } // end doOK

    /**
     * Clears isOK and puts back the columns fCols held when the dialog was built.
     */
    void doCancel(java.awt.event.ActionEvent event) {
        isOK = false;
        restoreColumns();
        setVisible(false);
    } // end doCancel

    /**
     * Clears the list from the end, then re-adds the saved Column objects through the model so the
     * JList is notified. It returns without change when fCols is null or no snapshot was taken at
     * construction.
     */
    private void restoreColumns() {
        if (fCols == null || fSavedCols == null) {
            return;
        }
        SelectedFieldsModel sfm = (SelectedFieldsModel) fSelectedFields.getModel();
        for (int i = sfm.getSize(); i > 0; i--) {
            sfm.removeColumn(i - 1);
        }
        for (int i = 0; i < fSavedCols.size(); i++) {
            sfm.addColumn((Column) fSavedCols.get(i));
        }
    }

    /**
     * Returns fCols as the dialog left it: edited after OK, or rebuilt from the snapshot after
     * Cancel or close when one was taken. It can be null if the metadata had none and nothing was
     * added.
     */
    public Columns getColumns() {
        return fCols;
    }

    /**
     * Adds one node per member of ob under node. For a reference member it looks up the referenced
     * class and recurses with level - 1. Level 0 stops the descent, which also bounds classes that
     * refer back to each other. A failed lookup is logged and leaves that member as a leaf.
     */
    private void AppendFields(DefaultMutableTreeNode node, int level, DbObject ob) {
        if (level == 0) {
            return;
        }
        List members = ob.getMembers();

        for (int i = 0; i < members.size(); i++) {
            DbField m = (DbField) members.get(i);
            String ref = m.getRefClass();
            DefaultMutableTreeNode offspring = new DefaultMutableTreeNode(m);

            node.add(offspring);
            if (ref != null) {
                DbObject subob = null;

                try {
                    subob = fDbDef.findObject(ref);
                } catch (RemoteException ex) {
                    Log.err(ex);
                }
                if (subob != null) {
                    AppendFields(offspring, level - 1, subob);
                }
            }
        }
    }

    /**
     * With maxLevel 5 the tree shows the members of the base class plus up to four further levels
     * of referenced classes. If the base class lookup fails, the root holds null and gets no
     * children.
     */
    private DefaultMutableTreeNode CreateAvailFieldsTree() {
        int maxLevel = 5;
        DbObject ob = null;

        try {
            ob = fDbDef.findObject(baseClass);
        } catch (RemoteException ex) {
            Log.err(ex);
        }
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ob);

        if (ob != null) {
            AppendFields(root, maxLevel, ob);
        }
        return root;
    }

    /**
     * getSelectedIndices is ascending, so removal runs backwards. With rows 1 and 3 selected,
     * removing row 1 first would shift the old row 3 to index 2 and remove the wrong column.
     */
    private void doMoveAway() {
        int[] fields = fSelectedFields.getSelectedIndices();

        for (int i = fields.length - 1; i >= 0; i--) {
            ((SelectedFieldsModel) fSelectedFields.getModel()).removeColumn(fields[i]);
        }
    }

    /**
     * Skips obs[0], the root holding the base class, and joins the field names of the rest with
     * dots. A path root, customer, address, city yields customer.address.city. It returns null
     * when the path holds only the root.
     */
    private String BuildID(Object[] obs) {
        StringBuffer buff = new StringBuffer();
        int i;

        for (i = 1; i < obs.length; i++) {
            DbField fld = (DbField) ((DefaultMutableTreeNode) obs[i]).getUserObject();

            buff.append(fld.getName());
            if (i < (obs.length - 1)) {
                buff.append('.');
            }
        }
        if (i > 1) {
            return buff.toString();
        } else {
            return null;
        }
    }

    /**
     * A path shorter than 2 is the root alone and is ignored, so BuildID never returns null here.
     * The column keeps the leaf field for display and the dotted path as its name.
     */
    private void AddFieldToList(Object[] path) {
        if (path.length < 2) {
            return;
        }

        String id = BuildID(path);
        DbField fld = (DbField) ((DefaultMutableTreeNode) path[path.length - 1]).getUserObject();

        Column col = new Column();
        col.setColumnName(id);
        col.setDbField(fld);
        ((SelectedFieldsModel) fSelectedFields.getModel()).addColumn(col);
    }

    /**
     * Adds one column per selected tree path, in the order the tree returns them; a null array
     * means nothing is selected.
     */
    private void doMoveToReport() {
        TreePath[] fields = fAvailFields.getSelectionPaths();

        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.length; i++) {
            Object[] path = fields[i].getPath();

            AddFieldToList(path);
        }
        EnableButtons();
    }

    /**
     * Up and Down are enabled only with exactly one row selected, so getSelectedIndex is that row.
     */
    private void doUpColumn() {
        SelectedFieldsModel model = (SelectedFieldsModel)
                fSelectedFields.getModel();

        model.moveColumnUp(fSelectedFields.getSelectedIndex());
    }

    private void doDownColumn() {
        SelectedFieldsModel model = (SelectedFieldsModel)
                fSelectedFields.getModel();

        model.moveColumnDown(fSelectedFields.getSelectedIndex());
    }
}
