/*
 * Binds a toggle button to one field of the form's current record. setScreenForm registers the
 * model as a plug listener on the form. When a record mediator is plugged, mediatorPlugged
 * attaches a RefreshListener to it. On each activated or modified record, the listener first
 * enables or disables the GUI component stored under "guiObject", then loads the field value into
 * the selection unless the field is hidden. A user toggle reaches itemStateChanged, which saves a
 * Boolean back through the record connector. nosaveFlag keeps loaded values from being written
 * straight back.
 */
package com.ixnovia.plaant.swing.model;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.swing.FieldConnectorModel;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.util.Log;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * The Button Model.
 *
 */
public class ButtonModelImpl extends JToggleButton.ToggleButtonModel implements FieldConnectorModel, ItemListener {

  protected ScreenForm form;
  protected String fieldId;

  protected boolean isReference;

  /**
   * This is true only while setValue applies a value, so the item event that setSelected fires is
   * not saved back into the record.
   */
  protected boolean nosaveFlag;
  private DbFieldComponent component;

  private transient RefreshListener ctrlListener;


  // The bundle for client resources
  private ResourceBundle bundle = ResourceBundle.getBundle(
    Environment.get().getClientBundleName(),
    Environment.get().getLocale());

  /**
   * Holds arbitrary properties. The "guiObject" key must hold the button's JComponent before any
   * record event arrives, because handleRecordDependentProperties calls methods on it directly.
   */
  private HashMap properties = new HashMap();

  public ButtonModelImpl() {
    ctrlListener = new RefreshListener();
  }

  /**
   * A null form is rejected here, while setScreenForm itself accepts null and only skips the plug
   * registration.
   */
  public ButtonModelImpl(ScreenForm frm) {
    this();
    if (frm != null)
      setScreenForm(frm);
    else
      throw new IllegalArgumentException("ScreenForm must be specified here");
  }

  public ButtonModelImpl(ScreenForm frm, String fieldId) {
    this(frm);
    if (fieldId != null)
      this.fieldId = fieldId;
    else
      throw new IllegalArgumentException("field must be specified here");
  }

  public void setReferece(boolean isRef) {
    isReference = isRef;
  }

  public void setScreenForm(ScreenForm frm) {
    if (frm != null) {
      // the form tells us when a record mediator is plugged, so the listener
      // can be added to it
      frm.addPlugListener(this);
    }
    this.form = frm;
  }

  public void setFieldId(String fieldId) {
    this.fieldId = fieldId;
  }

  /**
   * Maps a field value to a selection. Null and unrecognised types such as String give unselected,
   * and a Boolean is used as is. Integer and BigDecimal are selected only when positive: 2
   * selects, 0 or -1 do not, and BigDecimal 0.7 truncates to 0 and does not.
   */
  public void setValue(Object value) {
    boolean sel = false;

    if (value == null) {
      sel = false;
    } else if (value instanceof Integer) {
      sel = ((Integer) value).intValue() > 0;
    } else if (value instanceof BigDecimal) {
      sel = ((BigDecimal) value).intValue() > 0;
    } else if (value instanceof Boolean) {
      sel = ((Boolean) value).booleanValue();
    }

    nosaveFlag = true;
    setSelected(sel);
    nosaveFlag = false;
  }


  public Object getProperty(Object key) {
    return properties.get(key);
  }

  public ScreenForm getScreenForm() {
    return form;
  }

  public String getFieldId() {
    return fieldId;
  }

  public Object getValue() {

    // Always returns a Boolean, whatever numeric type the field held when it was loaded.
    return (isSelected()) ? new Boolean(true) : new Boolean(false);
  }

  public void putProperty(Object key, Object value) {
    properties.put(key, value);
  }

  public void addFormatter(Formatter formatter) {
    throw new UnsupportedOperationException();
  }

  public void removeFormatter(Formatter formatter) {
    throw new UnsupportedOperationException();
  }

  /**
   * The form must already be set and must have a mediator. The same listener instance is used here
   * and in mediatorUnplugged, so removal finds it.
   */
  public void mediatorPlugged() {
    form.getRecordMediator().addRecordMediatorListener(ctrlListener);
  }

  public void mediatorUnplugged() {
    form.getRecordMediator().removeRecordMediatorListener(ctrlListener);
  }

  public void itemStateChanged(ItemEvent e) {
    if (!nosaveFlag)
      save();
  }

  /**
   * Loads nothing when there is no form, no mediator, no field id or no field connector. The value
   * from the connector goes through setValue, so no save is triggered.
   */
  protected void load(FieldConnector fc) {
    if (form == null)
      return;

    RecordMediator md = form.getRecordMediator();

    if (md != null && fieldId != null && fc != null) {
      this.setValue(fc.getValue());
    }
  }

  /**
   * Writes the Boolean into the current record, updates the record table model, then tells the
   * form the field changed with code 1. Any failure, including a missing mediator, is logged and
   * swallowed, so the button keeps its new state even when the write failed.
   */
  protected void save() {
    if (form == null)
      return;

    RecordMediator md = form.getRecordMediator();
    try {

      RecordConnector rc = md.getRecordConnector();

      rc.getFieldConnector(fieldId).setValue(this.getValue());

      md.getRecordTableModel().update(rc);
      form.fieldChanged(fieldId, (byte) 1);

    } catch (Exception ex) {
      Log.err(ex);
    }
  }

  /**
   * Returns false only when security hides the field for the record's state. The component is then
   * disabled and its value is not loaded. Otherwise the component is enabled only if it is not
   * computed, not referenced, has edit access and is not read-only for the state. A non-computed
   * component must be a CheckBox, because it is cast to one.
   */
  public boolean handleRecordDependentProperties(FieldConnector fc) {
    JComponent jcmp = (JComponent) getProperty("guiObject");
    if (SecurityApplication.isStateDependentHidden(fc)) {
      jcmp.setEnabled(false);
      return false;
    } else {
      if (component.isComputed() || ((CheckBox) component).isReferenced()) {
        jcmp.setEnabled(false);
      } else {
        if (component.hasEditAccess()) {
          if (SecurityApplication.isStateDependentReadOnly(fc)) {
            jcmp.setEnabled(false);
          } else
            jcmp.setEnabled(true);
        } else
          jcmp.setEnabled(false);
      }


      return true;
    }
  }

  /**
   * A RecordMediatorListener to update the button.
   *
   */
  private final class RefreshListener implements RecordMediatorListener {
    /**
     * Activation and modification are handled the same way: first the enabled state is set, then
     * the value is loaded if the field is visible.
     */
    public void recordActivated(RecordMediatorEvent evt) {
      FieldConnector fc = evt.getRecordConnector().getFieldConnector(getFieldId());
      if (handleRecordDependentProperties(fc)) {
        load(fc);
      }
    }

    public void recordDeleted(RecordMediatorEvent evt) {
    }

    /**
     * Returns the button's component only for its own field name, and null for any other name or
     * for null.
     */
    public JComponent getYourGuiComponent(String fieldName) {
      if (fieldName != null && fieldName.equals(getFieldId()))
        return (JComponent) getProperty("guiObject");
      else
        return null;
    }

    public void recordModified(RecordMediatorEvent evt) {
      FieldConnector fc = evt.getRecordConnector().getFieldConnector(getFieldId());
      if (handleRecordDependentProperties(fc)) {
        load(fc);
      }
    }

  }

  public DbFieldComponent getComponent() {
    return component;
  }

  public void setComponent(DbFieldComponent component) {
    this.component = component;
  }
}
