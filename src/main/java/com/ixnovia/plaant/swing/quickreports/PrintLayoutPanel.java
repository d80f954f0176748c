/*
 * Edits the grouping, subtotal and print-layout parts of the report metadata held by the given
 * MetadataDialog. The upper half has two side-by-side tables whose rows line up one to one: a page
 * row, a document row, and one row per sort rule. The left table switches each group and its count
 * on or off. The right table picks an aggregate function for each numeric column within that
 * group. The lower half holds checkboxes that write straight into the metadata Layout, next to a
 * preview that draws that Layout. After sort rules or columns change, updateList must be called so
 * both tables are rebuilt.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Group;
import com.ixnovia.plaant.metadata.Layout;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.swing.dialogs.MetadataDialog;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Allows developer to define the look of the report.
 */
public class PrintLayoutPanel extends JPanel {
	private JTable fGroupTable;
	/**
	 * Kept so updateList can notify it; the model stores nothing itself and reads every value from
	 * the metadata on each call.
	 */
	private GroupTableModel groupTableModel;
	private JTable fSumColumns;
	/**
	 * Unlike the group model, this one caches its numeric column list, so it only sees column
	 * changes after sortChanged rebuilds that list.
	 */
	private SumColumnsTableModel sumColumnsTableModel;
	private JSplitPane fContentPanel;
	private JCheckBox fDrawColumnSeparator;
	private JCheckBox fDrawRowSeparator;
	private JCheckBox fDrawHeader;
	private JCheckBox fDrawFooter;
	private JCheckBox fDrawColumnTitles;
	private JCheckBox fSubtotalsOnly;
	private JCheckBox fLandscape;
	private JButton fSetupHeader;
	private JButton fSetupFooter;
	/**
	 * Receives the Layout object in updateCheckboxes, and is revalidated and repainted after each
	 * checkbox change.
	 */
	private PrintLayoutPreview fPagePreview;
	private DefaultMutableTreeNode fFieldsTree;
	private DbBrowser fDbDef;
    /**
     * Every read and write goes through getMetadata() at the moment of use; only the preview is
     * handed a Layout object, once per updateCheckboxes call.
     */
    private final MetadataDialog metadataDialog;
	/**
	 * Resolved once per instance from the environment's client bundle name and locale; all labels,
	 * column titles and the page and document row texts come from it.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
	private String koGroupStep = ResourceBundleHelper.getString(bundle, "Subtotals");
	private String koLayoutStep = ResourceBundleHelper.getString(bundle, "PrintLayout");

	// -------------------- groups table model
	class GroupTableModel extends AbstractTableModel {

		/**
		 * Rows 0 and 1 are the fixed page and document groups, and row n (n of 2 or more) maps to
		 * sort rule n-2, so the group list follows the sort order. Column 0 enables the group,
		 * column 1 shows its name and column 2 enables its count.
		 */
		public GroupTableModel() {
		}

		/**
		 * @see TableModel#getColumnClass(int)
		 */
		@Override
		public Class getColumnClass(int colIdx) {
			if (colIdx == 0)
				return Boolean.class;
			else if (colIdx == 1)
				return String.class;
			else if (colIdx == 2)
				return Boolean.class;
			else
				throw new IllegalArgumentException("Only 0,1,2 are supported");
		}

		/**
		 * @see TableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int col) {
			if (col == 0)
				return ResourceBundleHelper.getString(bundle, "Enable");
			else if (col == 1)
				return ResourceBundleHelper.getString(bundle, "Group");
			else if (col == 2)
				return ResourceBundleHelper.getString(bundle, "Count");
			else
				throw new IllegalArgumentException("Only 0,1,2 are supported");
		}

		/**
		 * @see TableModel#getRowCount()
		 */
		public int getRowCount() {
			// With no Sort object only the two fixed rows exist; for example, three sort rules
			// give five rows.
			Sort sorts = metadataDialog.getMetadata().getSort();
			if (sorts == null)
				return 2;
			else
				return 2 + sorts.getRulesCount();
		}

		/**
		 * @see TableModel#getColumnCount()
		 */
		public int getColumnCount() {
			return 3;
		}

