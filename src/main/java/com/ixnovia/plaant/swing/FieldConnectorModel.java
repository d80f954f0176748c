/*
 * Contract for an object that connects one screen-form field, identified by its field id, to a
 * DbFieldComponent. It reads and writes the field value, and it also receives events as a
 * PlugListener.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.ui.formatter.FormattingException;

public interface FieldConnectorModel extends PlugListener{

    public void setScreenForm(ScreenForm screenForm);

    public ScreenForm getScreenForm();

    public String getFieldId();

    public Object getValue() throws FormattingException;

    public void setValue(Object valObject);

    public void setReferece(boolean isRef);

    public void setComponent(DbFieldComponent dbfc);

    public boolean handleRecordDependentProperties(FieldConnector newField);

}
