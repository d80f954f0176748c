/*
 * Adapts the single-value list model to fields that store several list entries in one string
 * joined by DETACH_CHAR. load splits the field value into _currentMultiList, checks each part
 * against the entries kept in _valuesWithoutDeprecatedValues, and appends a DeprecatedListValue to
 * _values for each part not found. setSelectedItem selects every entry whose stored value is among
 * those parts. save does the reverse: it joins the values of the selected JList entries and writes
 * the result to the active record only when it differs from the current text.
 */
package com.ixnovia.plaant.swing.model;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.dbdef.DeprecatedListValue;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * List model whose field value holds several selected entries.
 *
 */
public class MultiListModelImpl extends ListModelImpl {
  /**
   * Separator inside a stored field value; "a;b;c" holds three entries.
   */
  public static final String DETACH_CHAR = ";";
  /**
   * Parts of the current field value, or null when the field is null, empty or a single space.
   */
  protected List _currentMultiList = null;
  /**
   * Filled only by the first loadValues call and not rebuilt afterwards, so it holds no deprecated
   * entries and serves as the reference list for spotting unknown parts.
   */
  protected List _valuesWithoutDeprecatedValues = null;
  // constructors and initializers

  /**
   * Creates a new MultiListModelImpl
   */
  public MultiListModelImpl() {
    super();
  }

  /**
   * Creates a new MultiListModelImpl
   *
   * @param frm the <code>ScreenForm</code> where the listener will be plugged into
   */
  public MultiListModelImpl(ScreenForm frm) {
    super(frm);
  }

  /**
   * Creates a new MultiListModelImpl
   *
   * @param frm the <code>ScreenForm</code> where the listener will be plugged into.
   * @param fieldId
   */
  public MultiListModelImpl(ScreenForm frm, String fieldId) {
    super(frm, fieldId);
  }

  /**
   * Creates a new MultiListModelImpl
   *
   * @param frm the <code>ScreenForm</code> where the listener will be plugged into.
   * @param fieldId
   * @param listSource
   * @param listId
   */
  public MultiListModelImpl(ScreenForm frm, String fieldId, ListSource listSource, String listId) {
    super(frm, fieldId, listSource, listId);
  }
  /**
   * Set selected items to the gui object.
   */
  protected void setSelectedItem() {
    boolean isNothingSelected = true;
    JList tf = (JList) getProperty("guiObject");
    ListSelectionModel lsm = tf.getSelectionModel();
    // Clearing first means entries that are no longer in _currentMultiList lose their selection,
    // and a null list leaves nothing selected.
    lsm.clearSelection();
    
    if (_currentMultiList != null) {
      for (int i = 0;i < _values.size();i++) {
        ListSourceItem item = (ListSourceItem)_values.get(i);
        String itemDbValue = item.getValue();
        // Matching compares the item's getValue string exactly, so a part with stray spaces
        // selects nothing.
        if ( _currentMultiList.contains(itemDbValue)) {
          lsm.addSelectionInterval(i,i);
        }
      }
    }
  }

  /**
   * Returns the values not found in the list entries as deprecated values,
   * or null if there are none.
   * @param multiValues
   * @return
   */
  private  List getDeprecatedValues(List multiValues){
    List deprecatedValues = null;
    // A part counts as known when any reference entry equals it; with no reference list every part
    // becomes deprecated.
    for (Iterator it = multiValues.iterator(); it.hasNext(); ) {
     String theValue = (String)it.next();
     boolean set = false;
     if ( _valuesWithoutDeprecatedValues != null){
       Iterator iter = _valuesWithoutDeprecatedValues.iterator();
       while (iter.hasNext()) {
         ListSourceItem lsi = (ListSourceItem)iter.next();
         if (lsi.equals(theValue)) {
           set = true;
           break;
         }
       }
     }
     if ( !set ){
       if (deprecatedValues == null){
         deprecatedValues = new ArrayList();
       }
       String deprecatedPrefix = Environment.get().getDeprecatedListValuePrefix();
       // The shown text carries the environment's deprecated prefix while the stored value stays
       // the raw part.
       DeprecatedListValue dpListValue = new DeprecatedListValue(deprecatedPrefix + theValue, theValue);
       deprecatedValues.add(dpListValue);
     }
   }
    return deprecatedValues;
  }

  /**
   * Splits the stored value into its parts at DETACH_CHAR.
   * @param theValue
   * @return
   */
  private List decompressValue(Object theValue){
    List theValues = new ArrayList();
    String firstPart = "";
    String multiValue = theValue.toString().trim();

    // Only the whole string is trimmed: " a ; ;b" gives "a ", " " and "b". A value without
    // DETACH_CHAR yields a one-element list.
    while (multiValue.indexOf(DETACH_CHAR) >= 0){
      firstPart = multiValue.substring(0, multiValue.indexOf(DETACH_CHAR));
      theValues.add(firstPart);
      multiValue = multiValue.substring(multiValue.indexOf(DETACH_CHAR) + 1, multiValue.length());
    }
    theValues.add(multiValue);
    return theValues;
  }

