package com.ixnovia.plaant.swing.model;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBox;
import com.ixnovia.plaant.swing.ListFieldConnectorModel;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.swing.forms.FormState;
import com.ixnovia.plaant.swing.forms.RendererStateHolder;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.util.Log;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Drop-in ButtonGroup that binds the selected radio button's list value to one record field of the
 * form. Every button added must carry a PlaantRadioButtonModel, because getValue and setValue cast
 * to it.
 */
public class RadioButtons extends ButtonGroup implements Serializable, ListFieldConnectorModel, RecordMediatorListener, ItemListener {
  /**
   * formular s controllerem
   */
  protected ScreenForm form;
  protected String fieldId;
  private DbFieldComponent component;
  protected boolean isReference;
  private boolean noSaveFlag;
  /**
   * Resolved at construction, so Environment must be set up before any instance is created.
   */
  private ResourceBundle bundle = ResourceBundle.getBundle( Environment.get().getClientBundleName(), Environment.get().getLocale());
  /**
   * konstruktor
   */
  public RadioButtons() {
    super();
  }
  /**
   * konstruktor s formularem
   * @param frm ScreenForm
   */
  public RadioButtons(ScreenForm frm) {
    this();
    if (frm == null) {
      throw new IllegalArgumentException("controller must be specified here");
    }
    setScreenForm(frm);
  }
  /**
   * konstruktor s formularem a indexem pole
   * @param frm ScreenForm
   * @param fieldId String
   */
  public RadioButtons(ScreenForm frm, String fieldId) {
    this(frm);
    setFieldId(fieldId);
  }
  /**
   * konstruktor s formularem, indexem pole a zdrojem udaju pro listbox
   * @param frm ScreenForm
   * @param fieldId String
   * @param listSource ListSource
   */
  public RadioButtons(ScreenForm frm, String fieldId, ListSource listSource) {
    this(frm);
    setFieldId(fieldId);
    setListSource(listSource);
  }
  /**
   * vzdy vraci null
   * @param fieldName String
   * @return JComponent
   */
  public JComponent getYourGuiComponent(String fieldName){
    return null;
  }
  /**
   * prida button a prida k nemu listener
   * @param b AbstractButton
   */
  @Override
  public void add(AbstractButton b) {
    super.add(b);
    // Listening on the model, not the button, lets every selection change reach itemStateChanged.
    b.getModel().addItemListener(this);
  }

  public void setReferece(boolean isRef) {
    isReference = isRef;
  }
  /**
   * nastavi formular a zaregistruje se u nej jako plug listener
   * @param frm ScreenForm
   */
  public void setScreenForm(ScreenForm frm) {
    if (frm != null) {
      frm.addPlugListener(this);
    }
    this.form = frm;
  }
  /**
   * getter formulare
   * @return ScreenForm
   */
  public ScreenForm getScreenForm() {
    return form;
  }
  /**
   * getter indexu pole
   * @return String
   */
  public String getFieldId() {
    return fieldId;
  }
  /**
   * setter indexu pole
   * @param fieldId String
   */
  protected void setFieldId(String fieldId) {
    if (fieldId == null) {
      throw new IllegalArgumentException("field must be specified here");
    }
    this.fieldId = fieldId;
  }
  /**
   * vrati hodnotu vybraneho prvku
   * @return Object
   */
  public Object getValue() {
    PlaantRadioButtonModel model = (PlaantRadioButtonModel)getSelection();
    if (model == null)
      return null;
    return model.getListValue();
  }
  /**
   * vybere button s danou hodnotou
   * @param value Object
   */
  public void setValue(Object value) {
    // A null value clears the selection without raising noSaveFlag. Deselection fires only
    // DESELECTED, which itemStateChanged ignores, so nothing is saved.
    if (value == null) {
      PlaantRadioButtonModel model = (PlaantRadioButtonModel)getSelection();

      if (model != null)
        clearSelection();

      return;
    }

    // Set while selecting in code, so the SELECTED event it fires does not reach save() and write
    // the value back into the record it was just read from.
    noSaveFlag = true;
    PlaantRadioButtonModel model;

    for (Enumeration butts = getElements(); butts.hasMoreElements(); ) {
      JRadioButton rb = (JRadioButton)butts.nextElement();
      model = (PlaantRadioButtonModel)rb.getModel();

      // Matching compares toString forms, so an Integer 1 selects the button whose list value is
      // the String "1". Only the first match is selected. With no match the previous selection
      // stays.
      if (model.getListValue().toString().equals(value.toString())) {
        if (!model.isSelected())
          model.setSelected(true);
        break;
      }
    }

    noSaveFlag = false;
  }