		/**
		 * @see TableModel#getValueAt(int,int)
		 */
		public Object getValueAt(int row, int col) {
			// For the three supported columns, the fixed rows read the page and report flags
			// straight from Group and return here, never reaching the sort lookup below.
			if (row == 0) {
				if (col == 0)
					return new Boolean(metadataDialog.getMetadata().getGroup().isGroupPage());
				else if (col == 1)
					return "<" + ResourceBundleHelper.getString(bundle, "Page") + ">";
				else if (col == 2)
					return new Boolean(metadataDialog.getMetadata().getGroup().isCountForPage());
			} else if (row == 1) {
				if (col == 0)
					return new Boolean(metadataDialog.getMetadata().getGroup().isGroupReport());
				else if (col == 1)
					return "<" + ResourceBundleHelper.getString(bundle, "Document") + ">";
				else if (col == 2)
					return new Boolean(metadataDialog.getMetadata().getGroup().isCountForReport());
			}

			// Rows from 2 up index the sort rules: the group is keyed by the rule column's column
			// name, while the displayed text comes from its database field.
			Sort sorts = metadataDialog.getMetadata().getSort();

			if (col == 0)
				return new Boolean(metadataDialog.getMetadata().getGroup().isGroupEnabled(sorts.getRule(row - 2)
						.getColumn().getColumnName()));
			else if (col == 1)
				return sorts.getRule(row - 2).getColumn().getDbField().toString();
			else if (col == 2)
				return new Boolean(metadataDialog.getMetadata().getGroup().isCountForGroup(
						sorts.getRule(row - 2).getColumn().getColumnName()));
			else
				throw new IllegalArgumentException("Only 0,1,2 are supported");

		}

		/**
		 * @see TableModel#isCellEditable(int,int)
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			// The count flag of the fixed page and document rows is shown but read-only here,
			// while the enable column can be edited on every row.
			boolean retVal = false;
			if (col == 0)
				retVal = true;
			else if (col == 2 && row > 1)
				retVal = true;

			return retVal;
		}

		/**
		 * @see TableModel#setValueAt(Object,int,int)
		 */
		@Override
		public void setValueAt(Object value, int row, int col) {
			// A non-Boolean value is ignored entirely: nothing is stored, touched or fired.
			if (value instanceof Boolean) {
				if (row == 0) {
					if (col == 0)
						metadataDialog.getMetadata().getGroup().setGroupPage((Boolean) value);
					else if (col == 2)
						metadataDialog.getMetadata().getGroup().setCountForPage((Boolean) value);
				} else if (row == 1) {
					if (col == 0)
						metadataDialog.getMetadata().getGroup().setGroupReport((Boolean) value);
					else if (col == 2)
						metadataDialog.getMetadata().getGroup().setCountForReport((Boolean) value);
				} else {
					Sort sorts = metadataDialog.getMetadata().getSort();
					if (col == 0)
						metadataDialog.getMetadata().getGroup().setGroupEnabled(sorts.getRule(row - 2).getColumn()
								.getColumnName(), (Boolean) value);
					else if (col == 2)
						metadataDialog.getMetadata().getGroup().setCountForGroup(
								sorts.getRule(row - 2).getColumn().getColumnName(), (Boolean) value);
				}

                // The cell event makes the table call getValueAt again, which now returns the
                // value just stored in the metadata.
                metadataDialog.touchMetadataViewName();
                fireTableCellUpdated(row, col);
			}
		}

