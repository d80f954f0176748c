/*
 * A Swing panel that shows the items of a named list source in a scrolling JList and plugs into a
 * ScreenForm as a field connector. The constructor checks and stores the field id, then registers
 * the panel with the form. When the form plugs in a record mediator, the inner RefreshListener is
 * added to it, and it is removed again on unplug. setDeskName builds the list view on its first
 * call, reading items through a DbListSource for the current list name, so the list name should be
 * set before that call. getValue returns null and setValue does nothing, so the panel keeps no
 * field value of its own.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.desk.TableListFieldCollection;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataChangeListener;
import com.ixnovia.plaant.metadata.MetadataChangedEvent;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.swing.forms.DbListSource;
import com.ixnovia.plaant.ui.table.RecordTableModelEvent;
import com.ixnovia.plaant.ui.table.RecordTableModelListener;
import com.ixnovia.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Acts as a field connector for the form and listens for table model and metadata changes, but its
 * handlers for both kinds of change do nothing.
 */
public class TabListField extends JPanel implements FieldConnectorModel, RecordTableModelListener, MetadataChangeListener {
    private String fullDeskName;
    private String listName;
    private String listFieldName;

    private TableListFieldCollection tabListFieldCollection = new TableListFieldCollection();

    private JPanel controls;
    private JPanel mainView;
    private JList list; // Serve a visualizzare l'elenco
    private boolean readOnly;
    private JButton editButton; // edit del campo
    private JButton zoomButton;

    /**
     * The one listener instance that mediatorPlugged adds to the form's record mediator and
     * mediatorUnplugged removes from it.
     */
    private transient RefreshListener ctrlListener;

    private ScreenForm form;
    private String fieldId;

    private DbFieldComponent component;

    private RecordTableModel innerModel;
    /**
     * Holds the raw key values that load last collected from the table model. These are BigDecimal
     * or Integer objects, not list indices.
     */
    private ArrayList selectedListInDb;

