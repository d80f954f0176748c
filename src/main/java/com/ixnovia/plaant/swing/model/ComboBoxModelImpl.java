/*
 * Adapts the list model to a combo box. The selected item is the field value, and the element
 * mutators edit the loaded value list directly. When the popup closes, the db value of the
 * selected ListValue is written to the field.
 */
package com.ixnovia.plaant.swing.model;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.swing.ScreenForm;

import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ComboBoxModelImpl extends ListModelImpl implements ComboBoxModel, PopupMenuListener {

  // The bundle for client resources
  private ResourceBundle bundle =
	 ResourceBundle.getBundle(
		Environment.get().getClientBundleName(),
		Environment.get().getLocale());

  public ComboBoxModelImpl() {
	 super();
  }

  public ComboBoxModelImpl(ScreenForm frm)  {
	 super(frm);
  }

  public ComboBoxModelImpl( ScreenForm frm, String fieldId) {
	 super(frm, fieldId);
  }

  public ComboBoxModelImpl(
		  ScreenForm frm,
		  String fieldId,
		  ListSource listSource,
		  String listId) {
	super(frm,fieldId, listSource, listId);
  }

  /**
   * Selection and field value are the same thing here, so setSelectedItem changes the value
   * without saving it.
   */
  public Object getSelectedItem() {
		return getValue();
 }

  public void setSelectedItem(Object item) {
	setValue(item);
  }

  public void addElement(Object object) {
	_values.add(object);
  }

  /**
   * Invalid indexes throw, as they do for the underlying list's add and remove.
   */
  public void insertElementAt(Object object, int index) {
	_values.add(index, object);
  }

  public void removeElement(Object object) {
	 _values.remove(object);
  }

  public void removeElementAt(int index) {
	_values.remove(index);
  }
 

  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	
  }
  
  /**
   * Saving happens whenever the popup closes, not on each selection change.
   */
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	JComboBox jcmb = (JComboBox)e.getSource();
	save(jcmb);
  }

  public void popupMenuCanceled(PopupMenuEvent e) {
  }
  
  /**
   * The combo's model is cast to ComboBoxModelImpl. The method returns false without saving unless
   * the selection is a ListValue.
   */
  protected boolean save(JComboBox comp) {
	ComboBoxModel cbm = comp.getModel();
	String fldValue = null;
	if (((ComboBoxModelImpl) cbm).getSelectedItem() != null && ((ComboBoxModelImpl) cbm).getSelectedItem() instanceof ListValue) {
	  fldValue = ((ListValue) ((ComboBoxModelImpl) cbm).getSelectedItem()).getDbValue();
	  String fldId = ((ComboBoxModelImpl) cbm).getFieldId();
	  return saveValue (fldValue, fldId);
	} else {
	  return false;
	}
 }
}
