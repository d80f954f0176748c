package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.swing.forms.DbListSource;
import com.ixnovia.plaant.ui.formatter.FormattingException;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.ui.table.BinField;
import com.ixnovia.plaant.ui.table.BooleanField;
import com.ixnovia.plaant.ui.table.DateField;
import com.ixnovia.plaant.ui.table.IntField;
import com.ixnovia.plaant.ui.table.LayerModel;
import com.ixnovia.plaant.ui.table.NumField;
import com.ixnovia.plaant.ui.table.RecordTableModelEvent;
import com.ixnovia.plaant.ui.table.RecordTableModelListener;
import com.ixnovia.plaant.ui.table.StringAreaField;
import com.ixnovia.plaant.ui.table.StringComboEditableField;
import com.ixnovia.plaant.ui.table.StringField;
import com.ixnovia.plaant.ui.table.StringListField;
import com.ixnovia.plaant.ui.table.StringMultiListField;
import com.ixnovia.plaant.ui.table.TimeField;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Class <code>Table</code> represents the GUI of table and related components.
 * It displays the whole table (column headers, table content along with status
 * bar with number of records in table and controls for search dialog.
 *
 */
public class Table extends JPanel
        implements
            ItemListener,
            DocumentListener,
            RecordTableModelListener,
            TableColumnModelListener,
            PropertyChangeListener,
            ActionListener {

    /** Layer model object that this instance is binded with. */
    private LayerModel layerModel;
    /**
     * The swing representation of table, represented by layerModel object this
     * Table objecty is binded with.
     */
    private JTableEx jtable;
    /** The table header which contains the search boxes and labels. */
    private JPanel tableHeader;
    /** The scroll pane containing jtable. */
    private JScrollPane scrollPane;
    /**
     * A <code>JLabel</code> containing "Search column xxx:" text which shows
     * user that the text field with search string is binded to column xxx.
     */
    private JLabel searchLabel;
    /** An invisible panel desinged to host the searchBox or searchPanelCombo */
    private JPanel searchPanel;
    /** The search button for the search magic. */
    private JButton searchButton;
    /**
     * A <code>CardLayout</code> layout manager for searchPanel to switch
     * betwenn searchBox an searchPanelCombo.
     */
    private CardLayout searchPanelLayout;
    /**
     * A <code>JComboBox</code> that shows search combo box.
     */
    private JComboBox searchPanelCombo;
    /**
     * A <code>JTextBox</code> that shows that is used as an search substring
     * entry box.
     */
    private JTextField searchBox;
    /**
     * A <code>JLabel</code> containing a status text with current number of
     * records in table.
     */
    private JLabel statusLabel;
    /** A content view this table is placed in. */
    private ContentView contentView;

    private RecordMediator mediator;
    /** A registered record table model for the layerModel. */
    private RecordTableModel rtm;
    /** Resource bundle for the given environment locale. */
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment
            .get().getClientBundleName(), Environment.get().getLocale());

    /**
     * By default the width change stuff is disabled, because there is just a
     * bit of mess during initialization proces.
     */
    private boolean allowWidthChangeRecording = false;

    private ScreenForm currentScreenForm;

    private SortButtonRenderer sbr;

    private GenericFormatter genericFormatter;

    /**
     * Construct a table. Create all the GUI components that represent the
     * table.
     */
    public Table(LayerModel inLayerModel) {

        genericFormatter = new GenericFormatter(Environment.get().getBrowser());

        layerModel = inLayerModel;
        rtm = layerModel.getRecordTableModel();
        // this table listens to the record table model events
        rtm.addRecordTableModelListener(this);
        // the rtm reacts to displaying events of the table
        rtm.setTable(this);
        // create an instance of the swing component of a jtable
        jtable = new JTableEx();
        // Automatic resizing is off, so the widths restored from metadata in setTableGridSize stay
        // as stored. They are not spread to fill the viewport, and a horizontal scroll bar appears
        // instead.
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // the table is listening its own movements
        jtable.getColumnModel().addColumnModelListener(this);
        // The column model listener is added before the model is set. The columns built from rtm
        // then fire columnAdded, and each one gets this table as its width listener.
        jtable.setModel(rtm);
        // Selection is shared with rtm, so rows selected by the model show in the table and user
        // selections reach the model.
        jtable.setSelectionModel(rtm.getListSelectionModel());
        JTableHeader jth = jtable.getTableHeader();
        sbr = new SortButtonRenderer();
        // The same renderer instance goes to the mouse adapter, so header painting and clicks read
        // one sort state.
        jth.setDefaultRenderer(sbr);

        jth.addMouseListener(new TableMouseAdapter(jth, sbr));

        // disable offering to change the order of table columns
        jtable.getTableHeader().setReorderingAllowed(false);
        // setTableGridSize turns width recording off while it applies stored widths. Restoring
        // them is therefore not stored back as a user change.
        setTableGridSize();

        rtm.addRecordMediatorListener(null);

        tableHeader = new JPanel();
        tableHeader.setLayout(new BoxLayout(tableHeader, BoxLayout.X_AXIS));

        tableHeader.add(Box.createRigidArea(new Dimension(2, 0)));

        searchLabel = new JLabel(ResourceBundleHelper.getString(bundle,
                "SearchColumn"));
        tableHeader.add(searchLabel);

        searchPanel = new JPanel();
        searchPanelLayout = new CardLayout();
        searchPanel.setLayout(searchPanelLayout);
        searchPanel.setPreferredSize(new Dimension(100, 20));

        // Both the button and the search box lead to searchStringChanged: the button through this
        // action, the box through actionPerformed when Enter is pressed.
        searchButton = new JButton(new SearchBoxEnterAction());

        searchButton.setMargin(new Insets(0, 0, 0, 0));

        searchBox = new JTextField();
        statusLabel = new JLabel();
        searchPanelCombo = new JComboBox();
        // Choosing an entry in the combo runs the search through itemStateChanged.
        searchPanelCombo.addItemListener(this);

        // These card names must match the strings passed to show in adjustTableHeader. The text
        // box is the card shown first.
        searchPanel.add(searchBox, "searchBox");
        searchPanel.add(searchPanelCombo, "searchCombo");

        searchPanelLayout.show(searchPanel, "searchBox");

        tableHeader.add(Box.createRigidArea(new Dimension(2, 0)));
        tableHeader.add(searchPanel);
        tableHeader.add(Box.createRigidArea(new Dimension(2, 0)));

        tableHeader.add(searchButton);
        tableHeader.add(Box.createRigidArea(new Dimension(20, 0)));        
        tableHeader.add(statusLabel);

        // some empty space after the status label text
        tableHeader.add(Box.createRigidArea(new Dimension(2, 0)));
        
        searchBox.addActionListener(this);

        setLayout(new BorderLayout(0, 0));
        add(tableHeader, BorderLayout.NORTH);

        scrollPane = new JScrollPane(jtable);
        add(scrollPane, BorderLayout.CENTER);

        Environment env = Environment.get();
        // This must run after the status label, search box and combo exist, since it writes to all
        // of them.
        adjustTableHeader();

        // setting cell renderes for various datatypes of table in order to
        // reflect the metadata settings
        jtable.setDefaultRenderer(
                StringMultiListField.class,
                new PlaantTableCellRenderer(rtm, new StringMultiListField(env)));
        jtable.setDefaultRenderer(
                StringListField.class,
                new PlaantTableCellRenderer(rtm, new StringListField(env)));
        jtable
                .setDefaultRenderer(
                        StringComboEditableField.class,
                        new PlaantTableCellRenderer(rtm,
                                new StringComboEditableField(env)));
        jtable.setDefaultRenderer(
                StringField.class,
                new PlaantTableCellRenderer(rtm, new StringField(env)));
        jtable.setDefaultRenderer(
                StringAreaField.class,
                new PlaantTableCellRenderer(rtm, new StringAreaField(env)));
        jtable.setDefaultRenderer(
                IntField.class,
                new PlaantTableCellRenderer(rtm, new IntField(env)));
        jtable.setDefaultRenderer(
                NumField.class,
                new PlaantTableCellRenderer(rtm, new NumField(env)));
        jtable.setDefaultRenderer(
                BooleanField.class,
                new PlaantTableCellRenderer(rtm, new BooleanField(env)));
        jtable.setDefaultRenderer(
                DateField.class,
                new PlaantTableCellRenderer(rtm, new DateField(env)));
        jtable.setDefaultRenderer(
                TimeField.class,
                new PlaantTableCellRenderer(rtm, new TimeField(env)));
        jtable.setDefaultRenderer(BinField.class, new PlaantTableCellRenderer(
                rtm, new BinField(env)));

        allowWidthChangeRecording = true;

    }

    /**
     * Getter for <code>JTable</code> which is swing representation of this
     * table.
     * 
     * @return The swing GUI object <code>JTable</code>.
     */
    public JTable getJTable() {
        return jtable;
    }

    /**
     * Persistent storage for metadata.
     * 
     * @param metadata A metadata to be stored.
     */
    private void storeMetadata(Metadata metadata) {
        // The key is the desk name followed by the default metadata extension. columnMoved stores
        // under mtd.getStorageName() instead.
        String key = rtm.getDeskName() + MetadataImpl.getMetadataNameDefaultExtension();
        MetadataImpl.setMetadata(key, metadata, Environment.get());
    }

    /**
     * Invoked when a column is added to the table column model. Registers
     * this <code>Table</code> object as a property change listener of the
     * added column in order to be able to store its new width to the
     * metadata.
     * 
     * @param e event
     */
    public void columnAdded(TableColumnModelEvent e) {
        // The listener is added to each column, because width changes are fired by TableColumn,
        // not by the column model.
        int colIdx = e.getToIndex();
        TableColumn col = jtable.getColumnModel().getColumn(colIdx);
        col.addPropertyChangeListener(this);

    }

    /**
     * Invoked when a column margin changes. Not used.
     * 
     * @param e event
     */
    public void columnMarginChanged(ChangeEvent e) {
    }

    /**
     * Invoked when a column is moved. If the column changed its index, the
     * columns in the metadata are rearranged and the metadata is stored.
     * 
     * @param e event
     */
    public void columnMoved(TableColumnModelEvent e) {

        // Events whose from and to indexes are equal change no order and are skipped.
        if (e.getFromIndex() != e.getToIndex()) { // rearranging columns
            try {
                // The new column order is built on a clone and handed to rtm through
                // metadataChanged.
                MetadataImpl mtd = (MetadataImpl) rtm
                        .getMetadata().clone();
                Columns cols = mtd.getColumns();
                cols.moveColumnToIndex(e.getFromIndex(), e.getToIndex());
                mtd.setColumns(cols);

                mtd.touchMetadataViewName();
                rtm.metadataChanged(mtd);
                MetadataImpl.setMetadata(mtd.getStorageName(), mtd, Environment
                        .get());
            } catch (Exception ex) {
                // Failures are only logged. The table keeps its new column order even if the
                // metadata was not updated or stored.
                Log.err(ex);
            }
        }
    }

    /**
     * Invoked when a column is removed from the table column model. Not used.
     * 
     * @param e event
     */
    public void columnRemoved(TableColumnModelEvent e) {
    }

    /**
     * Invoked when the selection model of the <code>TableColumnModel</code>
     * is changed. Not used.
     * 
     * @param e event
     */
    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED is handled. Each change of selection also fires DESELECTED for the
        // previous item, which would otherwise run the search twice.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            doSearchComboSelection();
        }
    }

    public void recordTableModelChanged(RecordTableModelEvent e) {

        // Dispatches on the event type code; codes not listed are ignored.
        switch (e.getEventType()) {

            case RecordTableModelEvent.SELECTION_CHANGED :
                // Moves the selection to the event's row in column 0. changeSelection also scrolls
                // that row into view while autoscrolls is on.
                jtable.changeSelection(e.getSelectedRow(), 0, false, false);
                repaintTable();
                break;

            case RecordTableModelEvent.METADATA_CHANGED :
                // Reapplies the stored widths and rebuilds the search header and sort arrows from
                // the current metadata.
                setTableGridSize();
                adjustTableHeader();

                break;

            case RecordTableModelEvent.CREATE_AFTER :
                adjustStatusLabel();
                // Updates the row count, then moves the model to its last record.
                rtm.last();
                repaintTable();
                break;

            case RecordTableModelEvent.DELETE_AFTER :
                adjustStatusLabel();
                repaintTable();
                break;

            case RecordTableModelEvent.FOREIGN_CREATE :
                adjustStatusLabel();
                break;

            case RecordTableModelEvent.TABLE_REFRESH :
                repaintTable();
                break;
        }

    }

    /**
     * Revalidates and redisplays the component. This call has only sense if the
     * scroll bar or scrollable panel content change.
     */
    private void repaintTable() {

        // revalidate is needed when the row count changes, so the scroll pane picks up the new
        // table height.
        getJTable().revalidate();
        getJTable().repaint();

    }

    /**
     * Finishes the selection in the search combo box and shows the page
     * containing the first row matching the selected value in the first sort
     * column.
     */
    private void doSearchComboSelection() {

        Metadata mtd = rtm.getMetadata();

        // The search uses the first sort rule's column; without a sort there is no column to
        // search in.
        if (mtd == null || !mtd.hasSort()) {
            return;
        }

        Columns cols = mtd.getColumns();
        int idx = cols.getColumnIndex(mtd.getSort()
                .getRule(0).getColumn());

        int selItem = searchPanelCombo.getSelectedIndex();

        // Index 0 is the placeholder added first in adjustTableHeader. Rebuilding the combo
        // selects it and fires SELECTED, which ends here without a search.
        if (selItem == 0) {
            // just placeholder "not selected", nothing happens
            return;
        }

        // The selected item is read as a ListValue, and its value is what the model searches for.
        PlaantUniqueKey matchPK = rtm.getFirstMatchPK(idx,
                ((ListValue) searchPanelCombo.getSelectedItem()).getValue());
        // displaying now the page according to current page size
        rtm.showPage(matchPK);
    }

    /**
     * Sets table grid size according to a recorded metadata.
     */
    private void setTableGridSize() {

        allowWidthChangeRecording = false;

        TableColumn tableColumn = null;
        Column mtdColumn = null;
        Columns mtdColumns = rtm.getMetadata()
                .getColumns();

        int compHeight = 18;

        // View column i is matched with metadata column i. This relies on header reordering being
        // disabled, and on the metadata holding at least as many columns as the table.
        for (int i = 0; i < jtable.getColumnCount(); i++) {

            tableColumn = jtable.getColumnModel().getColumn(i);
            mtdColumn = mtdColumns.getColumn(i);
            mtdColumn.getDbField().getName();

            if (mtdColumn.getWidth() != -1) {
                // if width is unknown, keeping the standard jtable width
                tableColumn.setWidth(mtdColumn.getWidth());
                // The preferred width is set as well, because JTable's layout recomputes widths
                // from preferred widths and would drop a width set only by setWidth.
                tableColumn.setPreferredWidth(mtdColumn.getWidth());
            }
        }

        // Every row gets the fixed height of 18 pixels.
        jtable.setRowHeight(compHeight);

        allowWidthChangeRecording = true;
    }

    /**
     * Sorts the <code>RecordTableModel</code> rtm by given column.
     * 
     * @param columnNum The number of column used for sorting.
     * @param ascending A true if sorted ascending, false if descending.
     * @param add A true if the given key is to be added the the existing sort
     *            rules, falso if the existing sort rules are to be replaces by the
     *            given sort rule.
     */
    private void sortByColumn(int columnNum, boolean ascending, boolean add) {

        // The wait dialog is shown first, so every exit path below must hide it again.
        Dialogs.showWaitPlease(getRootPane());
        Metadata mtd = rtm.getMetadata();

        Columns cols = mtd.getColumns();
        Column col = cols.getColumn(columnNum);

        // A column whose field disables sorting only gets a warning; the sort stays unchanged.
        if (!col.getDbField().isSortEnabled()) {
            MessageDialog.warning(ResourceBundleHelper.getString(bundle,
                    "Msg0022"), LayerManagerController
                    .getLayerManagerController(null).getMainFrame());
            Dialogs.hideWaitPlease(getRootPane());
            return;
        }

        // A Ctrl-click with an existing sort adds or updates a rule. Otherwise the sort is
        // replaced by a single rule on this column.
        if (add && mtd.hasSort()) {

            boolean found = false;
            // test if already exists
            for (int i = 0; i < mtd.getSort().getRulesCount(); i++) {
                SortRule rule = mtd.getSort().getRule(i);
                // A column already in the sort keeps its place among the rules; only its direction
                // is set.
                if (rule.getColumn().equals(col)) {
                    // change sort direct
                    rule.setDescending(!ascending);
                    found = true;
                    break;

                }
            }

            if (!found) {
                // New rules are appended after the existing ones.
                mtd.getSort().addRule(
                        new SortRule(col, !ascending));
            }

        } else {

            Sort srt = new Sort();

            srt.addRule(new SortRule(col, !ascending));

            mtd.setSort(srt);
        }

        try {
            mtd.touchMetadataViewName();
            // The changed metadata goes to rtm first, then rtm's metadata is stored, then the view
            // moves to the first record.
            rtm.metadataChanged(mtd);

            storeMetadata(rtm.getMetadata());
            rtm.first();
        } catch (Exception ex) {
            // Failures are logged, and the wait dialog is still hidden below.
            Log.err(ex);
        }
        Dialogs.hideWaitPlease(getRootPane());

    }

    /**
     * Updates the status text. Status text contains global view name text,
     * binary fact about table filtration and text containing the number of
     * total rows in table.
     */
    private void adjustStatusLabel() {
        // updating the status label
        statusLabel.setText(getStatusText(rtm, bundle));
        // validate lets the header lay out again for the label's new text width.
        tableHeader.validate();
    }

    /**
     * After selecting a view, this method updates the search boxes and labels
     * to display the most important sorting column settings.
     */
    public void adjustTableHeader() {

        Metadata mtd = rtm.getMetadata();
        Columns cols = mtd.getColumns();

        statusLabel.setText(getStatusText(rtm, bundle));

        // Sort arrows are cleared and rebuilt from the rules, so columns no longer in the sort
        // lose their arrow.
        sbr.state.clear();
        int firstSortFieldColIdx = -1;

        if (mtd.hasSort()) {
            Sort srt = mtd.getSort();

            // for all rule in column-sorts
            for (int i = 0; i < srt.getRulesCount(); i++) {
                SortRule rule = srt.getRule(i);
                // in model columns
                int idxC = cols.getColumnIndex(rule
                        .getColumn());

                // Rules whose column is not among the metadata columns (index -1) get no arrow.
                if (idxC != -1) {
                    sbr.setSelectedColumn(idxC, rule.isDescending());
                }
            }

            // Only the first rule drives the search label and search box.
            firstSortFieldColIdx = cols.getColumnIndex(mtd
                    .getSort().getRule(0).getColumn());

        }

        if (firstSortFieldColIdx != -1) {

            Column col = cols.getColumn(firstSortFieldColIdx);

            String name = mtd.getSort().getRule(0).getColumn().getColumnAlias();
            // An offset above 1 is shown after the alias. For example, alias Name with offset 3
            // gives "Name (3->)".
            if (mtd.getSort().getRule(0).getOffset() > 1) {
                name += " (" + mtd.getSort().getRule(0).getOffset() + "->)";
            }

            searchLabel.setText(ResourceBundleHelper
                    .getString(bundle, "SearchColumn")
                    + " " + name + ": ");

            // Combo and radio columns offer their list values in the combo. Text fields and all
            // other representations use the free text box.
            if (col.getDbField().getRepresentation().equals(
                    DbFieldRepresentation.TEXT_FIELD)) {
                // text field
                searchPanelLayout.show(searchPanel, "searchBox");
                searchBox.setEnabled(true);
            }

            else if (col.getDbField().getRepresentation().equals(
                    DbFieldRepresentation.COMBO)
                    || col.getDbField().getRepresentation().equals(
                            DbFieldRepresentation.RADIO)) {

                String listName = col.getDbField().getListName();
                ListSource ls = new DbListSource(Environment.get());
                // The list is loaded anew on each header update.
                ListSourceItem[] items = ls.getList(listName);

                searchPanelCombo.removeAllItems();
                // The placeholder must sit at index 0, because doSearchComboSelection treats index
                // 0 as no choice.
                searchPanelCombo.addItem(ResourceBundleHelper.getString(
                        bundle, "ComboNotSelected"));

                for (int j = 0; j < items.length; j++) {
                    searchPanelCombo.addItem(items[j]);
                }

                searchPanelLayout.show(searchPanel, "searchCombo");
                searchPanelCombo.setEnabled(true);

            } else {
                // standard text
                searchPanelLayout.show(searchPanel, "searchBox");
                searchBox.setEnabled(true);
            }

        } else {
            // no sort fields exist

            searchLabel.setText(ResourceBundleHelper
                    .getString(bundle, "SetSearchColumn"));

            // Without a sort the box is emptied and disabled, since searchStringChanged has no
            // column to search in.
            searchBox.setText("");
            searchPanelLayout.show(searchPanel, "searchBox");
            searchBox.setEnabled(false);
        }

        tableHeader.validate();
    }

    /**
     * Get the string containing count of rows displayed in a table.
     * 
     * @param rtm The swing triggering object - a table model.
     * @param bundle The resource bundle from which the texts would be taken.
     * @return The display text for table footer.
     */
    public static String getStatusText(RecordTableModel rtm,
            ResourceBundle bundle) {

        // Builds up to three parts, for example "Open | " + FilterSet text + " | " + RowsNumber
        // text + ": 42" for view name "sales/Open".
        Metadata mtd = rtm.getMetadata();

        String vn = mtd.getViewName();
        StringBuffer statusText = new StringBuffer();

        // Null or blank view names add nothing. Only the part after the last slash is shown, or
        // the whole trimmed name when there is no slash.
        if (vn != null && !"".equals(vn.trim())) {
            vn = vn.trim();
            statusText.append(vn.substring(vn.lastIndexOf('/') + 1) + " | ");
        } else {
            statusText.append("");
        }

        // A filter without rules counts as no filter.
        if (mtd.hasFilter()
                && mtd.getFilter().getRulesCount() > 0) {
            statusText.append(ResourceBundleHelper.getString(bundle,
                    "FilterSet")
                    + " | ");
        } else {
            statusText.append("");
        }

        statusText.append(ResourceBundleHelper.getString(bundle, "RowsNumber")
                + ": " + rtm.getTotalRowCount() + "");

        return statusText.toString();
    }

    /*
     * METHODS RELATED TO THE SEARCH FEATURE
     */

    /**
     * Not used.
     * 
     * @param e The appropriate event.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Not used.
     * 
     * @param e The appropriate event.
     */
    public void insertUpdate(DocumentEvent e) {
    }

    /**
     * Not used.
     * 
     * @param e The appropriate event.
     */
    public void removeUpdate(DocumentEvent e) {
    }

    /**
     * Handler for a single mouse click on a column header which changes the
     * sort state of the column from ASC to DESC and vice versa. These changes
     * are propagated to the RecordTableModel which then updates the table
     * data.
     */
    class TableMouseAdapter extends MouseAdapter {

        /** The column header component the given event happend. */
        JTableHeader header;

        /** The model of the header. */
        SortButtonRenderer renderer;

        TableMouseAdapter(JTableHeader header, SortButtonRenderer renderer) {

            this.header = header;
            this.renderer = renderer;
        }

        /**
         * The most important consequence of the click on the table's column is
         * the resorting of the table itself, so the rows in table should
         * change their order. However, that is done by the rtm.
         * 
         * @param e The event causing this method to run.
         */
        @Override
        public void mouseClicked(MouseEvent e) {

            // columnAtPoint gives -1 outside any column. convertColumnIndexToModel passes -1
            // through, and the check below keeps such clicks from sorting.
            int col = header.columnAtPoint(e.getPoint());
            int sortCol = header.getTable().convertColumnIndexToModel(col);

            // change the state of renderer
            renderer.setPressedColumn(col);

            // react just once when the double click event is generated
            if (e.getClickCount() == 1 && col != -1) {

                //
                // if ctrl is rpessed, than add to existing sort
                //
                int controlPressed = e.getModifiers() & InputEvent.CTRL_MASK;
                // With Ctrl held the clicked column is added to the existing sort rather than
                // replacing it.
                boolean addToSort = controlPressed != 0;

                //
                // test ascending or descending
                //
                boolean ascent;
                // State 1 of the clicked column gives a descending sort, and any other state an
                // ascending one.
                if (1 == renderer.getState(col)) {
                    ascent = false;
                } else {
                    ascent = true;
                }

                //
                // sort the rows in table
                //
                sortByColumn(sortCol, ascent, addToSort);

            }
            // The pressed state is cleared after every click, also when no sort happened.
            renderer.setPressedColumn(-1); // clear state
        }
    }

    /**
     * Search box wrapper for listening enter presses. Implementation of
     * <code>Action</code> to handle key release for enter key in search box.
     */
    class SearchBoxEnterAction extends AbstractAction {

        SearchBoxEnterAction() {

            // Enter is set as the accelerator. The search box itself reaches the search through
            // Table.actionPerformed.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke('\r'));

            putValue(SMALL_ICON, ImageLoader.get("general/Find16.gif"));

            // Used as tooltip when mouse over JButton
            putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(
                    ControlPanel.BUNDLE, "ButtonDescSearch"));
        }

        public void actionPerformed(ActionEvent e) {
            searchStringChanged(true);
        }

    }

    /**
     * Perform search box string change request.
     */
    private void searchStringChanged(boolean b) {

        // The wait dialog is shown first, so every return below must hide it again.
        Dialogs.showWaitPlease(getRootPane());

        Metadata mtd = rtm.getMetadata();
        if (mtd == null || !mtd.hasSort()) {
            // no sort column to search in
            Dialogs.hideWaitPlease(getRootPane());
            return;
        }

        Columns cols = mtd.getColumns();

        int idx = cols.getColumnIndex(mtd.getSort()
                .getRule(0).getColumn());
        PlaantUniqueKey upk = null;
        Object searchObj;

        try {

            // Empty or whitespace-only text ends the search without a message.
            if (searchBox.getText() == null
                    || "".equals(searchBox.getText().trim())) {
                Dialogs.hideWaitPlease(getRootPane());
                return;
            }

            // searching a field in order to create a Java object
            // from text string in the search box
            searchObj = genericFormatter.parse(
                    searchBox.getText(),
                    cols.getColumn(idx).getDbField(),
                    Environment.get().getLocale(), bundle);

            // The text is parsed as the sort column's field type, using the current locale. Text
            // that cannot be parsed ends in the error dialog below.
            upk = rtm.getFirstMatchPK(idx, searchObj);

            // When nothing matches, a warning is shown, and showPage still receives null.
            if (upk == null) {
                MessageDialog.warning(ResourceBundleHelper.getString(bundle,
                        "SearchStringNotFound"), LayerManagerController
                        .getLayerManagerController(null).getMainFrame());
            }
            rtm.showPage(upk); // on page with match

        } catch (FormattingException fex) {
            MessageDialog.error(fex.getMessage()); // wrong searchString
        }

        Dialogs.hideWaitPlease(getRootPane());

    }

    /**
     * This is necessary only when the width of column is changed. Registered to
     * listen at each column pf table.
     */
    public void propertyChange(PropertyChangeEvent evt) {

        // test if the changed property is 'width'
        if (evt.getPropertyName().equals("width")) {

            // get a the column that was changed and its width
            TableColumn col = (TableColumn) evt.getSource();
            col.getWidth();

            // get a metadata of current RecordTableModel
            Metadata mtd = rtm.getMetadata();
            // The model index selects the metadata column, so the width reaches the right column
            // even when view and model order differ.
            Columns cols = mtd.getColumns();

            // set the metadata value
            cols.getColumn(col.getModelIndex())
                    .setWidth(((Integer) evt.getNewValue()).intValue());

            // the changed with has to be stored in a metadata
            if (allowWidthChangeRecording) {
                try {
                    mtd.touchMetadataViewName();
                    storeMetadata(mtd);
                    // The header is rebuilt after the new width is stored.
                    adjustTableHeader();

                } catch (Exception ex) {
                    Log.err(ex);
                }
            }
        }
    }

    public void setContentView(ContentView view) {
        this.contentView = view;
    }

    public void actionPerformed(ActionEvent e) {
        searchStringChanged(true);
    }
}
