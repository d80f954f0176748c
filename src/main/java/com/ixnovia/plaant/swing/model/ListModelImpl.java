package com.ixnovia.plaant.swing.model;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DeprecatedListValue;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;
import com.ixnovia.plaant.swing.ListFieldConnectorModel;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.swing.forms.FormState;
import com.ixnovia.plaant.swing.forms.RendererStateHolder;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implementation of the ListFieldConnectorModel.
 *
 */
public class ListModelImpl extends AbstractListModel implements ListFieldConnectorModel, ListSelectionListener{
    /**
     * The form whose record mediator drives this model. When it is null, load, save and saveValue
     * return without doing anything.
     */
    protected ScreenForm form;
    protected String _fieldId;
    protected String _listId;
    protected List _values;
    protected Object _currentValue;
    protected ListSource _listSource;
    protected boolean isReference;
    protected boolean _loaded;
    protected boolean _hasDeprecatedValues = false;
    protected Object _deprecatedValue = null;
    protected DbFieldComponent component;
    /**
     * Listens to RecordMediator events and requests to repaint
     * the gui object.
     */
    private transient RefreshListener _ctrlListener;
    /** The connector for the actual record. */
    protected RecordConnector _recordConnector;

    /**
     * Associated properties with this model
     */
    private HashMap properties = new HashMap();
    protected List keyList = null;
    /**
     * This is resolved once per instance at construction, so Environment must already be set up
     * before any model is created.
     */
    protected ResourceBundle bundle = ResourceBundle.getBundle( Environment.get().getClientBundleName(), Environment.get().getLocale() );

    // constructors and initializers

    /**
     * Creates a new ListModelImpl
     */
    public ListModelImpl(){
        // Every constructor chains here, so the listener always exists before setScreenForm
        // registers this model as a plug listener.
        _ctrlListener = new RefreshListener();
    }

    /**
     * Creates a new ListModelImpl
     *
     * @param frm the <code>ScreenForm</code> where the listener will be plugged into
     */
    public ListModelImpl(ScreenForm frm){
        this();
        // initialize the screenform property
        if (frm != null){
            setScreenForm(frm);
        } else{
            throw new IllegalArgumentException("ScreenForm must be specified here");
        }
    }

    /**
     * Creates a new ListModelImpl
     *
     * @param frm the <code>ScreenForm</code> where the listener will be plugged into.
     * @param fieldId
     */
    public ListModelImpl(ScreenForm frm, String fieldId){
        this(frm);
        setFieldId(fieldId);
    }

    /**
     * Creates a new ListModelImpl
     *
     * @param frm the <code>ScreenForm</code> where the listener will be plugged into.
     * @param fieldId
     * @param listSource
     * @param listId
     */
    public ListModelImpl(ScreenForm frm, String fieldId, ListSource listSource, String listId){
        this(frm);
        setFieldId(fieldId);
        setListSource(listSource);
        setListId(listId);
    }

    // java beans api

    public void setReferece(boolean isRef){
        this.isReference = isRef;
    }

    public void setScreenForm(ScreenForm frm){
        if (frm != null){
            frm.addPlugListener(this);
        }
        form = frm;
    }

    /**
     * Sets the listSource property
     *
     * @param source the <code>ListSource</code> where the list values may be found.
     */

    public void setListSource(ListSource source){
        _listSource = source;
    }

    /**
     * Sets the listId property
     *
     * @param source the List ID from the ListSource.
     */

    public void setListId(String source){
        _listId = source;
    }

    /**
     * Values are ignored until load has run once. A list entry equal to the value is stored in
     * preference to the raw value, so that save can find its index.
     */
    public void setValue(Object value){
        if (_loaded){
            if (_values == null){
                loadValues();
            }

            Iterator iter = _values.iterator();
            while (iter.hasNext()){
                ListSourceItem item = (ListSourceItem) iter.next();

                if (item.equals(value)){
                    _currentValue = item;
                    save();
                    return;
                }
            }

            // A value with no matching entry is still kept. In that case save finds no index and
            // fires no change event.
            _currentValue = value;
            save();
        }
    }
    /**
     * Returns the screenform associated with this model.
     *
     * @return the <code>ScreenForm</code> with this model.
     */
    public ScreenForm getScreenForm(){
        return form;
    }

