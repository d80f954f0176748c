package com.ixnovia.plaant.swing.model;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.util.Log;

import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;

/**
 * Combobox model for a date field. The raw Date value is stored in the field,
 * the combobox only shows the value formatted by the formatter.
 */
public class DateComboBoxModelImpl extends ListModelImpl implements ComboBoxModel {
  private Formatter formatter;

    // The bundle for client resources
    public ResourceBundle bundle =
        ResourceBundle.getBundle(
                Environment.get().getClientBundleName(),
                Environment.get().getLocale());


    public DateComboBoxModelImpl(ScreenForm frm, String fieldId) {
        super(frm, fieldId);

    }

    /**
     * Saves the given Date into the field and shows its formatted value as the selected item.
     */
    public void setSelectedItem(Object item) {

        // item must be a Date or null, otherwise the cast throws. The record is written first,
        // then, if that succeeded, the shown text is refreshed from the same item.
        if (!saveValue ((Date) item, getFieldId())) {
            return;
        }
        load (item);
        refresh();
    }

  /**
   * Any failure, including a missing mediator, is logged and returned as false.
   */
  private boolean saveValue(Date fldValue, String fldId)  {
    try {
      RecordMediator md = form.getRecordMediator();
      RecordConnector rc = md.getRecordConnector();
      rc.getFieldConnector(fldId).setValue(fldValue);
      md.getRecordTableModel().update(rc);
      form.fieldChanged(fldId, (byte) 1);
      return true;
    } catch (Exception e) {
      Log.err(e);
      return false;
    }
  }



  public Object getSelectedItem() {
   // Returns the formatted text, not the Date.
   return _currentValue;
  }

  public void setFormatter(Formatter formatter) {
    this.formatter = formatter;
  }

   protected void load() {
        load (_recordConnector.getFieldConnector(_fieldId).getValue());
    }

    /**
     * Here _currentValue holds the formatted date/time string.
     */
    protected void load(Object val) {
        // setFormatter must be called before any load, otherwise this throws a
        // NullPointerException.
        String fieldText =
                formatter.format(val,
                component, Environment.get().getLocale(), false);

        _currentValue = fieldText;

        _loaded = true;
    }

    public int getSize() {
        // The popup lists no entries. The value changes only through setSelectedItem.
        return 0;
    }

    public Formatter getFormatter() {
        return formatter;
    }
}
