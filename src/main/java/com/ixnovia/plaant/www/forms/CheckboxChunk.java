/*
 * Renders one HTML checkbox input for a boolean field of a record. The CSS class depends on
 * whether the field is computed and whether the model is taking local changes. The tag also gets
 * an optional tabindex, a help title and a change handler. DisabledChunk then adds its markup, and
 * the checked state comes last. append is the entry point for a live record and needs
 * webFieldPrefix set first, since it prefixes the input name. appendPreview builds a record-free
 * version.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;

import java.rmi.RemoteException;

/**
 * This class represents a form fragment for a checkbox field.<p>
 */

public class CheckboxChunk extends WebFormChunk {

  private String webFieldPrefix;

  private String getInputCheckboxValue(RecordConnector rc) throws RemoteException {
    // Picks one of four classes: editComputed or viewComputed for computed fields, otherwise edit
    // or view, depending on whether the model is taking local changes.
    String cssClass = " class=";
    // Computed fields never push back and are always readonly
    if (dbFldComp.isComputed()) {
      // detect readonly currently:
      if (dm.isLocalChanges()) {
        // computed hack
        cssClass += "\"editComputed\" ";
      } else {
        cssClass += "\"viewComputed\" ";
      }
    } else if (dm.isLocalChanges()) {
      cssClass += "\"edit\" ";
    } else {
      cssClass += "\"view\" ";
    }
    StringBuffer checkTg = new StringBuffer();
    checkTg.append("<input" + cssClass + "type=\"checkbox\" name=\"" + webFieldPrefix + fldId
        + "\" ");
    // A tabindex is written only for positive values, so 0 or a negative value leaves the
    // browser's default tab order.
    if (dbFldComp.getTabIndex() > 0) {
      checkTg.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");
    }
    if (dbFldComp.getLocalizedFieldHelp() != null) {
      checkTg.append(" title=\"" + dbFldComp.getLocalizedFieldHelp() + "\"");
    }
    // Computed fields get no onChange handler, so changes to them are never reported back through
    // fieldChanged.
    if (!dbFldComp.isComputed()) {
      if (dbFldComp.isSubmitOnChange()) {
        // used to submit the form
        checkTg.append(" onChange=\"fieldChanged(this,true)\"");
      } else {
        checkTg.append(" onChange=\"fieldChanged(this,false)\"");
      }
    }

    { // disabled
      // A DisabledChunk is given the same field id, component and model, then appends into the
      // open tag before it is closed. Its checked exceptions are wrapped, because this method
      // declares only RemoteException.
      WebFormChunk wchDis = new DisabledChunk();
      wchDis.setFieldId(fldId);
      wchDis.setDbFieldComponent(dbFldComp);
      wchDis.setDeskManModel(dm);
      try {
        wchDis.append(checkTg, rc);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    // A null rc or fc leaves val null, so the box is rendered unchecked. A hidden record or field
    // appends the mask text inside the tag instead of a checked state.
    String val = null;
    FieldConnector fc = (rc == null) ? null : rc.getFieldConnector(fldId);
    if (fc != null) {
      // Hidden values are masked
      if (!SecurityApplication.isStateDependentHidden(rc)
          && !SecurityApplication.isStateDependentHidden(fc)) {
        // The cast expects a Boolean value; any other type throws ClassCastException. Both null
        // and FALSE leave the box unchecked.
        Boolean valB = (Boolean) fc.getValue();
        if (valB == null) {
          val = null;
        } else {
          if (valB.booleanValue()) {
            val = " checked ";
          } else {
            val = null;
          }
        }
      } else {
        val = "*****";
      }
    }
    if (val != null) {
      checkTg.append(val);
    }
    checkTg.append("/>");
    return checkTg.toString();
  }

  public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception {
    String val = getInputCheckboxValue(rc);
    buff.append(val);
    return buff;
  }

  public void setWebFieldPrefix(String webFieldPrefix) {
    this.webFieldPrefix = webFieldPrefix;
  }

  public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception {
    // The preview always uses the edit class, uses the bare field id as the name, and adds no
    // handler or disabled markup.
    String cssClass = " class=\"edit\" ";
    StringBuffer checkTg = new StringBuffer();
    checkTg.append("<input" + cssClass + "type=\"checkbox\" name=\"" + fldId + "\" ");
    if (dbFldComp.getTabIndex() > 0) {
      checkTg.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");
    }
    if (dbFldComp.getLocalizedFieldHelp() != null) {
      checkTg.append(" title=\"" + dbFldComp.getLocalizedFieldHelp() + "\"");
    }
    checkTg.append("/>");
    return buff.append(checkTg);
  }

}
