/*
 * Builds a modal dialog that edits a clone of the report metadata, so the caller's object stays as
 * it was until the caller adopts the result. The first tab pairs two tables over the same rows
 * (page, document, then one row per sort rule): the left one turns grouping on or off for each
 * row, and the right one picks an aggregate function for each numeric column per row. The second
 * tab holds the layout check boxes and a page preview, and each change is written straight into
 * the clone's Layout. After the dialog hides, the caller reads isOK and, if it is true, takes
 * getMetadata().
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Group;
import com.ixnovia.plaant.metadata.Layout;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

public class PrintLayoutDialog extends JDialog {
    /**
     * Set to true only by the OK button; Cancel and closing the window set it to false, so the
     * caller can test it once the modal dialog returns.
     */
    public boolean isOK = false;
    JTable fGroupTable;
    JTable fSumColumns;
    JTabbedPane fContentPanel;
    JCheckBox fDrawColumnSeparator;
    JCheckBox fDrawRowSeparator;
    JCheckBox fDrawHeader;
    JCheckBox fDrawFooter;
    JCheckBox fDrawColumnTitles;
    JCheckBox fSubtotalsOnly;
    JButton fSetupHeader;
    JButton fSetupFooter;
    PrintLayoutPreview fPagePreview;
    DefaultMutableTreeNode fFieldsTree;
    JButton fOK;
    JButton fCancel;
    DbBrowser fDbDef;
    /**
     * fControl is the clone that every table model, check box and sub-dialog reads and writes; it
     * is assigned in the constructor before any model that reads it is built.
     */
    MetadataImpl fControl, fOriginalControl;

    Frame parent;

    /**
     * Field initializers run in declaration order, so the bundle must be declared above the two
     * tab-title strings that read it.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

    private String koGroupStep = ResourceBundleHelper.getString(bundle, "Subtotals");
    private String koLayoutStep = ResourceBundleHelper.getString(bundle, "PrintLayout");

    /**
     * Model for the left table: a check box column plus a label column, with row 0 for the page,
     * row 1 for the document and row n for sort rule n-2.
     */
    class GroupTableModel extends AbstractTableModel {
        public GroupTableModel() {
        }

        /**
         * Returning Boolean for column 0 makes JTable draw and edit that column as a check box.
         * The lookups name core classes, so the null fallback is not reached in practice.
         */
        public Class getColumnClass(int colIdx) {
            try {
                if (colIdx == 0)
                    return Class.forName("java.lang.Boolean");
                else
                    return Class.forName("java.lang.String");
            } catch (ClassNotFoundException e) {
            }
            return null;
        }

        public String getColumnName(int col) {
            if (col == 0)
                return "";
            else
                return ResourceBundleHelper.getString(bundle, "Group");
        }

        /**
         * With no Sort object only the two fixed rows exist, so rows 2 and up, which use sorts
         * without a null check, are only requested when sorts is non-null; for example, 3 sort
         * rules give 5 rows.
         */
        public int getRowCount() {
            Sort sorts = fControl.getSort();
            if (sorts == null)
                return 2;
            return 2 + sorts.getRulesCount();
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int row, int col) {
            if (row == 0) {
                if (col == 0)
                    return new Boolean(fControl.getGroup().isGroupPage());
                else
                    return "<" + ResourceBundleHelper.getString(bundle, "Page") + ">";
            } else if (row == 1) {
                if (col == 0)
                    return new Boolean(fControl.getGroup().isGroupReport());
                else
                    return "<" + ResourceBundleHelper.getString(bundle, "Document") + ">";
            }

            // Grouping for a sort row is keyed by the rule's column name; for example, row 4 reads
            // rule 2 and asks the Group whether that column's name is enabled.
            Sort sorts = fControl.getSort();
            if (col == 0)
                return new Boolean(fControl.getGroup().isGroupEnabled(sorts.getRule(row - 2).getColumn().getColumnName()));
            else
                return sorts.getRule(row - 2).getColumn().getDbField().toString();
        }

        /**
         * Only the check box column can be edited; the label column is display only.
         */
        public boolean isCellEditable(int row, int col) {
            return col == 0;
        }

        public void setValueAt(Object value, int row, int col) {
            // Values that are not Boolean are ignored, so no update event fires for them.
            if (value instanceof Boolean) {
                if (row == 0)
                    fControl.getGroup().setGroupPage(((Boolean) value).booleanValue());
                else if (row == 1)
                    fControl.getGroup().setGroupReport(((Boolean) value).booleanValue());
                else {
                    Sort sorts = fControl.getSort();
                    fControl.getGroup().setGroupEnabled(sorts.getRule(row - 2).getColumn().getColumnName(), ((Boolean) value).booleanValue());
                }
                fireTableCellUpdated(row, col);
            }
        }
    }

    /**
     * Model for the right table: one table column per metadata column whose field type is INTEGER
     * or NUMERIC, and the same rows as GroupTableModel, so a row here lines up with the row beside
     * it on the left.
     */
    class Group2TableModel extends AbstractTableModel {
        /**
         * These initializers run when the model is built in the constructor, after fControl has
         * been cloned, and the column list is fixed from then on; columns added to the metadata
         * later would not appear.
         */
        Columns cols = fControl.getColumns();
        ArrayList colsList = new ArrayList();

        public Group2TableModel() {
            for (int i = 0; i < cols.getColumnCount(); i++) {
                Column col = cols.getColumn(i);
                if (col.getDbField().getType().equals(DbFieldType.INTEGER_TYPE) || col.getDbField().getType().equals(DbFieldType.NUMERIC_TYPE))
                    colsList.add(col);
            }
        }

        public String getColumnName(int col) {
            return ((Column) colsList.get(col)).getDbField().toString();
        }

        public int getRowCount() {
            Sort sorts = fControl.getSort();
            if (sorts == null)
                return 2;
            return 2 + sorts.getRulesCount();
        }

        public int getColumnCount() {
            return colsList.size();
        }

        /**
         * Each row maps to a group key: reserved IDs for the page and report rows, otherwise the
         * sort rule's column name, the same key GroupTableModel uses. The stored function ID is
         * turned into its display name through getFuncIdxByID and FUNC_NAMES.
         */
        public Object getValueAt(int row, int col) {
            String groupID;
            if (row == 0)
                groupID = "__pageGroup__";
            else if (row == 1)
                groupID = "__reportGroup__";
            else {
                Sort sorts = fControl.getSort();
                groupID = sorts.getRule(row - 2).getColumn().getColumnName();
            }

            return Group.FUNC_NAMES[Group.getFuncIdxByID(((Column) colsList.get(col)).getGroupFunction(groupID))];
        }

        public boolean isCellEditable(int row, int col) {
            return true;
        }

        /**
         * The reverse of getValueAt: the chosen combo text is mapped to an index by
         * getFuncIdxByName, and the ID at that index is stored on the column for this row's group
         * key.
         */
        public void setValueAt(Object value, int row, int col) {
            String groupID;
            if (row == 0)
                groupID = "__pageGroup__";
            else if (row == 1)
                groupID = "__reportGroup__";
            else {
                Sort sorts = fControl.getSort();
                groupID = sorts.getRule(row - 2).getColumn().getColumnName();
            }
            ((Column) colsList.get(col)).setGroupFunction(groupID, Group.FUNC_IDS[Group.getFuncIdxByName(value.toString())]);
            fireTableCellUpdated(row, col);
        }
    }

    /**
     * Cloning first means edits made in the dialog touch only fControl; a
     * CloneNotSupportedException is rethrown unchecked, so the dialog is never built without a
     * copy.
     */
    public PrintLayoutDialog(Frame parent, MetadataImpl ctrl) {
        super(parent, true);
        setTitle(ResourceBundleHelper.getString(bundle, "ButtonQuickReportLayout"));
        setResizable(true);
        fOriginalControl = ctrl;
        this.parent = parent;
        try {
            fControl = (MetadataImpl) ctrl.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }

        fDbDef = Environment.get().getBrowser();

        // Create an internal panel
        getContentPane().setLayout(new BorderLayout(0, 0));

        fContentPanel = new JTabbedPane();

        fContentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 10, 4));

        // grouping control
        JPanel groupPanel = new JPanel();
        groupPanel.setLayout(new BorderLayout(0, 0));
        // The table builds its columns from the model right away, which is why this must follow
        // the clone at the top of the constructor.
        fGroupTable = new JTable(new GroupTableModel());
        fGroupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fGroupTable.setAutoCreateColumnsFromModel(true);
        JScrollPane scrollPane = new JScrollPane(fGroupTable);

        fSumColumns = new JTable(new Group2TableModel());
        fSumColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Editors are attached per existing table column, so this must run after fSumColumns is
        // created with its model's columns.
        setupSumTableEditors();
        JScrollPane scrollPane2 = new JScrollPane(fSumColumns);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scrollPane, scrollPane2);
        // Gives the narrow check box table 150 pixels and leaves the rest of the width to the
        // wider function table.
        split.setDividerLocation(150);
        groupPanel.add(split);

        fContentPanel.add(koGroupStep, groupPanel);