  /**
   * Joins the values with DETACH_CHAR.
   * @param theValues
   * @return
   */
  private Object compressValue(List theValues){
    // An empty list returns null; ["a", "b"] gives "a;b". save calls this only with at least one
    // value.
    String oneValue = null;
    for (Iterator it = theValues.iterator(); it.hasNext(); ) {
      String theValue = (String)it.next();
      if (oneValue == null){
        oneValue = theValue;
      }else{
        oneValue += DETACH_CHAR + theValue;
      }
    }
    return oneValue;
  }

  /**
   * Loads the field value from the record connector.
   */
  protected void load() {
    if (form == null) {
      return;
    }

    if (_fieldId != null) {

      try {
          if ( _values == null){
              loadValues();
          }
          // Entries appended for an earlier value are dropped by reloading before the new value is
          // examined.
          if ( _hasDeprecatedValues ){
              loadValues();
              _hasDeprecatedValues = false;
              Log.prn("_hasDeprecatedValues=false");
          }

          Object theValue = _recordConnector.getFieldConnector(_fieldId).getValue();

          List _deprecatedValues = null;

          // An empty or single-space value means no selection, which is what save writes when
          // nothing is selected.
          if ( theValue != null &&  (theValue.equals("") || theValue.equals(" ")) ) theValue = null;

          if (theValue != null){
            _currentMultiList = decompressValue(theValue);
            _deprecatedValues = getDeprecatedValues(_currentMultiList);
            if (_deprecatedValues != null){
              _hasDeprecatedValues = true;
              // After this reload _values holds the list entries followed by one deprecated entry
              // per unknown part.
              loadValues();
              // adding _deprecatedValues
              for (Iterator it = _deprecatedValues.iterator(); it.hasNext(); ) {
                DeprecatedListValue dpListValue = (DeprecatedListValue)it.next();
                _values.add(dpListValue);
              }
            }
          }else{
            _currentMultiList = null;
          }
      }catch (NullPointerException ex) {
            // A missing record connector or field connector lands here; the model is still marked
            // loaded so getValue won't retry.
            Log.err(ex);
      }
      _loaded = true;

    } else {
      throw new IllegalStateException(
          "no field defined");
    }
  }

  protected void loadValues() {
    if (_listSource != null) {
      if (_fieldId != null) {
        ListSourceItem[] items = _listSource.getList(_listId);
        _values = new ArrayList();
        int il = items.length;
        for (int i = 0;i < il;i++) {
          if (keyList == null) _values.add(items[i]);
          else {
            // With a key list, only entries whose trimmed value is in it are kept.
            String itValue = items[i].getValue().trim();
            if (keyList.contains(itValue)) _values.add(items[i]);
          }
        }
        if ( _valuesWithoutDeprecatedValues == null &&  _values != null){
          _valuesWithoutDeprecatedValues = new ArrayList();
          for (Iterator it = _values.iterator(); it.hasNext(); ) {
            _valuesWithoutDeprecatedValues.add(it.next());
          }
        }
      } else {
        throw new IllegalStateException(
            "no field defined");
      }
    } else {
      throw new IllegalStateException(
                   "no list source defined");
    }
  }

  public boolean save(JList jlst) {
    if (form == null) {
      return false;
    }

    boolean needsUpdate = false;
    List selectedValues = new ArrayList();
    Object fldValue =null;
    // Selected values come back in list order, so the stored order follows the list, not the order
    // of clicks.
    Object[] selItems = jlst.getSelectedValues();
    for (int i = 0; i < selItems.length; i++)
    if (selItems[i] instanceof ListSourceItem){
      selectedValues.add(((ListSourceItem)selItems[i]).getValue());
      needsUpdate = true;
    }

    if (needsUpdate){
      fldValue = compressValue(selectedValues);
    }else{
      // No selected list entry stores an empty string, which load reads back as no selection.
      fldValue = "";
    }


    try {

      RecordMediator md = form.getRecordMediator();
      // The field id comes from the JList's own model, which must be a ListModelImpl or the cast
      // fails into the catch below.
      ListModelImpl lstMod = (ListModelImpl) jlst.getModel();
      String fldId = lstMod.getFieldId();
      boolean updateYes = false;
      String oldValue = null;

      RecordConnector rc = md.getRecordConnector();
      if (rc.getFieldConnector(fldId).getValue() != null) oldValue = rc.getFieldConnector(fldId).getValue().toString();
      // Old and new values are compared as strings; an unchanged value causes no write and no
      // notification.
      if (oldValue != null && !oldValue.equals(fldValue)) {
        rc.getFieldConnector(fldId).setValue(fldValue);
        updateYes=true;
      }
      // A null old value is replaced even by an empty string.
      if (oldValue == null && fldValue != null) {
        rc.getFieldConnector(fldId).setValue(fldValue);
        updateYes=true;
      }
      if (updateYes) {
        updateYes = false;
        Log.prn("updateYes");
        // The table model and form are told only when a write happened.
        md.getRecordTableModel().update(rc);
        form.fieldChanged(fldId, (byte) 1);
      }
    }
    catch (Exception ex) {
      // Any failure is logged and reported as false, even if setValue already ran.
      Log.err(ex);
      return false;
    }
    return true;
  }

}// end of MultiListModelImpl class