    public Object getProperty(Object key){
        return properties.get(key);
    }

    public String getFieldId(){
        return _fieldId;
    }

    public ListSource getListSource(){
        return _listSource;
    }

    /**
     * Returns the listId property
     * @return the listId property
     */
    public String getListId(){
        return _listId;
    }

    public Object getValue(){
        if (_loaded == false){
            load();
        }
        return _currentValue;
    }

    public int getSize(){
        if (_values == null){
            loadValues();
        }
        return _values.size();
    }

    public Object getElementAt(int index){
        if (_values == null){
            loadValues();
        }
        return _values.get(index);
    }

    /**
     * Sets a property of this model.
     *
     * @param key the name of the property
     * @param value the value of the property
     */
    public void putProperty(Object key, Object value){
        properties.put(key, value);
    }

    // Implementation of the FieldConnectorModel

    /**
     * Not supported.
     *
     * @param formatter the <code>Formatter</code> to be added.
     */
    public void addFormatter(Formatter formatter){
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     *
     * @param formatter is the <code>Formatter</code> to be removed.
     */
    public void removeFormatter(Formatter formatter){
        throw new UnsupportedOperationException();
    }

    /**
     * Registers the listener.
     */
    public void mediatorPlugged(){
        form.getRecordMediator().addRecordMediatorListener(_ctrlListener);
    }

    /**
     * Removes the listener.
     */
    public void mediatorUnplugged(){
        form.getRecordMediator().removeRecordMediatorListener(_ctrlListener);
    }

    protected void setFieldId(String fieldId){
        if (fieldId != null){
            _fieldId = fieldId;
        } else{
            throw new IllegalArgumentException("field must be specified here");
        }
    }

    /**
     * Loads the list entries, restricted to the key list when one is set.
     */
    protected void loadValues(){
        // This always builds a new list, which drops any deprecated entry that load appended
        // earlier. With a key list set, an entry is kept only if its trimmed value is contained in
        // the key list.
        if (_listSource != null){
            if (_fieldId != null){
                if (_listId != null) {
                    ListSourceItem[] items = _listSource.getList(_listId);
                    _values = new ArrayList();
                    int il = items.length;

                    for (int i = 0; i < il; i++){
                        if (keyList == null) _values.add(items[i]);
                        else {
                            String itValue = items[i].getValue().trim();
                            if (keyList.contains(itValue)) _values.add(items[i]);
                        }
                    }
                } else {
                    throw new IllegalStateException(
                            "The listId for field " +
                                    _fieldId +
                                    " in listSource " +
                                    _listSource +
                                    " is null");
                }
            } else{
                throw new IllegalStateException(
                        "No field defined in listSource " +
                                _listSource);
            }
        } else{
            throw new IllegalStateException(
                    "no list source defined");
        }
    }

    /**
     * Loads the field value from the record connector.
     */
    protected void load(){
        if (form == null){
            return;
        }

        if (_fieldId != null){
            FieldConnector fc;
            try {
                // Before the first record event, _recordConnector is null. The
                // NullPointerException this causes is handled by the catch below.
                fc = _recordConnector.getFieldConnector(_fieldId);
                Object theValue = fc.getValue();

                boolean set = false;
                if ( _values == null){
                    loadValues();
                }

                // The flag and _deprecatedValue are always set together. A reload is needed only
                // once the field has moved away from the deprecated value, so that its extra entry
                // disappears.
                if ( _hasDeprecatedValues && !_deprecatedValue.equals( theValue ) ){
                    loadValues();
                    _hasDeprecatedValues = false;
                }
                Iterator iter = _values.iterator();

                while (iter.hasNext()){
                    ListSourceItem item = (ListSourceItem) iter.next();

                    if (item.equals(theValue)){
                        _currentValue = item;
                        set = true;
                        break;
                    }
                }

                // A non-null value that is not in the list is wrapped as a DeprecatedListValue and
                // appended, so the list can still show and select it. For the value "A7", the
                // first argument is the configured prefix followed by "A7", and the second
                // argument is "A7".
                if (!set){
                    _currentValue = theValue;
                    if (theValue!=null){
                        _hasDeprecatedValues = true;
                        _deprecatedValue = theValue;
                        String deprecatedPrefix = Environment.get().getDeprecatedListValuePrefix();
                        DeprecatedListValue dpListValue = new DeprecatedListValue(deprecatedPrefix + theValue.toString(),theValue.toString());
                        _currentValue = dpListValue;
                        _values.add(dpListValue);
                    }
                }
            }
            catch (NullPointerException ex){
                if (RendererStateHolder.getInstance().getState().equals(FormState.PREVIEW)) {
                    int size = getSize();
                    if (size > 0) {
                        _currentValue = getElementAt(0);
                    } else {
                        _currentValue = "";
                    }
                } else {
                    _currentValue = "#ERROR";
                }
            }
            // This is set even after a fallback, so setValue is accepted from now on and getValue
            // does not reload.
            _loaded = true;

        } else{
            throw new IllegalStateException(
                    "no field defined");
        }
    }

    /**
     * Notifies listeners that the entry of the current value changed.
     */
    protected void save(){
        // This never writes to the record. It only fires contentsChanged for the index of the
        // current value, and fires nothing when that value is not listed.
        if (form == null){
            return;
        }

        if (_fieldId != null){
            try {
                for (int i = 0; i < _values.size(); i++) {
                    Object o = _values.get(i);
                    if (o.equals(_currentValue)){
                        fireContentsChanged(this, i, i);
                        return;
                    }
                }
            }
            catch (NullPointerException ex) {
                Log.err("# List field not connected to bean - save");
            }
        } else{
            throw new IllegalStateException(
                    "no field defined");
        }
    }

    /**
    * Refreshes gui object with the _currentValue value.
    */
    protected void refresh(){
        // For an empty list this fires the range 0 to -1.
        fireContentsChanged(this, 0, getSize() - 1);
        if (getProperty("guiObject") instanceof javax.swing.JList) setSelectedItem();
    }

    /**
     * Updates the key list and list name based on the field connector properties.
     * Returns true if either of them changed.
     * @return boolean
    */
    protected boolean getComboProperty() {

        // A missing "list.subset" or "list.name" property leaves the previous key list or list id
        // in place. Key lists are compared with List.equals, so a change in order also triggers a
        // reload.
        boolean needsUpdate = false;
        Object listSubset = _recordConnector.getFieldConnector(_fieldId).getProperty("list.subset");
        if (listSubset != null){
            List newKeyList =( List) listSubset;
            if (!newKeyList.equals(keyList)) {
                keyList = newKeyList;
                needsUpdate = true;
            }
        }
        String listName = (String) _recordConnector.getFieldConnector(_fieldId).getProperty("list.name");
        if (listName != null){
            if (!listName.equals(_listId)) {
                _listId = listName;
                needsUpdate = true;
            }
        }
        if (needsUpdate) {
            loadValues();
        }
        return needsUpdate;
    }

    /**
     * sets the _currentValue value to the gui object.
     */
    protected void setSelectedItem(){
        // The "guiObject" property must hold a JList. If the current value is not listed, the
        // selection is cleared.
        JList tf = (JList) getProperty("guiObject");

        for (int i = 0; i < _values.size(); i++){
            if (_values.get(i).equals(_currentValue)){
                tf.setSelectedIndex(i);
                return;
            }
        }

        tf.clearSelection();
    }

    /**
     * Only ListSourceItem selections are written. Anything else, including no selection, returns
     * false and leaves the record unchanged.
     */
    protected boolean save(JList jlst){
        String fldValue =null;
        Object selItem = jlst.getSelectedValue();
        if (selItem instanceof ListSourceItem){
          fldValue = ((ListSourceItem)selItem).getValue();
        }
        else return false;

        // The list's model must be a ListModelImpl, otherwise a ClassCastException is thrown
        // outside the try block.
        ListModelImpl lstMod = (ListModelImpl)jlst.getModel() ;
        String fldId = lstMod.getFieldId();
        return saveValue(fldValue, fldId);
    }

      /**
       * Values are compared by their string form, and the field is written only when they differ.
       * A non-null old value with a null new value is written as null. When both are null, nothing
       * is written. Any exception is logged and returns false.
       */
      protected boolean saveValue(String fldValue,String fldId) {
        if (form == null) {
          return false;
        }

        try {
          RecordMediator md = form.getRecordMediator();
          boolean updateYes = false;
          String oldValue = null;

          RecordConnector rc = md.getRecordConnector();
          if (rc.getFieldConnector(fldId).getValue() != null) oldValue = rc.getFieldConnector(fldId).getValue().toString();
          if (oldValue != null && !oldValue.equals(fldValue)) {
            rc.getFieldConnector(fldId).setValue(fldValue);
            updateYes=true;
          }
          if (oldValue == null && fldValue != null) {
            rc.getFieldConnector(fldId).setValue(fldValue);
            updateYes=true;
          }
          if (updateYes) {
            updateYes = false;
            Log.deb("updateYes");
            md.getRecordTableModel().update(rc);
            form.fieldChanged(fldId, (byte) 1);
          }
        }
        catch (Exception e) {
          Log.err(e);
          return false;
        }
        return true;
      }


    /**
     * A recordMediator listener which repaints the gui object in the new state.
     */
    private final class RefreshListener implements RecordMediatorListener{

        /**
         * Takes the activated record connector and reloads the field value.
         *
         * @param evt the recordConnector info
         */
        public void recordActivated(RecordMediatorEvent evt){
            // Properties are recalculated before load, so that loadValues uses the subset and list
            // name of the new record.
            _recordConnector = evt.getRecordConnector();

            //recalculate the property
            getComboProperty();

            // For a hidden field the value is neither loaded nor refreshed.
            if (handleRecordDependentProperties(_recordConnector.getFieldConnector(getFieldId()))){
                load();
                refresh();
            }
        }

        /** Ignore. */
        public void recordDeleted(RecordMediatorEvent evt){}

        /**
         * Returns the gui component which is managed by the model.
         * The returned gui component implements the javax.swing.JComponent interface
         *
         * @param fieldName the name of the field
         * @return the gui component which is managed by the model
         */
        public JComponent getYourGuiComponent(String fieldName){
            // Only this model's own field id is answered. Any other name yields null.
            if (fieldName != null && fieldName.equals(getFieldId())){
                return (JComponent) getProperty("guiObject");
            }

            return null;
        }

        /**
         * Forces a reload of the field values from the record connector.
         *
         * @param evt
         */
        public void recordModified(RecordMediatorEvent evt){
            _recordConnector = evt.getRecordConnector();

            //recalculate the property
            getComboProperty();

            if (handleRecordDependentProperties(_recordConnector.getFieldConnector(getFieldId()))){
                load();
                refresh();
            }
        }
    }// end of RefreshListener class

    /**
     *  This internal method will deal with all record dependent properties
     *  Returns <b>false</b> if the field is hidden, <b>true</b> otherwise
     *  @return boolean
     *  @param fc <code>FieldConnector</code>
    */


    public boolean handleRecordDependentProperties(FieldConnector fc){
        // Both "guiObject" and component must be set. A hidden field is disabled and reports
        // false. A computed field, or a referenced SelectBox, is always disabled. Any other field
        // is enabled only with edit access when it is not state-dependent read-only.
        JComponent jcmp = (JComponent) getProperty("guiObject");
        if (SecurityApplication.isStateDependentHidden(fc)){
            jcmp.setEnabled(false);
            return false;
        } else{

            //computed checking
            if (component.isComputed() || (component instanceof SelectBox && ((SelectBox) component).isReferenced())){
                jcmp.setEnabled(false);
            } else{
                if (component.hasEditAccess()){
                    if (SecurityApplication.isStateDependentReadOnly(fc)){
                        jcmp.setEnabled(false);
                    } else{
                        jcmp.setEnabled(true);
                    }
                } else{
                    jcmp.setEnabled(false);
                }
            }
        }

        return true;
    }

    /**
    *  Returns the field component.
    *  @return DbFieldComponent
    */
   public DbFieldComponent getComponent(){
       return component;
   }

   /**
   * Sets the field component
   * @param component the field component
   */
   public void setComponent(DbFieldComponent component){
       this.component = component;
   }

    /**
     * auto save value
     * @param e
     */
    public void valueChanged(ListSelectionEvent e) {
        // This saves on every selection event, including those fired while the selection is still
        // adjusting. The event source must be a JList.
        save((JList)e.getSource());
    }


}// end of ListModelImpl class
