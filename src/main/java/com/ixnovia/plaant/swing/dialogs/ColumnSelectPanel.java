/*
 * Lets the user choose the columns of a metadata view. A tree on the left shows the fields
 * available from the database object named by the dialog's desk name, arrow buttons sit in the
 * middle, and an editable table of chosen columns with up and down buttons is on the right. The
 * table model keeps no rows of its own: it reads and writes the dialog's Metadata Columns
 * directly, so that metadata is the shared state. Every change made through the model notifies the
 * dialog and then fires a table event. One SymAction listener routes all four button clicks, and
 * the selection listeners call enableButtons, which also drives the dialog's OK button.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.actions.DoClickAction;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ColumnSelectPanel extends JPanel {

	private MetadataDialog                  metadataDialog;
	private JTree                           availableFields;
    private DefaultMutableTreeNode          availableFieldsModel;
    private JTable                          selectedFields;
    private SelectedFieldsModel             selectedFieldsModel;
    private DbBrowser                       dbBrowser;
    private JButton                         addToSelectedButton; 
    private JButton                         removeFromSelectedButton; 
    private JButton                         moveUpButton;
    private JButton                         moveDownButton;
    
    /**
     * Resolved once per panel from the client bundle name and locale; it supplies the column
     * headers and the button tooltips.
     */
    private ResourceBundle                  bundle             = ResourceBundle.getBundle( Environment.get().getClientBundleName(),
                                                                                          Environment.get().getLocale() );
    
    /**
     * Every call reads metadataDialog.getMetadata().getColumns() afresh, so a replaced Columns
     * object is picked up as soon as a table event is fired.
     */
    class SelectedFieldsModel extends AbstractTableModel {
        
        public int getRowCount()
        {
            // A null Columns means nothing has been chosen yet and is shown as an empty table.
            if (metadataDialog.getMetadata().getColumns() == null)
                return 0;
            return metadataDialog.getMetadata().getColumns().getColumnCount();
        }
        
        public int getColumnCount()
        {
            return 2;
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) 
        {
            Column col = metadataDialog.getMetadata().getColumns().getColumn(rowIndex); 
            // Column 0 shows the dotted field path built by buildID, column 1 the alias the user
            // can edit; any other index yields null.
            switch (columnIndex) 
            {
                case 0:
                    return col.getColumnName();
                case 1:
                    return col.getColumnAlias();
            }
            return null;
        } 

        public String getColumnName(int col)
        {
            if (col == 0)
                return ResourceBundleHelper.getString(bundle, "ColumnID");
            else if (col == 1)
                return ResourceBundleHelper.getString(bundle, "ColumnAlias");
            else 
                throw new IllegalArgumentException( "Only 0,1 are supported" );
        }
        
        public boolean isCellEditable( int row, int col )
        {
            return col == 1;
        }
        
        public void setValueAt( Object value, int row, int col )
        {
            // Only String values for the alias column are stored; anything else is dropped without
            // notice.
            if (!(value instanceof String) || col != 1)
                return;
            Column column = metadataDialog.getMetadata().getColumns().getColumn( row );
            column.setColumnAlias( (String)value );
            metadataDialog.touchMetadataViewName();
            fireTableCellUpdated( row, col );
        }
        
        public void addColumn( Column col )
        {
            // Columns is created on the first add, after which the null checks in getRowCount and
            // enableButtons no longer hold the table empty.
            if (metadataDialog.getMetadata().getColumns() == null)
                metadataDialog.getMetadata().setColumns( new Columns() );
            metadataDialog.touchMetadataViewName();
            metadataDialog.getMetadata().getColumns().addColumn( col );
            metadataDialog.updatePanels();
            metadataDialog.repaint();
            fireTableDataChanged();
        }
        
        public void removeColumn( int idx )
        {
            // The index comes from a selected table row, so Columns already exists whenever
            // doMoveAway reaches this.
            metadataDialog.getMetadata().getColumns().removeColumn( idx );
            metadataDialog.touchMetadataViewName();
            metadataDialog.updatePanels();
            metadataDialog.repaint();
            fireTableDataChanged();
        }
        
        public void moveColumnUp( int idx )
        {
            // This guard covers both the first row and the -1 that getSelectedRow returns when no
            // row is selected.
            if (idx <= 0)
                return;
            metadataDialog.getMetadata().getColumns().moveColumnUp( idx );
            metadataDialog.touchMetadataViewName();
            metadataDialog.updatePanels();
            metadataDialog.repaint();
            // The selection follows the moved row, for example from row 3 to row 2. The selection
            // listener then reruns enableButtons, and the event for rows 2 to 3 repaints both
            // swapped rows.
            selectedFields.getSelectionModel().setSelectionInterval( idx - 1, idx - 1 );
            fireTableRowsUpdated( idx - 1, idx );
        }
        
        public void moveColumnDown( int idx )
        {
            // For 5 rows the last index is 4, so idx 4 cannot move down.
            if (idx >= getRowCount() - 1)
                return;
            metadataDialog.getMetadata().getColumns().moveColumnDown( idx );
            metadataDialog.touchMetadataViewName();
            metadataDialog.updatePanels();
            metadataDialog.repaint();
            selectedFields.getSelectionModel().setSelectionInterval( idx + 1, idx + 1 );
            fireTableRowsUpdated( idx, idx +1 );
        }
        
        /**
         * Fires a full data change so the table rereads row count and cells after the dialog swaps
         * or reloads its metadata.
         */
        public void metadataChanged()
        {
            fireTableDataChanged();
        }
    }
	
	public ColumnSelectPanel (MetadataDialog metadataDialog) 
	{
		this.metadataDialog = metadataDialog;

        // dbBrowser must be set here, before createAvailableFieldsModel uses it further down; a
        // failure to obtain it is only logged.
        try {
            Environment env = Environment.get();
            dbBrowser = env.getBrowser();
        }
        catch (Exception ex) {
            Log.err( ex );
        }

        setLayout(new BorderLayout(0, 0));
        
        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));

        // create model
        availableFieldsModel = createAvailableFieldsModel();

        // tree with available fields
        availableFields = new JTree(new DefaultTreeModel(availableFieldsModel));
        // Swing's Metal look and feel reads this client property and draws angled connecting lines
        // between tree nodes.
        availableFields.putClientProperty("JTree.lineStyle", "Angled");
        JPanel treePane = new JPanel(new BorderLayout());
        {
            JScrollPane scrollPane = new JScrollPane(availableFields);
            treePane.setAlignmentY(TOP_ALIGNMENT);
            // Both lists get the same preferred size so they share the row evenly; the small
            // minimum lets BoxLayout shrink them.
            scrollPane.setPreferredSize(new Dimension(250, 350));
            scrollPane.setMinimumSize(new Dimension(50, 50));
            treePane.add(scrollPane, BorderLayout.CENTER);
            contentPanel.add(treePane);
        }
        // A tree selection change only has to refresh the add button, which enableButtons enables
        // while any tree node is selected.
        availableFields.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) availableFields.getLastSelectedPathComponent();
                enableButtons();
				
				if (node == null) {
					return;
				}
				node.getUserObject();
				if (node.isLeaf()) {
				}
			}
		});
        // A JTree shows the tooltips set by its cell renderer only after it is registered with the
        // ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(availableFields);
        availableFields.setCellRenderer(new DbTreeRenderer());
        
        // button panel
        JPanel moveButtonsPanel = new JPanel();
        {
            moveButtonsPanel.setLayout(new BoxLayout(moveButtonsPanel, BoxLayout.Y_AXIS));
            // The 64 pixel top border pushes the arrow buttons down beside the lists instead of at
            // their top edge.
            moveButtonsPanel.setBorder(BorderFactory.createEmptyBorder(64, 10, 10, 10));
            moveButtonsPanel.setAlignmentY(TOP_ALIGNMENT);
            addToSelectedButton = new JButton(ImageLoader.get("navigation/Forward16.gif"));
            addToSelectedButton.setToolTipText(ResourceBundleHelper.getString(bundle, "AddCrit"));
            addToSelectedButton.setMargin(new Insets(0, 0, 0, 0));
            moveButtonsPanel.add(addToSelectedButton);
            moveButtonsPanel.add(Box.createRigidArea(new Dimension(0, 8)));
            removeFromSelectedButton = new JButton(ImageLoader.get("navigation/Back16.gif"));
            removeFromSelectedButton.setToolTipText(ResourceBundleHelper.getString(bundle, "RemoveCrit"));
            removeFromSelectedButton.setMargin(new Insets(0, 0, 0, 0));
            DoClickAction.registerDeleteAndBackspaceKeyStrokes( removeFromSelectedButton );
            moveButtonsPanel.add(removeFromSelectedButton);
            contentPanel.add(moveButtonsPanel);
        }
        
        // list with selected fields
        selectedFieldsModel = new SelectedFieldsModel();
        selectedFields = new JTable(selectedFieldsModel);
        {
	        JScrollPane scrollPane = new JScrollPane(selectedFields);
	        scrollPane.setPreferredSize(new Dimension(250, 350));
	        scrollPane.setMinimumSize(new Dimension(50, 50));
	        JPanel colListPanel = new JPanel();
	        {
		        colListPanel.setLayout(new BorderLayout());
		        colListPanel.add(scrollPane, BorderLayout.CENTER);
		        colListPanel.setAlignmentY(TOP_ALIGNMENT);
	            JPanel upDownButtonsPanel = new JPanel();
	            upDownButtonsPanel.setLayout(new FlowLayout());
	            moveUpButton = new JButton(ImageLoader.get("navigation/Up16.gif"));
	            moveUpButton.setToolTipText(ResourceBundleHelper.getString(bundle, "Up"));
	            moveUpButton.setMargin(new Insets(0, 0, 0, 0));
	            moveDownButton = new JButton(ImageLoader.get("navigation/Down16.gif"));
	            moveDownButton.setToolTipText(ResourceBundleHelper.getString(bundle, "Down"));
	            moveDownButton.setMargin(new Insets(0, 0, 0, 0));
	            // These start disabled; the enableButtons call at the end of the constructor
	            // recomputes them anyway.
	            moveUpButton.setEnabled(false);
	            moveDownButton.setEnabled(false);
	            upDownButtonsPanel.add(moveUpButton);
	            upDownButtonsPanel.add(moveDownButton);
	            colListPanel.add(upDownButtonsPanel, BorderLayout.SOUTH);
	            selectedFields.getSelectionModel().addListSelectionListener(new ListSelectionListener()
	            {
	                public void valueChanged(ListSelectionEvent e)
	                {
	                    // Intermediate events during a drag selection are skipped, so the buttons
	                    // are recomputed once per finished selection.
	                    if (e.getValueIsAdjusting())
	                        return;
	                    enableButtons();
	                }
	            });
		        ToolTipManager.sharedInstance().registerComponent(selectedFields);
	        }
	        contentPanel.add(colListPanel);
        }
        
        add(contentPanel, BorderLayout.CENTER);

        // One listener serves all four buttons and tells them apart by the event source.
        SymAction aActions = new SymAction();
        moveUpButton.addActionListener(aActions);
        moveDownButton.addActionListener(aActions);
        addToSelectedButton.addActionListener(aActions);
        removeFromSelectedButton.addActionListener(aActions);
        
        // Sets the buttons and the OK state for metadata the dialog held before this panel
        // existed.
        enableButtons();
	}
	
	/**
	 * Add needs a tree selection and remove needs any table selection. Up and down work only with
	 * exactly one selected row: with 3 rows and row 2 selected, up is enabled and down is not. OK
	 * is enabled only once at least one column exists.
	 */
	private void enableButtons()
	{
        addToSelectedButton.setEnabled( availableFields.getSelectionCount() > 0 );
        removeFromSelectedButton.setEnabled( !selectedFields.getSelectionModel().isSelectionEmpty() );
        int idx = selectedFields.getSelectionModel().getMinSelectionIndex();
        if (selectedFields.getSelectedRowCount() == 1)
        {
            moveUpButton.setEnabled( idx > 0 );
            moveDownButton.setEnabled( idx < ((SelectedFieldsModel)selectedFields.getModel()).getRowCount() - 1 );
        }
        else {
        	moveUpButton.setEnabled(false);
        	moveDownButton.setEnabled(false);
        }
        metadataDialog.setOKEnabled( metadataDialog.getMetadata().getColumns() != null && metadataDialog.getMetadata().getColumns().getColumnCount() > 0);
	}

	
	/**
	 * Dispatches each button's click to its matching do method.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == removeFromSelectedButton)
				doMoveAway();
			else if (object == addToSelectedButton)
				doMoveToReport();
			else if (object == moveUpButton)
				doUpColumn();
			else if (object == moveDownButton)
				doDownColumn();
		}
	}

	/**
	 * Looks up the DbObject for the dialog's desk name. If the lookup throws RemoteException or
	 * finds nothing, an empty root is returned so the tree can still be built.
	 */
	private DefaultMutableTreeNode createAvailableFieldsModel() {
        
		DbObject ob = null;
        try {
            ob = dbBrowser.findObject(metadataDialog.getDeskName());
        }
        catch (RemoteException ex) {
            Log.err( ex );
        }
        
        if (ob == null)
            return new DefaultMutableTreeNode();
        return ob.getAvailableFieldsTree();
	}
	
    /**
     * Rows are removed from the highest index down so each removal leaves the indices still to do
     * unchanged. For selected rows {1,3}, removing 1 first would shift the old row 4 to index 3,
     * and that row would be removed instead. The indices are captured before the first removal,
     * since the data-change events alter the table's selection.
     */
    private void doMoveAway()
    {
        int [] fields = selectedFields.getSelectedRows();
        for (int i = fields.length - 1; i >= 0; i--)
        {
            ((SelectedFieldsModel)selectedFields.getModel()).removeColumn( fields[i] );
        }
    }
	
	   /**
	    * Skips element 0, the root, and joins the DbField names of the remaining nodes with dots,
	    * so a path root, customer, address, city gives "customer.address.city". If only the root
	    * is present, i stays 1 and null is returned. Every non-root node must hold a DbField or
	    * the cast fails.
	    */
	   private String buildID( Object[] obs )
	    {
	        StringBuffer buff = new StringBuffer();
	        int i;
	        for (i = 1; i < obs.length; i++)
	        {
	            DbField fld = (DbField)((DefaultMutableTreeNode) obs[i]).getUserObject();
	            buff.append( fld.getName() );
	            if (i < obs.length - 1)
	                buff.append( '.' );
	        }
	        if (i > 1)
	            return buff.toString();
	        else
	            return null;
	    }
	

    /**
     * A path needs at least one node below the root. Table, reference-key and component nodes are
     * not added as columns, and selecting one adds none of its children either.
     */
    private void addFieldToList( Object[] path)
    {
        if (path.length < 2)
            return;
        String id = buildID( path );
        DbField fld = (DbField)((DefaultMutableTreeNode)path[path.length - 1]).getUserObject();
        if (fld.getType().equals( DbFieldType.TABLE_TYPE ) ||
                fld.getType().equals( DbFieldType.REFKEY_TYPE ) ||
                	fld.getType().equals( DbFieldType.COMPONENT_TYPE) )
            return;
        Column col = new Column();
        col.setColumnName( id );
        col.setDbField( fld );
        ((SelectedFieldsModel)selectedFields.getModel()).addColumn( col );
    }
	
    /**
     * Each selected tree path is added in the order the tree returns them; with no selection
     * getSelectionPaths gives null and nothing happens.
     */
    private void doMoveToReport()
    {
        TreePath [] fields = availableFields.getSelectionPaths();
        if (fields == null)
            return;
        for (int i = 0; i < fields.length; i++)
        {
            Object [] path = fields[i].getPath();
            addFieldToList( path );
        }
    }
    
    /**
     * getSelectedRow gives the lowest selected index, or -1, which moveColumnUp ignores.
     */
    private void doUpColumn()
    {
        SelectedFieldsModel model = ((SelectedFieldsModel)selectedFields.getModel());
        model.moveColumnUp( selectedFields.getSelectedRow() );
    }
    
    private void doDownColumn()
    {
        SelectedFieldsModel model = ((SelectedFieldsModel)selectedFields.getModel());
        model.moveColumnDown( selectedFields.getSelectedRow() );
    }

    /**
     * The dialog calls this after changing its metadata elsewhere, so the table, the buttons and
     * the OK state are recomputed together.
     */
    public void updateList()
    {
        selectedFieldsModel.metadataChanged();
        enableButtons();
        selectedFields.revalidate();
    }
    
    /**
     * Stopping the editor commits any alias being typed through setValueAt, so callers can read
     * the metadata with that alias included; without editing in progress, nothing changes.
     */
    public void stopAliasEditing()
    {
        if (selectedFields.isEditing())
        {
        	selectedFields.getCellEditor().stopCellEditing();
        	selectedFields.clearSelection();
        }
    }
}