    /**
     * Resolved when the panel is created, so Environment.get() must already return an environment
     * with a client bundle name and a locale.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment
            .get().getLocale());

    /**
     * Creates a TabListField bound to the given form and field id
     * 
     * @param frm
     * @param fieldId
     */
    public TabListField(ScreenForm frm, String fieldId) {
        // BorderLayout lets the optional controls sit at SOUTH and the list view that setDeskName
        // builds sit at CENTER.
        super(new BorderLayout());
        // Created before setScreenForm runs, so the listener already exists when the form reports
        // that a mediator is plugged.
        ctrlListener = new RefreshListener();

        if (controls != null) {

            this.add(controls, BorderLayout.SOUTH);
        }

        // A null id throws IllegalArgumentException here, before setScreenForm, so the form never
        // registers a panel that has no id.
        setFieldId(fieldId);
        setScreenForm(frm);

    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setScreenForm(ScreenForm frm) {

        // A null form is accepted: nothing is registered, and getFullDeskName then returns null.
        if (frm != null)
            frm.addPlugListener(this);
        form = frm;

    }

    /**
     * Setta il nome del Desk e crea il centro
     * 
     * @param inName
     */
    public void setDeskName(String inName) {
        // Uses the fieldId set in the constructor. For example, fieldId "F1" and inName "Orders"
        // give "_F1_Orders". Only the first call builds the main view; later calls change just the
        // name.
        fullDeskName = '_' + fieldId + '_' + inName;

        if (mainView == null) {
            mainView = buildMainView();
            add(mainView, BorderLayout.CENTER);

        }
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setListFieldName(String listFieldName) {
        this.listFieldName = listFieldName;
    }

    public Metadata getMetadata(String fullDeskName, RecordTableModel rtm) {
        // The lookup key is the desk name plus the default metadata extension. When no metadata is
        // found under that key, a new MetadataImpl is created from the bare desk name.
        String key = fullDeskName + MetadataImpl.getMetadataNameDefaultExtension();
        Metadata metadata = MetadataImpl.getMetadata(key, Environment.get());
        if (metadata == null) {

            metadata = new MetadataImpl(fullDeskName, Environment.get());

            if (metadata != null) {
                Log.deb("Creating a new metadata in the TableListField");
            } else {
                Log.deb("Metadata null in TableListField.getMetadata, key is : " + key);
            }
        }

        return metadata;
    }

    /*
     * Ritorna il ReadOnly
     * 
     * @see com.ixnovia.plaant.swing.FieldConnectorModel#getReadOnly()
     */
    public boolean getReadOnly() {
        return this.readOnly;
    }

    public String getFullDeskName() {
        // Puts the desk name of the mediator's table model in front of the suffix, so "Main" and
        // "_F1_Orders" give "Main_F1_Orders". Returns null while there is no form or no mediator.
        if (form != null && form.getRecordMediator() != null)
            return form.getRecordMediator().getRecordTableModel().getDeskName() + fullDeskName;
        else
            return null;
    }

    public String getDeskName() {
        return getFullDeskName();
    }

    public String getListName() {
        return listName;
    }

    /**
     * load compares column names against this value to find the columns that hold selected keys.
     */
    public String listFieldName() {
        return listFieldName;
    }

    public void metadataChanged(MetadataChangedEvent mche) {
    }

    /**
     * Ritorna un pannello vuoto
     * 
     * @return JPanel
     */
    protected JPanel buildControls() {

        return new JPanel();

    }

    public void recordTableModelChanged(RecordTableModelEvent e) {
        // Every event type falls to the default branch, so table model changes have no effect on
        // this panel.
        switch (e.getEventType()) {
        default:
            break;
        }
    }

    public void mediatorPlugged() {
        // Needs a non-null form with a mediator set. The same listener instance is removed on
        // unplug, so repeated plug cycles do not stack listeners.
        form.getRecordMediator().addRecordMediatorListener(ctrlListener);

    };

    public void mediatorUnplugged() {
        form.getRecordMediator().removeRecordMediatorListener(ctrlListener);

    }

    protected JPanel buildMainView() {
        JPanel panel = new JPanel(new BorderLayout());

        // JList come se fosse ComboBox

        ListSource ls = new DbListSource(com.ixnovia.plaant.Environment.get());
        // Each item is added in the order the source returns it, so an item's position in the
        // model is the index that load's setSelectedIndices refers to.
        ListSourceItem[] items = ls.getList(getListName());
        DefaultListModel<ListSourceItem> listModel = new DefaultListModel<ListSourceItem>();
        for (int j = 0; j < items.length; j++) {
            ListSourceItem list_item = items[j];
            listModel.addElement(list_item);
        }
        list = new JList<ListSourceItem>(listModel);
        list.addFocusListener(new TabListFieldFocusListener());

        JScrollPane listScrollPane = new JScrollPane(list);

        panel.add(listScrollPane, BorderLayout.CENTER);

        return panel;

    }

    private void setFieldId(String fieldId) {
        if (fieldId != null) {
            this.fieldId = fieldId;
        } else {
            // Stops construction at once, so no panel exists without a field id.
            throw new IllegalArgumentException("field must be specified here");
        }
    }

    private void disableAll(JComponent cmp) {
        // Recurses depth-first. Each JComponent child is disabled before its own children are
        // visited. Children that are not JComponents are skipped, and the component passed in
        // stays enabled.
        Component[] arrC = cmp.getComponents();
        for (int i = 0; i < arrC.length; i++) {
            if (arrC[i] instanceof JComponent) {
                arrC[i].setEnabled(false);
                disableAll((JComponent) arrC[i]);
            }
        }
    }

    class TabListFieldFocusListener implements FocusListener {
        JComponent comp;

        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
        }

    }

    /**
     * Implementation of the FieldConnectorModel interface; otherwise it can be
     * used as a component.
     *
     * @return null
     */
    public Object getValue() {
        return null;
    }

    /**
     * Gets the field id of the FieldConnectorModel which this form is wrapping.
     *
     * @return the field id
     */
    public String getFieldId() {
        return fieldId;
    }

    /**
     * Accessor per ScreenForm
     *
     * @return ScreenForm contenitore
     */
    public ScreenForm getScreenForm() {
        return form;
    }

    /**
     * Non fa niente
     * 
     */
    public void setReferece(boolean referece) {
    }

    /**
     * Non fa niente
     *
     * @param value
     *        Value to set
     */
    public void setValue(Object value) {
    }

    /**
     * Per Tabella non serve a nulla, mettiamo che sia sempre vera
     * @return true sempre
     */
    public boolean handleRecordDependentProperties(FieldConnector fc) {
        return true;
    }

    /*
     * Listener of the component that keeps coherent the TableField and the
     * panel
     */
    private final class RefreshListener implements RecordMediatorListener {

        private boolean active;

        private boolean firstTime = true;

        public RefreshListener() {
            active = true;
        }

        public JComponent getYourGuiComponent(String fieldName) {
            // Claims the GUI component only for this panel's own field id. Any other name, or
            // null, gives null.
            if (fieldName != null && fieldName.equals(fieldId)) {
                return TabListField.this;
            } else {
                return null;
            }
        }

        @Override
        public void recordDeleted(RecordMediatorEvent evt) {
        }

        public void setActive(boolean flag) {
            active = flag;
        }

        public boolean isActive() {
            return active;
        }

        public void start() {
            active = true;
        }

        public void stop() {
            active = false;
        }

        public void recordModified(RecordMediatorEvent evt) {
            // Looks up this field's connector in the modified record and passes it to
            // handleRecordDependentProperties, which always returns true. The result is not used.
            handleRecordDependentProperties(evt.getRecordConnector().getFieldConnector(getFieldId()));

        }

        public void recordActivated(RecordMediatorEvent evt) {
        }

        // Carica i selezionati dal DB in una arrayList, se trova un nome di
        // campo uguale a questo.ListFieldName prende il contenuto del campo e
        // lo inserisce nell'ArrayList
        private void load(RecordTableModel rtm) {

            // Collects every non-null value from every row in the columns that match
            // listFieldName. Duplicates are kept, so one key can appear several times.
            ArrayList selectedList = new ArrayList();

            int rowCount = rtm.getRowCount();
            int colCount = rtm.getColumnCount();

                    // CASHING DEI SELEZIONATI
                    for (int i = 0; i < rowCount; i++) {

                        // The columns come from the model's metadata and are read again for each
                        // row. Column index ii is assumed to line up with the model's column ii.
                        Columns cols = rtm.getMetadata().getColumns();

                        for (int ii = 0; ii < colCount; ii++) {

                            Column colMtd = cols.getColumn(ii);
                            String fullFieldId = colMtd.getColumnName();

                            // Drops everything up to and including the first dot, so "ORDERS.TAGS"
                            // becomes "TAGS". A name with no dot gives indexOf -1, so substring(0)
                            // keeps the whole name.
                            String fldId = colMtd.getColumnName().substring(colMtd.getColumnName().indexOf(".") + 1);

                            if (fldId.equals(listFieldName)) {
                                if (rtm.getValueAt(i, ii) != null) {
                                    selectedList.add(rtm.getValueAt(i, ii));
                                }
                            }
                        }

                    }
                    
                    // Each collected value is turned into a list index. A BigDecimal goes through
                    // intValue, which drops any fraction, so 3.7 becomes 3. Any other value is
                    // cast to Integer, so a value of another type throws ClassCastException.
                    int sizeOfSL=selectedList.size();
                    
                    // The values are used directly as list positions: a key of 2 selects the third
                    // item. JList ignores indices at or beyond the model size when
                    // setSelectedIndices is called.
                    int[] selRow=new int[sizeOfSL];
                    for(int i=0;i<sizeOfSL;i++){
                        if (selectedList.get(i)!=null){
                            if (selectedList.get(i) instanceof BigDecimal){
                                 BigDecimal bdKey = (BigDecimal) selectedList.get(i);
                                 selRow[i]=bdKey.intValue();
                            } else {
                               Integer key = (Integer) selectedList.get(i);
                               selRow[i] = key;
                            }
                        }
                    }
                    
                    // Set dei selezionati in DB
                    list.setSelectedIndices(selRow);
                    // Keeps the values as they were collected, before conversion, so callers can
                    // still see the original key objects.
                    selectedListInDb=selectedList;
        }
}

    public DbFieldComponent getComponent() {
        return component;
    }

    public void setComponent(DbFieldComponent component) {
        this.component = component;
    }

}