// layout control panel
        JPanel layoutPanel = new JPanel();
        layoutPanel.setLayout(new BorderLayout());

        JPanel layoutControlers = new JPanel();
        layoutControlers.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        layoutControlers.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;

        Layout layout = fControl.getLayout();

        // Keeps each Settings button enabled only while its Print check box is ticked; it is
        // registered on those two check boxes next to the listener that updates the layout.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fSetupHeader.setEnabled(fDrawHeader.isSelected());
                fSetupFooter.setEnabled(fDrawFooter.isSelected());
            }
        };
        fDrawHeader = new JCheckBox(ResourceBundleHelper.getString(bundle, "PrintHeader"));
        // Initial states come from the clone's layout, so the dialog opens showing the caller's
        // current settings.
        fDrawHeader.setSelected(layout.isPrintHeader());
        fDrawHeader.addActionListener(al);
        layoutControlers.add(fDrawHeader, c);
        fSetupHeader = new JButton(ResourceBundleHelper.getString(bundle, "Settings") + "...");
        fSetupHeader.setEnabled(layout.isPrintHeader());
        // REMAINDER ends the grid row after the header Settings button; gridwidth is set back to 1
        // before the footer check box so it starts a new row with its own button beside it, and
        // after that each check box takes a full row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        layoutControlers.add(fSetupHeader, c);
        fDrawFooter = new JCheckBox(ResourceBundleHelper.getString(bundle, "PrintFooter"));
        fDrawFooter.setSelected(layout.isPrintFooter());
        fDrawFooter.addActionListener(al);
        c.gridwidth = 1;
        layoutControlers.add(fDrawFooter, c);
        fSetupFooter = new JButton(ResourceBundleHelper.getString(bundle, "Settings") + "...");
        fSetupFooter.setEnabled(layout.isPrintFooter());
        c.gridwidth = GridBagConstraints.REMAINDER;
        layoutControlers.add(fSetupFooter, c);
        fDrawColumnSeparator = new JCheckBox(ResourceBundleHelper.getString(bundle, "ColumnDivider"));
        fDrawColumnSeparator.setSelected(layout.isPrintColumnDividers());
        layoutControlers.add(fDrawColumnSeparator, c);
        fDrawRowSeparator = new JCheckBox(ResourceBundleHelper.getString(bundle, "RowDivider"));
        fDrawRowSeparator.setSelected(layout.isPrintRowDividers());
        layoutControlers.add(fDrawRowSeparator, c);
        fDrawColumnTitles = new JCheckBox(ResourceBundleHelper.getString(bundle, "ColumnHeaders"));
        fDrawColumnTitles.setSelected(layout.isPrintColumnTitles());
        layoutControlers.add(fDrawColumnTitles, c);
        fSubtotalsOnly = new JCheckBox(ResourceBundleHelper.getString(bundle, "PrintSubtotalsOnly"));
        fSubtotalsOnly.setSelected(layout.isPrintSubtotalsOnly());
        layoutControlers.add(fSubtotalsOnly, c);
        // The vertical glue with weight 1 takes up the spare height, so the controls stay packed
        // at the top of the west panel.
        c.gridheight = GridBagConstraints.REMAINDER;
        c.weighty = 1;
        layoutControlers.add(Box.createVerticalGlue(), c);

        fPagePreview = new PrintLayoutPreview();
        // The preview gets the clone's Layout object, which is the one the check box listener
        // changes before it calls revalidate and repaint.
        fPagePreview.setPrintLayout(layout);

        layoutPanel.add(layoutControlers, BorderLayout.WEST);
        layoutPanel.add(fPagePreview, BorderLayout.CENTER);

        // The Settings buttons open the header or footer dialog and return at once without
        // repainting; each check box writes its state into the clone's layout, and then the
        // preview is revalidated and repainted.
        ActionListener buttonsListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object object = e.getSource();
                if (object == fSetupHeader) {
                    doSetupHeader();
                    return;
                }
                if (object == fSetupFooter) {
                    doSetupFooter();
                    return;
                }
                if (object == fDrawHeader)
                    fControl.getLayout().setPrintHeader(fDrawHeader.isSelected());
                else if (object == fDrawFooter)
                    fControl.getLayout().setPrintFooter(fDrawFooter.isSelected());
                else if (object == fDrawColumnSeparator)
                    fControl.getLayout().setPrintColumnDividers(fDrawColumnSeparator.isSelected());
                else if (object == fDrawRowSeparator)
                    fControl.getLayout().setPrintRowDividers(fDrawRowSeparator.isSelected());
                else if (object == fDrawColumnTitles)
                    fControl.getLayout().setPrintColumnTitles(fDrawColumnTitles.isSelected());
                else if (object == fSubtotalsOnly)
                    fControl.getLayout().setPrintSubtotalsOnly(fSubtotalsOnly.isSelected());
                fPagePreview.revalidate();
                fPagePreview.repaint();
            }
        };
        fDrawHeader.addActionListener(buttonsListener);
        fDrawFooter.addActionListener(buttonsListener);
        fDrawColumnSeparator.addActionListener(buttonsListener);
        fDrawRowSeparator.addActionListener(buttonsListener);
        fDrawColumnTitles.addActionListener(buttonsListener);
        fSubtotalsOnly.addActionListener(buttonsListener);
        fSetupHeader.addActionListener(buttonsListener);
        fSetupFooter.addActionListener(buttonsListener);

        fContentPanel.add(koLayoutStep, layoutPanel);

        // create main buttons pane
        fCancel = new JButton(ResourceBundleHelper.getString(bundle, "ButtonCancel"));
        fOK = new JButton(ResourceBundleHelper.getString(bundle, "ButtonOK"));

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(fCancel);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(fOK);

        // Attach to main panel
        getContentPane().add(fContentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        // Closing the window with the title-bar control is handled like Cancel.
        SymWindow aSymWindow = new SymWindow();
        addWindowListener(aSymWindow);

        SymAction aActions = new SymAction();
        fOK.addActionListener(aActions);
        fCancel.addActionListener(aActions);

        EnableButtons();

        // A fixed starting size, centered on the parent frame; the dialog stays resizable.
        setSize(400, 400);
        setLocationRelativeTo(parent);
    }

    private void EnableButtons() {
    }

    /** Window Events */
    class SymWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == PrintLayoutDialog.this)
                doCloseWindow(event);
        }
    }


    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if (object == fOK)
                doOK(event);
            else if (object == fCancel)
                doCancel(event);
        }
    }

    /**
     * Each close path only hides the dialog and does not dispose it, so the caller can still read
     * isOK and getMetadata() afterwards.
     */
    void doCloseWindow(WindowEvent event) {
        isOK = false;
        setVisible(false);
    }

    void doOK(java.awt.event.ActionEvent event) {
        isOK = true;
        setVisible(false);
    }

    void doCancel(java.awt.event.ActionEvent event) {
        isOK = false;
        setVisible(false);
    }

    /**
     * Opens the editor filled with the current left, center and right header text; only if it
     * reports OK are all three parts copied back into the clone's layout, so cancelling it leaves
     * the header unchanged.
     */
    private void doSetupHeader() {
        HeaderFooterDialog dlog = new HeaderFooterDialog(parent, ResourceBundleHelper.getString(bundle, "QuickReportHeaderSettings"),
                fControl.getLayout().getHeaderLeft(),
                fControl.getLayout().getHeaderCenter(),
                fControl.getLayout().getHeaderRight());
        dlog.show();
        if (dlog.isOK) {
            fControl.getLayout().setHeaderLeft(dlog.getLeftPart());
            fControl.getLayout().setHeaderCenter(dlog.getCenterPart());
            fControl.getLayout().setHeaderRight(dlog.getRightPart());
        }
    }

    /**
     * Same flow as doSetupHeader, but for the three footer parts.
     */
    private void doSetupFooter() {
        HeaderFooterDialog dlog = new HeaderFooterDialog(parent, ResourceBundleHelper.getString(bundle, "QuickReportFooterSettings"),
                fControl.getLayout().getFooterLeft(),
                fControl.getLayout().getFooterCenter(),
                fControl.getLayout().getFooterRight());
        dlog.show();
        if (dlog.isOK) {
            fControl.getLayout().setFooterLeft(dlog.getLeftPart());
            fControl.getLayout().setFooterCenter(dlog.getCenterPart());
            fControl.getLayout().setFooterRight(dlog.getRightPart());
        }
    }

    /**
     * The combo offers FUNC_NAMES entries 1 through 5 only, so an entry at index 0 can be shown in
     * a cell but cannot be picked from this editor. A single editor instance is shared by all of
     * the function table's columns.
     */
    private void setupSumTableEditors() {
        JComboBox comboBox = new JComboBox();
        for (int i = 1; i <= 5; i++)
            comboBox.addItem(Group.FUNC_NAMES[i]);
        DefaultCellEditor editor = new DefaultCellEditor(comboBox);
        for (int i = 0; i < fSumColumns.getColumnCount(); i++) {
            TableColumn aColumn = fSumColumns.getColumnModel().getColumn(i);
            aColumn.setCellEditor(editor);
        }
    }

    /**
     * Returns the edited clone whether or not OK was pressed, so the caller must check isOK before
     * using it in place of the object it passed in.
     */
    public MetadataImpl getMetadata() {
        return fControl;
    }
}