		/**
		 * Sort rules change both the row count and what each row means, so all data is refreshed;
		 * the column set stays at three.
		 */
		public void sortChanged() {
			fireTableDataChanged();
		}
	}

	// -------------------- subtotals table model
	class SumColumnsTableModel extends AbstractTableModel {

		/**
		 * Table columns are the metadata columns whose field type is INTEGER_TYPE or NUMERIC_TYPE,
		 * in metadata order. Rows are the same groups as in GroupTableModel, and each cell holds
		 * that column's aggregate function for that group.
		 */
		Columns cols;
		ArrayList colsList = new ArrayList();

		/**
		 * Creates list of Columns to edit
		 */
		private void updateColumsList() {
            // Columns are read again on every rebuild, and clearing first keeps entries from
            // piling up. For example, columns name (text), qty (integer) and price (numeric) give
            // two table columns, qty and price.
            cols = metadataDialog.getMetadata().getColumns();

			colsList.clear();

			// Fill vector colsList with summable columns
			for (int i = 0; i < cols.getColumnCount(); i++) {
				Column col = cols.getColumn(i);
				if (col.getDbField().getType().equals(DbFieldType.INTEGER_TYPE)
						|| col.getDbField().getType().equals(DbFieldType.NUMERIC_TYPE))
					colsList.add(col);
			}
		}

		public SumColumnsTableModel() {
			updateColumsList();
		}

		/**
		 * @see TableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int col) {
			// Header text is the database field's string form, the same text the group table shows
			// for sort rules.
			return ((Column) colsList.get(col)).getDbField().toString();
		}

		/**
		 * @see TableModel#getRowCount()
		 */
		public int getRowCount() {
			Sort sorts = metadataDialog.getMetadata().getSort();

			if (sorts == null)
				return 2;
			else
				return 2 + sorts.getRulesCount();
		}

		/**
		 * @see TableModel#getColumnCount()
		 */
		public int getColumnCount() {
			return colsList.size();
		}

		/**
		 * @see TableModel#getValueAt(int,int)
		 */
		public Object getValueAt(int row, int col) {
			// Group IDs mirror the group table: reserved IDs for the page and report rows,
			// otherwise the sort rule's column name, so both tables address the same group on each
			// row.
			String groupID;
			if (row == 0)
				groupID = "__pageGroup__";
			else if (row == 1)
				groupID = "__reportGroup__";
			else {
				Sort sorts = metadataDialog.getMetadata().getSort();
				groupID = sorts.getRule(row - 2).getColumn().getColumnName();
			}
			// The stored function ID is turned into an index and then into its display name;
			// setValueAt runs the reverse path, from name to index to ID.
			return Group.FUNC_NAMES[Group.getFuncIdxByID(((Column) colsList.get(col)).getGroupFunction(groupID))];
		}

		/**
		 * @see TableModel#isCellEditable(int,int)
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			// Every cell is editable, including those in the page and document rows.
			return true;
		}

		/**
		 * @see TableModel#setValueAt(Object,int,int)
		 */
		@Override
		public void setValueAt(Object value, int row, int col) {
			String groupID;
			if (row == 0)
				groupID = "__pageGroup__";
			else if (row == 1)
				groupID = "__reportGroup__";
			else {
				Sort sorts = metadataDialog.getMetadata().getSort();
				groupID = sorts.getRule(row - 2).getColumn().getColumnName();
			}
			((Column) colsList.get(col)).setGroupFunction(groupID, Group.FUNC_IDS[Group.getFuncIdxByName(value
					.toString())]);
            // Marks the metadata as changed; the cell event then rereads the stored function
            // through getValueAt.
            metadataDialog.touchMetadataViewName();
            fireTableCellUpdated(row, col);
		}

		/**
		 * Order matters here. The column list must be rebuilt before the structure event, because
		 * JTable then recreates its TableColumns from getColumnCount and getColumnName and drops
		 * their cell editors. setupSumTableEditors reinstalls the combo editor on the new columns.
		 */
		public void sortChanged() {
			updateColumsList();
			fireTableStructureChanged();
			setupSumTableEditors();
			fireTableDataChanged();
		}
	}

	// --------------------

	/**
	 * Creates a new PrintLayoutPanel object.
	 * 
	 * @param metadataDialog the dialog holding the edited metadata
	 */
	public PrintLayoutPanel(MetadataDialog metadataDialog) {
		// Assigned before the table models are built, because both read the metadata through it,
		// and the subtotal model builds its column list in its constructor.
		this.metadataDialog = metadataDialog;
		fDbDef = Environment.get().getBrowser();

		setLayout(new BorderLayout(0, 0));

		// Create the group panel & its content
		JPanel groupPanel = new JPanel();
		groupPanel.setLayout(new BorderLayout(0, 0));

		groupTableModel = new GroupTableModel();
		fGroupTable = new JTable(groupTableModel);
		fGroupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fGroupTable.setAutoCreateColumnsFromModel(true);

		JScrollPane scrollPane = new JScrollPane(fGroupTable);

		sumColumnsTableModel = new SumColumnsTableModel();
		fSumColumns = new JTable(sumColumnsTableModel);
		fSumColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Runs after the JTable has created its columns from the model; called any earlier, it
		// would find no columns to give an editor.
		setupSumTableEditors();
		JScrollPane scrollPane2 = new JScrollPane(fSumColumns);

		// Group table on the left and subtotal table on the right; both count two plus the number
		// of sort rules, so their rows match.
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scrollPane, scrollPane2);
		split.setDividerLocation(150);
		groupPanel.add(split);

		// Layout panel
		JPanel layoutPanel = new JPanel();
		layoutPanel.setLayout(new BorderLayout());

		JPanel layoutControlers = new JPanel();
		layoutControlers.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));

		layoutControlers.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// The west anchor aligns controls to the left. gridwidth REMAINDER ends a row, so each
		// print checkbox shares a row with its Settings button. After the footer row gridwidth
		// stays REMAINDER, so each later checkbox gets a row of its own.
		c.anchor = GridBagConstraints.WEST;

		// Only enables or disables the two Settings buttons; buttonsListener, also registered on
		// these two checkboxes, is what writes the metadata.
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fSetupHeader.setEnabled(fDrawHeader.isSelected());
				fSetupFooter.setEnabled(fDrawFooter.isSelected());
			}
		};

		fDrawHeader = new JCheckBox(ResourceBundleHelper.getString(bundle, "PrintHeader"));
		fDrawHeader.addActionListener(al);
		layoutControlers.add(fDrawHeader, c);
		fSetupHeader = new JButton(ResourceBundleHelper.getString(bundle, "Settings") + "...");
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		layoutControlers.add(fSetupHeader, c);

		fDrawFooter = new JCheckBox(ResourceBundleHelper.getString(bundle, "PrintFooter"));
		fDrawFooter.addActionListener(al);
		c.gridwidth = 1;
		layoutControlers.add(fDrawFooter, c);
		fSetupFooter = new JButton(ResourceBundleHelper.getString(bundle, "Settings") + "...");
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		layoutControlers.add(fSetupFooter, c);

		fDrawColumnSeparator = new JCheckBox(ResourceBundleHelper.getString(bundle, "ColumnDivider"));
		layoutControlers.add(fDrawColumnSeparator, c);

		fDrawRowSeparator = new JCheckBox(ResourceBundleHelper.getString(bundle, "RowDivider"));
		layoutControlers.add(fDrawRowSeparator, c);

		fDrawColumnTitles = new JCheckBox(ResourceBundleHelper.getString(bundle, "ColumnHeaders"));
		layoutControlers.add(fDrawColumnTitles, c);

		fLandscape = new JCheckBox(ResourceBundleHelper.getString(bundle, "Landscape"));
		layoutControlers.add(fLandscape, c);

		fSubtotalsOnly = new JCheckBox(ResourceBundleHelper.getString(bundle, "PrintSubtotalsOnly"));
		layoutControlers.add(fSubtotalsOnly, c);

		// Empty space at the end
		c.gridheight = GridBagConstraints.REMAINDER; // end column
		// The glue closes the column and takes all extra vertical space through weighty 1, pushing
		// the controls to the top.
		c.weighty = 1.0;
		layoutControlers.add(Box.createVerticalGlue(), c);

		fPagePreview = new PrintLayoutPreview();

		// Needs every checkbox, both buttons and the preview to exist. It runs before
		// buttonsListener is attached, and setSelected fires no action events, so this sync
		// neither writes back nor touches the metadata.
		updateCheckboxes();

		layoutPanel.add(layoutControlers, BorderLayout.WEST);

		layoutPanel.add(fPagePreview, BorderLayout.CENTER);

		// Listen for checkbox and button actions
		ActionListener buttonsListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object object = e.getSource();

				// Header/Footer
				if (object == fSetupHeader) {
					doSetupHeader();
					return;
				} else if (object == fSetupFooter) {
					doSetupFooter();
					return;
				}

				// Set layout preferences
				if (object == fDrawHeader)
					metadataDialog.getMetadata().getLayout().setPrintHeader(fDrawHeader.isSelected());
				else if (object == fDrawFooter)
					metadataDialog.getMetadata().getLayout().setPrintFooter(fDrawFooter.isSelected());
				else if (object == fDrawColumnSeparator)
					metadataDialog.getMetadata().getLayout().setPrintColumnDividers(fDrawColumnSeparator.isSelected());
				else if (object == fDrawRowSeparator)
					metadataDialog.getMetadata().getLayout().setPrintRowDividers(fDrawRowSeparator.isSelected());
				else if (object == fDrawColumnTitles)
					metadataDialog.getMetadata().getLayout().setPrintColumnTitles(fDrawColumnTitles.isSelected());
				else if (object == fLandscape)
					metadataDialog.getMetadata().getLayout().setLandscape(fLandscape.isSelected());
				else if (object == fSubtotalsOnly)
					metadataDialog.getMetadata().getLayout().setPrintSubtotalsOnly(fSubtotalsOnly.isSelected());

                // Reached for checkboxes only: after the flag is stored, the metadata is marked
                // changed and the preview is laid out and repainted from the same Layout object.
                metadataDialog.touchMetadataViewName();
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
		fLandscape.addActionListener(buttonsListener);
		fSetupHeader.addActionListener(buttonsListener);
		fSetupFooter.addActionListener(buttonsListener);

		// The content panel
		fContentPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, groupPanel, layoutPanel);
		fContentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 10, 4));
		fContentPanel.setDividerLocation(150);

		add(fContentPanel, BorderLayout.CENTER);
	}

	// Invokes HeaderFooterDialog and stores results
	private void doSetupHeader() {
		// The dialog's parent is cast to Frame, so the dialog must be parented by a Frame; the
		// current left, center and right header parts pre-fill it.
		HeaderFooterDialog dlog = new HeaderFooterDialog((Frame) metadataDialog.getParent(), ResourceBundleHelper
						.getString(bundle, "QuickReportHeaderSettings"),
						metadataDialog.getMetadata().getLayout().getHeaderLeft(), metadataDialog.getMetadata().getLayout().getHeaderCenter(),
						metadataDialog.getMetadata().getLayout().getHeaderRight());
		dlog.show();
		// The three parts are written back and the metadata touched only when isOK is set after
		// show returns; otherwise the Layout stays unchanged.
		if (dlog.isOK) {
			metadataDialog.getMetadata().getLayout().setHeaderLeft(dlog.getLeftPart());
			metadataDialog.getMetadata().getLayout().setHeaderCenter(dlog.getCenterPart());
			metadataDialog.getMetadata().getLayout().setHeaderRight(dlog.getRightPart());
            metadataDialog.touchMetadataViewName();
        }
	}

	// Invokes HeaderFooterDialog and stores results
	private void doSetupFooter() {
		// Same flow as doSetupHeader, using the footer title and the three footer parts.
		HeaderFooterDialog dlog = new HeaderFooterDialog((Frame) metadataDialog.getParent(), ResourceBundleHelper
						.getString(bundle, "QuickReportFooterSettings"), metadataDialog.getMetadata()
						.getLayout().getFooterLeft(), metadataDialog.getMetadata().getLayout().getFooterCenter(), metadataDialog.getMetadata().getLayout()
						.getFooterRight());
		dlog.show();
		if (dlog.isOK) {
			metadataDialog.getMetadata().getLayout().setFooterLeft(dlog.getLeftPart());
			metadataDialog.getMetadata().getLayout().setFooterCenter(dlog.getCenterPart());
			metadataDialog.getMetadata().getLayout().setFooterRight(dlog.getRightPart());
            metadataDialog.touchMetadataViewName();
        }
	}

	// Initializes function to column usage
	private void setupSumTableEditors() {
		// Create value function editor
		JComboBox comboBox = new JComboBox();
		// Only FUNC_NAMES entries 1 to 5 can be chosen, though getValueAt displays whatever index
		// getFuncIdxByID returns.
		int i;
		for (i = 1; i <= 5; i++)
			comboBox.addItem(Group.FUNC_NAMES[i]);
		// One editor instance is shared by all columns; JTable edits a single cell at a time.
		DefaultCellEditor editor = new DefaultCellEditor(comboBox);

		// assign editor to columns
		for (i = 0; i < fSumColumns.getColumnCount(); i++) {
			TableColumn aColumn = fSumColumns.getColumnModel().getColumn(i);
			aColumn.setCellEditor(editor);
		}
	}

	// Updates checkbox selection from printLayout object values
	private void updateCheckboxes() {
		// Read once; the preview gets this same object, so flags later set through buttonsListener
		// show up on its next repaint.
		Layout layout = metadataDialog.getMetadata().getLayout();

		fDrawHeader.setSelected(layout.isPrintHeader());
		fDrawFooter.setSelected(layout.isPrintFooter());
		fDrawColumnSeparator.setSelected(layout.isPrintColumnDividers());
		fDrawRowSeparator.setSelected(layout.isPrintRowDividers());
		fDrawColumnTitles.setSelected(layout.isPrintColumnTitles());
		fSubtotalsOnly.setSelected(layout.isPrintSubtotalsOnly());
		fLandscape.setSelected(layout.isLandscape());

		// Enables the Settings buttons by the same rule as the al listener in the constructor.
		fSetupFooter.setEnabled(layout.isPrintFooter());
		fSetupHeader.setEnabled(layout.isPrintHeader());

		fPagePreview.setPrintLayout(layout);
	}

	/**
	 * Updates both tables from the sort rule list.
	 */
	public void updateList() {
		// The subtotal model goes first because its sortChanged rebuilds columns and editors; the
		// group rows follow, then the checkboxes and preview are synced from the current Layout.
		sumColumnsTableModel.sortChanged();
		groupTableModel.sortChanged();

		updateCheckboxes();

		fGroupTable.revalidate();
		fSumColumns.revalidate();
		fContentPanel.revalidate();
		fPagePreview.revalidate();
	}
}
