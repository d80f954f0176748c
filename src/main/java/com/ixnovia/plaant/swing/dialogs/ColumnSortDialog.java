/*
 * Modal dialog that edits an ordered list of sort rules held in a Sort, shown as a two-column
 * table of field name and ascending/descending order. The inner table model reads and writes the
 * shared fSort directly, so every add, delete, move or order change is applied at once to the Sort
 * given to the constructor. The caller reads isOK after the dialog hides, then calls getSort.
 * Every button goes through one action listener that dispatches to the do* methods, which pass the
 * table's selected row to the model. A selection listener enables Delete, Up and Down from the
 * selected row's position.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class ColumnSortDialog extends JDialog  {
	/**
	 * Set to true only by doOK; Cancel and closing the window leave it false, so callers check it
	 * once the modal dialog has been hidden.
	 */
	public boolean isOK = false;
	/**
	 * Rules being edited; never null after the constructor, which substitutes an empty Sort when
	 * given none.
	 */
	Sort fSort;
	Column fCol;
	JTable fSortTable;
	
	JButton fAddSortButton;
	JButton fDeleteSortButton;
	JButton fUpSortButton;
	JButton fDownSortButton;
	JButton fCancel;
	JButton fOK;
	
	private String deskName;
	/**
	 * Declared before the two order labels below because field initializers run in textual order
	 * and those labels are read from this bundle.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
	
	/**
	 * These localized labels are both what the Orientation column shows and what setValueAt
	 * compares against to decide a rule's direction, so the combo box must offer exactly these
	 * strings.
	 */
	private String koAscOrder = ResourceBundleHelper.getString(bundle, "Ascending");
	private String koDescOrder = ResourceBundleHelper.getString(bundle, "Descending");
	
	/**
	 * Adapts fSort to the JTable: row i is rule i, column 0 shows the field's human name with HTML
	 * tags removed, and column 1 shows the order label.
	 */
	class SortTableModel extends AbstractTableModel {
	    public SortTableModel() {}
	    public String getColumnName(int col) {
	        switch (col) {
	            case 0:
	                return ResourceBundleHelper.getString(bundle, "SortBy");
	            default:
	                return ResourceBundleHelper.getString(bundle, "Orientation");
	        }
	    }
	    /**
	     * The null check only matters if fSort were unset; the constructor always assigns it.
	     */
	    public int getRowCount()    { if(fSort==null) return 0; else return fSort.getRulesCount(); }
	    public int getColumnCount() { return 2; }
	    public Object getValueAt(int row, int col) {
	    	if(col==0){
	    		return Messages.removeHtmlTags(fSort.getRule(row).getColumn().getDbField().getHumanName());
	    	}else
	    		return fSort.getRule(row).isDescending()?koDescOrder:koAscOrder;
	    }
	    public boolean isCellEditable(int row, int col) { return true; }
	    /**
	     * Only the order column writes back to the rule; any value not equal to the descending
	     * label, such as the ascending label, makes the rule ascending. Edits in column 0 change
	     * nothing but still fire a cell update.
	     */
	    public void setValueAt(Object value, int row, int col) {
	    	if(col==1){
	    		fSort.getRule(row).setDescending(value.toString().compareTo(koDescOrder)==0);
	    	}
	    	fireTableCellUpdated(row, col);
	    }
	    /**
	     * Opens a column chooser and, if it was confirmed, appends an ascending rule for the
	     * chosen column as the last row. A column whose field does not allow sorting produces a
	     * warning and adds nothing.
	     */
	    public void addNewRule() {
	        if(fSort==null) fSort = new Sort();
	        ColumnChooserDialog chooser = new ColumnChooserDialog(ColumnSortDialog.this, deskName);
	        chooser.show();
	        if(chooser.isOK){
	            Column col = chooser.getChoosenColumn();
	            if(!col.getDbField().isSortEnabled()){
		           MessageDialog.warning(ResourceBundleHelper.getString(bundle, "Msg0022"), 
		        		   LayerManagerController.getLayerManagerController(null).getMainFrame());
	        	   return;
	            }else{
	            	fSort.addRule(new SortRule(col, false));
	            }
	            
	            // The new rule is last, so its row is count-1; e.g. with two rules already
	            // present, the new row is 2.
	            int row = getRowCount() - 1;
	            this.fireTableRowsInserted(row, row);
	            // Adding a row can mean the selected row is no longer the last one, so Down is
	            // recomputed: with row 1 selected and a new row 2, 1 < 2 enables Down.
	            fDownSortButton.setEnabled(fSortTable.getSelectedRow() >= 0 && fSortTable.getSelectedRow() < row);
	        }
	    }
	    public void removeRule(int ruleIdx) {
	        // remove by rule index
	        fSort.getRule(ruleIdx).getColumn();
	        // Tells the table that exactly this row is gone, so row indices stay aligned with the
	        // rule indices in the Sort.
	        fSort.removeRule(ruleIdx);
	        this.fireTableRowsDeleted(ruleIdx, ruleIdx);
	    }

	    /**
	     * Moves a rule one place earlier; index 0 or a negative index (no selection) is ignored.
	     * The selection follows the rule to idx-1, which also runs the selection listener to
	     * refresh the buttons, and both affected rows are repainted; e.g. moving rule 2 selects
	     * row 1 and updates rows 1 to 2.
	     */
	    public void moveRuleUp(int ruleIdx) {
	        if(ruleIdx <= 0) return;
	        fSort.moveRule(ruleIdx, true);
	        fSortTable.getSelectionModel().setSelectionInterval(ruleIdx-1,ruleIdx-1);
	        this.fireTableRowsUpdated(ruleIdx-1, ruleIdx);
	    }
	    /**
	     * Mirror of moveRuleUp: the last row is ignored, otherwise the selection moves to idx+1
	     * and rows idx and idx+1 are repainted.
	     */
	    public void moveRuleDown(int ruleIdx) {
	        if(ruleIdx >= getRowCount()-1) return;
	        fSort.moveRule(ruleIdx, false);
		   fSortTable.getSelectionModel().setSelectionInterval(ruleIdx+1,ruleIdx+1);
	        this.fireTableRowsUpdated(ruleIdx, ruleIdx+1);
	    }
	}
	/**
	 * Builds the table, cell editors, rule buttons and OK/Cancel row, then wires the listeners; a
	 * null sort is replaced by an empty one.
	 */
	public ColumnSortDialog(Frame frame, Sort sort, String deskName) {
		super(frame, true);
		this.deskName = deskName;
		setTitle(ResourceBundleHelper.getString(bundle, "Sort"));
		setResizable(true);
		fSort = sort==null? new Sort():sort;
		getContentPane().setLayout(new BorderLayout(0,0));

		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		contentPanel.setLayout(new BorderLayout(0,0));
		// JTable with scroller
		fSortTable = new JTable(new SortTableModel());
		fSortTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fSortTable.setAutoCreateColumnsFromModel(true);
		
		JScrollPane scrollPane = new JScrollPane(fSortTable);
		contentPanel.add(scrollPane);

		// Detect when sort rule selection changes (to enable sort buttons).
		fSortTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Delete needs any selection, Up needs a row above the selected one and Down a row
                // below it; e.g. with three rows and row 2 selected, Up is enabled and Down is
                // not. The buttons are created later in this constructor, before any selection can
                // occur.
                boolean enable = !fSortTable.getSelectionModel().isSelectionEmpty();
                int row = fSortTable.getSelectedRow();
                fDeleteSortButton.setEnabled(enable);
                fUpSortButton.setEnabled(enable && row>0);
                fDownSortButton.setEnabled(enable && row<fSortTable.getRowCount()-1);
            }
		});
		// The order column is edited through a combo box limited to the two localized labels,
		// which keeps setValueAt's comparison valid.
		TableColumn orderColumn = fSortTable.getColumnModel().getColumn(1);
		JComboBox comboBox = new JComboBox();
		comboBox.addItem(koAscOrder);
		comboBox.addItem(koDescOrder);
		orderColumn.setCellEditor(new DefaultCellEditor(comboBox));

		SetUpSortColumnEditor(fSortTable);

		// Add, Delete, etc
		JPanel sortControlPanel = new JPanel();
		sortControlPanel.setLayout(new FlowLayout());
		fAddSortButton = new JButton(ResourceBundleHelper.getString(bundle, "AddCrit"));
		sortControlPanel.add(fAddSortButton);
		fDeleteSortButton = new JButton(ResourceBundleHelper.getString(bundle, "RemoveCrit"));
        // Delete, Up and Down start disabled because no row is selected yet.
        fDeleteSortButton.setEnabled(false);
        sortControlPanel.add(fDeleteSortButton);
		fUpSortButton = new JButton(ResourceBundleHelper.getString(bundle, "Up"));
        fUpSortButton.setEnabled(false);
        sortControlPanel.add(fUpSortButton);
		fDownSortButton = new JButton(ResourceBundleHelper.getString(bundle, "Down"));
        fDownSortButton.setEnabled(false);
        sortControlPanel.add(fDownSortButton);
        // add to panel
		contentPanel.add(sortControlPanel, BorderLayout.SOUTH);

		// Action buttons
		fCancel = new JButton();
		// The bundle text carries a mnemonic mark: the visible label has it stripped and the
		// mnemonic key is taken from it separately.
		fCancel.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
		fCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
		fOK = new JButton();
		fOK.setText(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonOK")));
		fOK.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonOK")));
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(fCancel);
        buttonPane.add(Box.createRigidArea(new Dimension(10,0)));
        buttonPane.add(fOK);

        this.getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        
        // Packing first gives the dialog its size, which setLocationRelativeTo needs in order to
        // center it on the frame.
        pack();

        this.setLocationRelativeTo(frame);

        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);

        SymAction aActions = new SymAction();
        fOK.addActionListener(aActions);
        fCancel.addActionListener(aActions);
        fAddSortButton.addActionListener(aActions);
        fDeleteSortButton.addActionListener(aActions);
        fUpSortButton.addActionListener(aActions);
        fDownSortButton.addActionListener(aActions);
	}

	private void EnableButtons() {
	}
	class SymWindow extends java.awt.event.WindowAdapter {
		public void windowClosing(java.awt.event.WindowEvent event)	{
			Object object = event.getSource();
			if (object == ColumnSortDialog.this)
                doCloseWindow(event);
		}
	}

    /**
     * Closing through the window frame counts as a cancel.
     */
    void doCloseWindow(java.awt.event.WindowEvent event) {
		isOK = false;
		this.setVisible(false);
	}

	/**
	 * One listener serves every button and dispatches on the event source to the matching handler.
	 */
	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if      (object == ColumnSortDialog.this.fOK) ColumnSortDialog.this.doOK(event);
			else if (object == ColumnSortDialog.this.fCancel) ColumnSortDialog.this.doCancel(event);
			else if (object == ColumnSortDialog.this.fAddSortButton) ColumnSortDialog.this.doAddSortRule();
	        else if (object == ColumnSortDialog.this.fDeleteSortButton) ColumnSortDialog.this.doDeleteSortRule();
	        else if (object == ColumnSortDialog.this.fUpSortButton) ColumnSortDialog.this.doUpSortRule();
	        else if (object == ColumnSortDialog.this.fDownSortButton) ColumnSortDialog.this.doDownSortRule();
			
		}
	}

	void doOK(java.awt.event.ActionEvent event) {
		isOK = true;
		this.setVisible(false);
	}

	void doCancel(java.awt.event.ActionEvent event) {
		isOK = false;
		this.setVisible(false);
	}

	void doMore() {
		isOK = false;
		this.setVisible(false);
	}
	
	/**
	 * Returns the same Sort that was edited, whether the user confirmed or not; callers use isOK
	 * to decide whether to apply it.
	 */
	public Sort getSort() {
		return fSort;
	}
	/**
	 * Installs a ColumnEditor built on a white, borderless, margin-free button as the editor of
	 * the first table column.
	 */
	private void SetUpSortColumnEditor(JTable table) {
		//Set up the editor for the sort cells.
		JButton button = new JButton("");
		button.setBackground(java.awt.Color.white);
		button.setBorderPainted(false);
		button.setMargin(new java.awt.Insets(0, 0, 0, 0));
		ColumnEditor columnEditor = new ColumnEditor(button);
		TableColumn columnColumn = table.getColumnModel().getColumn(0);
		columnColumn.setCellEditor(columnEditor);
		button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				// do nothing
			}
		});
    }
    private void doAddSortRule() {
        SortTableModel model = (SortTableModel)fSortTable.getModel();
        model.addNewRule();
    }
    /**
     * Delete is enabled only while a row is selected, so when reached from the button the index
     * passed here is a valid rule index.
     */
    private void doDeleteSortRule() {
        SortTableModel model = (SortTableModel)fSortTable.getModel();
        model.removeRule(fSortTable.getSelectedRow());
    }
    /**
     * Up and Down act on the selected row; moveRuleUp and moveRuleDown ignore indices at either
     * end of the list.
     */
    private void doUpSortRule() {
        SortTableModel model = (SortTableModel)fSortTable.getModel();
        model.moveRuleUp(fSortTable.getSelectedRow());
    }
    private void doDownSortRule() {
        SortTableModel model = (SortTableModel)fSortTable.getModel();
        model.moveRuleDown(fSortTable.getSelectedRow());
    }

}
