/*
 * Handles editable combo boxes, where the field can hold typed text as well as list entries. Typed
 * text is saved on the combo's action event. A chosen ListValue is saved by its name instead of
 * its db value. On load, the stored value is matched against the list items. A value found in no
 * item is shown as its raw string and marked deprecated, so the list is reloaded once the field
 * value changes.
 */
package com.ixnovia.plaant.swing.model;

import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * An editable combobox adapter
 *
 */
public class ComboBoxEditableModelImpl extends ComboBoxModelImpl implements ActionListener {
  public ComboBoxEditableModelImpl() {
    super();
  }

  public ComboBoxEditableModelImpl(ScreenForm frm) {
    super(frm);
  }

  public ComboBoxEditableModelImpl(ScreenForm frm, String fieldId) {
    super(frm, fieldId);
  }

  public ComboBoxEditableModelImpl(ScreenForm frm, String fieldId, ListSource listSource, String listId) {
    super(frm, fieldId, listSource, listId);
  }

  /**
   * Called only for editable comboboxes
   * 
   * @param e
   */
  public void actionPerformed(ActionEvent e) {
    Log.deb("ActionEvent fired !!!");
    JComboBox cb = (JComboBox)e.getSource();

    ComboBoxModel cbm = cb.getModel();
    // ListValue selections are left to save(JComboBox) when the popup closes. Only free text
    // continues to the save below.
    if (cbm.getSelectedItem() == null) {
      return;
    }
    if (cbm.getSelectedItem() != null && cbm.getSelectedItem() instanceof ListValue) {
      return;
    }

    // Any other non-null selection is assumed to be a String. Another type would throw
    // ClassCastException here.
    String fldValue = (String)cb.getSelectedItem();
    String fldId = ((ComboBoxModelImpl)cbm).getFieldId();

    saveValue(fldValue, fldId);
  }

  /**
   * Saves the name of the selected list value instead of its db value.
   * 
   * @param comp
   */
  protected boolean save(JComboBox comp) {
    // Unlike the superclass, this saves getName rather than getDbValue. It returns false without
    // saving when the selection is not a ListValue.
    ComboBoxModel cbm = comp.getModel();
    String fldValue = null;
    if (((ComboBoxModelImpl)cbm).getSelectedItem() != null
            && ((ComboBoxModelImpl)cbm).getSelectedItem() instanceof ListValue) {
      fldValue = ((ListValue)((ComboBoxModelImpl)cbm).getSelectedItem()).getName();
      String fldId = ((ComboBoxModelImpl)cbm).getFieldId();

      return saveValue(fldValue, fldId);
    } else {
      return false;
    }
  }

  /**
   * A problem with editable combo box: a values are not raw (ListValue), but string (as it stored
   * in database) or ListSourceItem objects
   */
  protected void load() {
    // With no form it returns silently, but with no field id it throws IllegalStateException.
    if (form == null)
      return;

    if (_fieldId != null) {
      try {
        Object theValue = _recordConnector.getFieldConnector(_fieldId).getValue();

        if (_values == null)
          loadValues();
        // If the last load found no matching item, the list is reloaded when the value differs.
        // For example, "Foo" is shown and flagged, and a later load of "Bar" reloads the values
        // first.
        if (_hasDeprecatedValues && !_deprecatedValue.equals(theValue)) {
          loadValues();
          _hasDeprecatedValues = false;
        }

        Iterator iter = _values.iterator();
        boolean set = false;

        while (iter.hasNext()) {
          ListSourceItem item = (ListSourceItem)iter.next();
          if (item.equals(theValue)) {
            _currentValue = item;
            set = true;
            break;
          }
        }
        // If nothing matched, the raw value is shown as text and remembered, so the next load can
        // detect a change.
        if (!set) {
          if (theValue != null) {
            _currentValue = theValue.toString();
            _hasDeprecatedValues = true;
            _deprecatedValue = theValue;
          } else
            _currentValue = null;
        }
      } catch (NullPointerException ex) {
        // Any null along the connector chain makes the combo show "#ERROR", and the model still
        // counts as loaded.
        _currentValue = "#ERROR";
      }
      _loaded = true;
    } else
      throw new IllegalStateException("no field defined");
  }

}
