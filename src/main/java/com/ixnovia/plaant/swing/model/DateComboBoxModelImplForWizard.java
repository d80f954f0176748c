/*
 * Backs a wizard's date combo box without a list. It keeps the formatted text as the selection and
 * the raw Date separately.
 */
package com.ixnovia.plaant.swing.model;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;

import java.util.Date;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public class DateComboBoxModelImplForWizard implements ComboBoxModel {


    String currentValue;
    Date currentValueRaw;
    DbField dbField;
    GenericFormatter formatter;


    public DateComboBoxModelImplForWizard(DbField dbField, GenericFormatter formatter) {
        this.dbField = dbField;
        this.formatter = formatter;
    }

    /**
     * Formatting runs before the cast. A non-Date item therefore updates the shown text and then
     * throws ClassCastException. Null is allowed if the formatter accepts it.
     */
    public void setSelectedItem(Object item) {

        String fieldText =
                formatter.format(item,dbField, Environment.get().getLocale(), false);
        this.currentValue = fieldText;
        currentValueRaw = (Date) item;
    }

    public Object getSelectedItem() {
        return currentValue;
    }


    /**
     * The size is zero, so no popup entries exist. getElementAt returns the raw date for any
     * index.
     */
    public int getSize() {
        return 0;
    }

    public Object getElementAt(int index) {
        return currentValueRaw;
    }

    /**
     * Listeners are ignored, so views are not told when the selection changes.
     */
    public void addListDataListener(ListDataListener l) {
    }

    public void removeListDataListener(ListDataListener l) {
    }

  
}
