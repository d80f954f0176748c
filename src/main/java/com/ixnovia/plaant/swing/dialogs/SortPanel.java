/*
 * Shows and edits the sort rules of the metadata held by a MetadataDialog as a three-column table
 * (sort column alias, offset, ascending or descending), with add, remove, up and down buttons
 * below it. The inner table model keeps no copy of the rules: every call reads or writes them
 * through metadataDialog.getMetadata().getSort(), so the table always reflects the current Sort
 * object. Button clicks go through SymAction to the do* methods, which queue the change on the
 * event thread, call the model, and then ask the dialog to refresh its panels. Each edit calls
 * touchMetadataViewName on the dialog before the model fires its change event. A selection
 * listener enables the buttons according to the selected row's position.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;
import com.ixnovia.plaant.metadata.SortRuleExpression;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class SortPanel extends JPanel {

	/**
	 * Owning dialog, whose metadata is where every rule shown in the table is read from and
	 * written to.
	 */
	private MetadataDialog metadataDialog;
    
	Column fCol;		
	JTable fSortTable;
	SortTableModel sortTableModel;
	JButton fAddSortButton, fDeleteSortButton, fUpSortButton, fDownSortButton;

    /**
     * Resolved once per panel from the environment's client bundle name and locale, and used for
     * every label and message here.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(
            Environment.get().getClientBundleName(), Environment.get()
                    .getLocale());

	/**
	 * These localized strings are both the text shown in the orientation column and the values
	 * compared in setValueAt to decide the direction, so the editor combo must offer exactly these
	 * two.
	 */
	private String koAscOrder = ResourceBundleHelper.getString(bundle,"Ascending");
	private String koDescOrder = ResourceBundleHelper.getString(bundle,"Descending");							
	
    /**
     * Maps row i to rule i of the current Sort and column 0, 1 or 2 to alias, offset or
     * orientation.
     */
    class SortTableModel extends AbstractTableModel {

        public SortTableModel() { }

        /**
         * Column 0 is SortBy and 1 is Offset; any other index, in practice 2, gets the Orientation
         * header.
         */
        public String getColumnName(int col) {
            switch (col) {
            case 0:
                return ResourceBundleHelper.getString(bundle,"SortBy");
            case 1:
            	return ResourceBundleHelper.getString(bundle,"Offset"); 
            default:
                return ResourceBundleHelper.getString(bundle,"Orientation");
            }
        }

        /**
         * Reports no rows while no Sort object exists, so the other model methods, which assume a
         * Sort, are not asked for any row until addNewRule creates one.
         */
        public int getRowCount() {
        	if (metadataDialog.getMetadata().getSort()==null)
        		return 0;
            return metadataDialog.getMetadata().getSort().getRulesCount();
        }

        public int getColumnCount() {
            return 3;
        }

        public Object getValueAt(int row, int col) {
            if (col == 0) {
                // The alias is shown with HTML tags stripped, since the cell renders plain text.
                return Messages.removeHtmlTags(
                	metadataDialog.getMetadata().getSort().getRule(row).getColumn().getColumnAlias() );
            } else if (col == 1) {
                // The offset is shown as decimal text and parsed back from text in setValueAt.
                return Integer.toString(
                   	metadataDialog.getMetadata().getSort().getRule(row).getOffset());  
            } else {
                return metadataDialog.getMetadata().getSort().getRule(row).isDescending()
                  ? koDescOrder : koAscOrder;
            }
        }

        /**
         * The alias cell is never editable, the offset only when the rule's column has a
         * string-typed database field, and the orientation always.
         */
        public boolean isCellEditable(int row, int col) {
        	if (col==0) return false;
        	if (col==1) {
        		if (metadataDialog.getMetadata().getSort().getRule(row).getColumn().getDbField().isStringType()) 
        			return true;
   				else return false;
        	}
        	return true;
        }

        /**
         * Only columns 1 and 2 are written; an edit to any other column is ignored and fires no
         * event.
         */
        public void setValueAt(Object value, int row, int col) {
            if (col == 1) {
            	int offset = 0;
            	// Text that does not parse as an int, such as "abc" or an empty cell, is logged
            	// and stored as 0, while "12" stores 12; a null value also lands in the catch and
            	// gives 0.
            	try {
            		offset = Integer.parseInt(value.toString());
            	}
            	catch(Throwable th) {
            		Log.warn("Invalid offset.");
            		offset = 0;
            	}
            	metadataDialog.getMetadata().getSort().getRule(row).setOffset(offset);
            	metadataDialog.touchMetadataViewName();
            	fireTableCellUpdated(row, col);
            }
            if (col == 2) {        	
                // Descending only when the chosen text equals koDescOrder exactly; any other
                // value, including koAscOrder, makes the rule ascending.
                metadataDialog.getMetadata().getSort().getRule(row).
                                setDescending(value.toString().compareTo(koDescOrder) == 0);
        	metadataDialog.touchMetadataViewName();
                fireTableCellUpdated(row, col);
            }
        }

        /**
         * Creates the Sort on first use, then shows either the column chooser or the expression
         * dialog and appends a rule at the end only when the user confirms; cancelling leaves the
         * rules unchanged.
         */
        public void addNewRule(boolean isExpression) {

        	if (metadataDialog.getMetadata().getSort() == null) 
        	{
        		metadataDialog.getMetadata().setSort(new Sort());	
        	}

        	if (isExpression == false) {
            ColumnChooserDialog chooser = new ColumnChooserDialog(
                    metadataDialog, metadataDialog.getDeskName());
                chooser.show();

                if (chooser.isOK) {

                    Column col = chooser.getChoosenColumn();
                    // A column whose database field is not sort-enabled is refused with warning
                    // Msg0022 and nothing is added, although a Sort created just above stays in
                    // place even with no rules.
                    if (col.getDbField().isSortEnabled() == false) {
                    	MessageDialog.warning(
                                ResourceBundleHelper.getString(bundle,
                                        "Msg0022"),
                                LayerManagerController.getLayerManagerController(
                                        null).getMainFrame());
                        return;

                    }
                    metadataDialog.getMetadata().getSort().addRule(
                            new SortRule(col, false));
                    metadataDialog.touchMetadataViewName();

                    // Notify changes
                    fireTableDataChanged();
                }
            } else {
                // Starts the expression dialog with empty text; the confirmed text becomes a
                // SortRuleExpression rule.
                FilterExpressionDialog chooser = new FilterExpressionDialog(metadataDialog, "", metadataDialog.getDeskName(), false);
                chooser.show();

                if (chooser.isOK()) {
                	String expression = chooser.getText();
                	metadataDialog.getMetadata().getSort().addRule(
                            new SortRuleExpression(expression, false));
                    metadataDialog.touchMetadataViewName();

                // Notify changes
                fireTableDataChanged();
                }
            }
        }

        /**
         * The index is a table row, which equals the rule index because rows map one to one to
         * rules.
         */
        public void removeRule(int ruleIdx) {

        	Column col = metadataDialog.getMetadata().getSort()
                            .getRule(ruleIdx).getColumn();
        	metadataDialog.getMetadata().getSort().removeRule(ruleIdx);

            metadataDialog.touchMetadataViewName();
            // notify clients
            fireTableDataChanged();
        }

        public void moveRuleUp(int ruleIdx) {
        	// Row 0 cannot move up, and a missing selection (-1) is rejected by the same test.
        	if (ruleIdx <= 0) return;
        	metadataDialog.getMetadata().getSort().moveRule(ruleIdx, true);
        	metadataDialog.touchMetadataViewName();
            // notify clients
            fireTableDataChanged();

            // JTable clears its selection on a full data change, so the moved rule is selected
            // again at its new row; a rule moved up from row 2 ends up selected at row 1.
            fSortTable.getSelectionModel().setSelectionInterval(ruleIdx - 1,
                    ruleIdx - 1);
        }

        public void moveRuleDown(int ruleIdx) {
        	// The last row cannot move down; as in moveRuleUp, the selection is restored
        	// afterwards on the row below.
        	if (ruleIdx >= getRowCount() - 1) return;
        	metadataDialog.getMetadata().getSort().moveRule(ruleIdx, false);
        	metadataDialog.touchMetadataViewName();
            // notify clients
            fireTableDataChanged();
            fSortTable.getSelectionModel().setSelectionInterval(ruleIdx + 1,
                    ruleIdx + 1);
        }
        
        /**
         * Reloads all rows after the metadata was changed from outside this panel.
         */
        public void metadataChanged() {
            fireTableDataChanged();
        }
    }
    
    /**
     * Dispatches by event source to the four buttons registered in the constructor; Add always
     * requests a column rule.
     */
    class SymAction implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == fAddSortButton)
                doAddSortRule(false);
            else if (object == fDeleteSortButton)
                doDeleteSortRule();
            else if (object == fUpSortButton)
                doUpSortRule();
            else if (object == fDownSortButton)
                doDownSortRule();
        }
    }

    public SortPanel(MetadataDialog metadataDialog) {
		super();
		this.metadataDialog = metadataDialog;
		
		setLayout(new BorderLayout(0,0));
		
		// contentPanel
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 4));
		
		{
			contentPanel.setLayout(new BorderLayout(0,0));

			sortTableModel = new SortTableModel();

			// fSortTable
			fSortTable = new JTable(sortTableModel);
			// Single selection ensures getSelectedRow names the one rule that delete, up and down
			// act on.
			fSortTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			fSortTable.setAutoCreateColumnsFromModel(true);
			JScrollPane scrollPane = new JScrollPane(fSortTable);
			contentPanel.add(scrollPane);

			
			// Delete needs any selection, Up any row but the first, Down any row but the last;
			// with three rows and row 2 selected, Delete and Up are enabled and Down is not.
			fSortTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			        public void valueChanged(ListSelectionEvent e) {
			            boolean enable = !fSortTable.getSelectionModel().isSelectionEmpty();
			            int row = fSortTable.getSelectedRow();
			            
			            fDeleteSortButton.setEnabled(enable);
			            fUpSortButton.setEnabled(enable && row > 0);
			            fDownSortButton.setEnabled(enable && row < fSortTable.getRowCount()-1);
			        }
			        });

						
	        // The orientation column uses a combo offering only the two localized labels, so
	        // setValueAt always receives one of them.
	        TableColumn orderColumn = fSortTable.getColumnModel()
	                .getColumn(2);

			JComboBox comboBox = new JComboBox();
			comboBox.addItem(koAscOrder);
			comboBox.addItem(koDescOrder);
			orderColumn.setCellEditor(new DefaultCellEditor(comboBox));


			
			// sortControlPanel
			JPanel sortControlPanel = new JPanel();
			sortControlPanel.setLayout(new FlowLayout());			

			fAddSortButton = new JButton(ImageLoader.get("general/Add16.gif"));
			fAddSortButton.setToolTipText(ResourceBundleHelper.getString(bundle,"AddCrit"));
			fAddSortButton.setMargin(new Insets(0,0,0,0));

			// Add sort button
			sortControlPanel.add(fAddSortButton);
			
			fDeleteSortButton = new JButton(ImageLoader.get("general/Remove16.gif"));
			fDeleteSortButton.setToolTipText(ResourceBundleHelper.getString(bundle,"RemoveCrit"));
			fDeleteSortButton.setMargin(new Insets(0,0,0,0));			
			// Delete, up and down start disabled because no row is selected yet; the selection
			// listener enables them.
			fDeleteSortButton.setEnabled(false);

			// Remove sort button
			sortControlPanel.add(fDeleteSortButton);

			fUpSortButton = new JButton(ImageLoader.get("navigation/Up16.gif"));
			fUpSortButton.setToolTipText(ResourceBundleHelper.getString(bundle,"Up"));
			fUpSortButton.setMargin(new Insets(0,0,0,0));
			fUpSortButton.setEnabled(false);

			// Up sort button
			sortControlPanel.add(fUpSortButton);

			fDownSortButton = new JButton(ImageLoader.get("navigation/Down16.gif"));
			fDownSortButton.setToolTipText(ResourceBundleHelper.getString(bundle,"Down"));
			fDownSortButton.setMargin(new Insets(0,0,0,0));			
			fDownSortButton.setEnabled(false);

			// Down button
			sortControlPanel.add(fDownSortButton);
			
			contentPanel.add(sortControlPanel, BorderLayout.SOUTH);
		}
		this.add(contentPanel, BorderLayout.CENTER);
		
		// ActionListener
		SymAction aActions = new SymAction();
        fAddSortButton.addActionListener(aActions);
        fDeleteSortButton.addActionListener(aActions);
        fUpSortButton.addActionListener(aActions);
        fDownSortButton.addActionListener(aActions);
		
	}
		
	private void EnableButtons() {
	}    
	
	/**
	 * Add a new sort rule
	 * @param isExpression true to add an expression rule, false to add a column rule
	 */
	private void doAddSortRule(final boolean isExpression) {
		// The change runs later on the event queue, after the click has been handled, and the
		// model is taken from the table at that time.
		EventQueue.invokeLater(
				new Runnable() {
					public void run() {
						SortTableModel model = (SortTableModel) fSortTable.getModel();
						model.addNewRule(isExpression);
						
						// The dialog refreshes its other panels and repaints after every change
						// made here.
						metadataDialog.updatePanels();
						metadataDialog.repaint();
					}
				}
		);
	}

	/**
	 * Delete selected column from sorting
	 */
	private void doDeleteSortRule() {
		EventQueue.invokeLater(
				new Runnable() {
					public void run() {
						SortTableModel model = (SortTableModel) fSortTable.getModel();
						// The selected row is read when the queued task runs, not at the moment of
						// the click.
						model.removeRule(fSortTable.getSelectedRow());

						metadataDialog.updatePanels();
						metadataDialog.repaint();
					}
				}
		);
	}
	
	/**
	 * Move selected column up
	 */
	private void doUpSortRule() {
		EventQueue.invokeLater(
				new Runnable() {
					public void run() {
						SortTableModel model = (SortTableModel) fSortTable.getModel();
						model.moveRuleUp(fSortTable.getSelectedRow()); 

						metadataDialog.updatePanels();
						metadataDialog.repaint();
					}
				}
		);
	}

	/**
	 * Move selected column down
	 */
	private void doDownSortRule() {
		EventQueue.invokeLater(
				new Runnable() {
					public void run() {
						SortTableModel model = (SortTableModel) fSortTable.getModel();
						model.moveRuleDown(fSortTable.getSelectedRow());

						metadataDialog.updatePanels();
						metadataDialog.repaint();
					}
				}					
		);
	}
	


    /**
     * Called from outside to reload the rows from the current metadata and relayout the table.
     */
    public void updateList() {
        sortTableModel.metadataChanged();
        fSortTable.revalidate();
    }        
    
}