  public void addFormatter(Formatter formatter) {
    throw new UnsupportedOperationException();
  }

  public void removeFormatter(Formatter formatter) {
    throw new UnsupportedOperationException();
  }

  public ListSource getListSource(){
    return null;
  }

  public void setListSource(ListSource source) {}
  /**
   * naplni hodnotama button
   * @param evt RecordMediatorEvent
   */
  // RecordMediatorListener implementation
  public void recordActivated(RecordMediatorEvent evt) {
    if (handleRecordDependentProperties(evt.getRecordConnector().getFieldConnector(getFieldId())))
      load();
  }

  public void recordModified(RecordMediatorEvent evt) {
    if (handleRecordDependentProperties(evt.getRecordConnector().getFieldConnector(getFieldId())))
      load();
  }

  public void recordDeleted(RecordMediatorEvent evt) {}

  /**
   * naplni buttony daty
   */
  protected void load() {
    try {
      if (form == null)
        return;

      RecordMediator md = form.getRecordMediator();

      if (md == null)
        throw new IllegalStateException("no controller defined");

      if (fieldId == null)
        throw new IllegalStateException("no field defined");

      // The value comes from the mediator's current record, not from the event.
      Object newValue = md.getRecordConnector().getFieldConnector(fieldId).getValue();
      setValue(newValue);
    }
    catch (RecordNotFoundException ex) {
      Log.err(ex);
    }
  }

  /**
   * ulozi obsahu controlleru
   */
  protected void save() {
    // Writes the selection into the current record, then refreshes that row in the table model,
    // then tells the form the field changed. Failures are logged, not thrown.
    FormState stav = RendererStateHolder.getInstance().getState();

    if (stav.getStateId() == FormState.PREVIEW_ID)
      // do not execute for this state
      return;
    if(form == null) return;

    final RecordMediator md = form.getRecordMediator();

    try {

      final RecordConnector rc = md.getRecordConnector();
      rc.getFieldConnector(fieldId).setValue(getValue());
      // Runs after the field is set, so the table row is updated with the new value.
      md.getRecordTableModel().update(rc);
      form.fieldChanged(fieldId, (byte) 1);
    }
    catch (Exception ex) {
      Log.err(ex);
    }
  }
  /**
   * vybere spravny button
   * @param isReadOnly boolean
   */
  void selectRightButton(boolean isReadOnly) {
    Log.deb("# RadioButtons.selectRightButton not yet implemented");
  }
  /**
   * pridava listener
   */
  public void mediatorPlugged() {
     // Needs a non-null form with a mediator.
     form.getRecordMediator().addRecordMediatorListener(this);
  }
  /**
   * odebere listener
   */
  public void mediatorUnplugged() {
    form.getRecordMediator().removeRecordMediatorListener(this);
  }
  /**
   * pri prepnuti buttonu se ulozi hodnota
   * @param e ItemEvent
   */
  public void itemStateChanged(ItemEvent e) {
    // Only selections made by the user save. Programmatic ones run under noSaveFlag, and
    // deselections are ignored.
    if ( (e.getStateChange() == ItemEvent.SELECTED) && !noSaveFlag) // user changed selection
      save();
  }
  /**
   * rozhodne, jestli je pole viditelne, enablovane, nebo readonly
   * @param fc FieldConnector
   * @return boolean
   */
  public boolean handleRecordDependentProperties(FieldConnector fc) {
    // A hidden field disables the buttons and returns false, so the caller skips loading its
    // value.
    if(SecurityApplication.isStateDependentHidden(fc)) {
      setEnabledValues(false);
      return false;
    }

    // component must be set before the first record event and must be a RadioButtonsBox, or this
    // cast fails.
    if(component.isComputed() || ((RadioButtonsBox)component).isReferenced()){
      setEnabledValues(false);
    }else {

      if (component.hasEditAccess()) { // editable field
        if (SecurityApplication.isStateDependentReadOnly(fc)) {
          setEnabledValues(false);
        }
        else {
          setEnabledValues(true);
        }
      }
      else {  // no edit access
        setEnabledValues(false);
      }
    }

    return true;
  }
  /**
   * povoli nebo zakaze vsechny buttony
   * @param enable boolean
   */
  private void setEnabledValues(boolean enable){
    for (Enumeration butts = getElements(); butts.hasMoreElements(); ) {
      JRadioButton rb = (JRadioButton)butts.nextElement();
      rb.setEnabled(enable);
    }
  }
  /**
   * getter komponenty
   * @return DbFieldComponent
   */
  public DbFieldComponent getComponent() {
    return component;
  }
  /**
   * setter komponenty
   * @param component DbFieldComponent
   */
  public void setComponent(DbFieldComponent component) {
    this.component = component;
  }
}
