/*
 * Renders one input-box field of a record as HTML. It produces a single-line text input, or a
 * textarea when more than one row is configured or the box type is LONGTEXT. append reads the
 * field's value through the record's FieldConnector. It masks the value when security hides it by
 * state; otherwise it formats and filters it. It then builds the tag with size, tab index, change
 * handler, tooltip and a CSS class chosen from the computed flag and dm.isLocalChanges(). A
 * DisabledChunk for the same field writes its output inside the tag, just before the class
 * attribute. appendPreview builds the same shape with an empty value and a fixed edit class,
 * without reading any record.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBoxType;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.rmi.RemoteException;

/** This class represents chunk for input box
 *
 */
public class InputChunk extends WebFormChunk {

  /**
   * A GenericFormatter built on the first render from the environment's browser and reused by
   * later renders on this instance; it stays null if dm is null at that moment.
   */
  GenericFormatter gf;

  /**
   * Prepended to fldId to form the name attribute in append; appendPreview uses the bare fldId
   * instead.
   */
  private String webFieldPrefix;

  /**
   * find the string representation for input box filed
   * @param rc currently displayed record
   * @return String represetation of input box field
   */
  private String getInputTextValue(final RecordConnector rc) throws RemoteException {
    final StringBuffer inputTg = new StringBuffer();

    final InputBoxType type = ((InputBox) dbFldComp).getInputBoxType();

    final int rows = ((InputBox) dbFldComp).getRows();

    // A row count of 0 counts as one row, so an unset count gives a single-line input unless the
    // type is LONGTEXT.
    final int irows = rows == 0 ? 1 : rows;
    // The read-only DisabledChunk gets this field's id, component and dm, so its output, appended
    // inside the tag below, refers to the same field.
    final WebFormChunk wchDis = new DisabledChunk();
    ((DisabledChunk) wchDis).readonly = true;
    wchDis.setFieldId(fldId);
    wchDis.setDbFieldComponent(dbFldComp);
    wchDis.setDeskManModel(dm);

    final String webFldId = webFieldPrefix + fldId;

    String toolTipText = "";

    // The class is edit or view by dm.isLocalChanges(), with a Computed suffix for computed
    // fields; e.g. a computed field with local changes gets class="editComputed". The textarea
    // branch recomputes it for computed fields.
    String cssClass = " class=";
    if(dm.isLocalChanges()){
      if (dbFldComp.isComputed()) {
        cssClass += "\"editComputed\" ";
      }else{
        cssClass += "\"edit\" ";
      }
    }else{
      if (dbFldComp.isComputed()) {
        cssClass += "\"viewComputed\" ";
      }else{
        cssClass += "\"view\" ";
      }
    }

    // For not-null fields the tooltip starts with the localized mandatory-field text; help and the
    // format example are added later.
    if (dbFldComp.isNotNull()) toolTipText = bundle.getString("MandatoryField");

    if (gf == null && dm != null) {
      gf = new GenericFormatter(dm.getModelManager().getEnvironment().getBrowser());
    }

    // With no record there is no connector, and the value stays empty.
    FieldConnector fc = rc == null ? null
      : rc.getFieldConnector(fldId);

    String val = "";
    if (fc != null) {
      // If either the record or the field is hidden by state, five asterisks replace the value and
      // the real value is not read.
      if (!SecurityApplication.isStateDependentHidden(rc)
              && !SecurityApplication.isStateDependentHidden(fc)) {
        final Object temp = fc.getValue();
        // Raw toString is the fallback: if formatting throws, val keeps this text, with null
        // becoming empty.
        val = (temp == null ? "" : temp.toString());
        try {
          val = gf.format(
                          temp,
                          dbFldComp,
                          dm.getModelManager().getEnvironment().getLocale(),
                          dm.isLocalChanges());
        } catch (Exception e) {
        }
        // Messages.filter runs on the final text before it is placed in the value attribute or the
        // textarea body.
        val = Messages.filter(val);
      } else {
        val = "*****";
      }
    }

    // A single-line input is used only for at most one row and a type other than LONGTEXT; e.g.
    // rows=0 gives <input>, while rows=3 gives <textarea rows="3">.
    if (irows <= 1 && !type.equals(InputBoxType.LONGTEXT)) {

      String validationJsParameters = WebUtilities.createValidationJsParameters(dbFldComp, dm.getModelManager().getEnvironment());

      inputTg.append("<input type=\"text\" name=\""
                     + webFldId + "\" value=\"");
      inputTg.append(val);
      inputTg.append("\""); // end for values

      int w = dbFldComp.getWidth();
      // A width of 0 writes no size attribute; otherwise the width is converted to characters in
      // its unit, and a non-positive result is dropped as well.
      int iw = w == 0 ? -1 : WebUtilities.parseMeasureAsChars(w, dbFldComp.getWidthUnit());

      if (iw > 0)
        inputTg.append(" size=\"" + iw + "\"");

      if (dbFldComp.getTabIndex() > 0)
        inputTg.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");

      if(!dbFldComp.isComputed()){
        // The handler returns false when fieldChanged rejects the change; the validation
        // parameters come from WebUtilities for this component. Computed fields get no handler.
        inputTg.append(" onChange=\"if(!fieldChanged(this,"+dbFldComp.isSubmitOnChange()+","+validationJsParameters+")) return false;\"");
      }
      if (dbFldComp.getLocalizedFieldHelp() != null) {
        // The colon only separates the mandatory text from the help; with help but no mandatory
        // flag the tooltip is the help alone.
        if (dbFldComp.isNotNull()) toolTipText += ": ";
        toolTipText += Messages.removeHtmlTags(dbFldComp
          .getLocalizedFieldHelp());
      }

      String formExample =
        gf.getFormatExample(dbFldComp,
                            dm.getModelManager().getEnvironment().getLocale(),
                            bundle);
      if (formExample != null) {
        // prepareToolTipText merges the tooltip built so far with the format example.
        toolTipText = WebUtilities.prepareToolTipText(toolTipText, formExample);
      }
      if (toolTipText.length() > 0) {
        inputTg.append(" title=\"" + toolTipText + "\"");
      }

      try {
        // DisabledChunk output lands after the title and before the class; its checked exceptions
        // are rethrown unchecked.
        wchDis.append(inputTg, rc);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      inputTg.append(cssClass);
      inputTg.append("/>");

    } else {
      inputTg.append("<textarea name=\"" + webFldId
                     + "\" rows=\"" + irows + "\"");
      int w = dbFldComp.getWidth();
      // cols is written for any non-zero width, without the positive check used for size.
      if (w != 0) {
        inputTg.append(" cols=\""
                       + WebUtilities.parseMeasureAsChars(w, dbFldComp.getWidthUnit()) + "\"");
      }
      if (dbFldComp.getTabIndex() > 0) {
        inputTg                 .append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");
      }

      // Computed textareas get a class from dm.isLocalChanges() alone and no change handler; other
      // textareas call fieldChanged with the submit-on-change flag and no validation parameters.
      if (dbFldComp.isComputed()) {
        cssClass = " class=";
        if(dm.isLocalChanges()){
          cssClass += "\"editComputed\" ";
        }else{
          cssClass += "\"viewComputed\" ";
        }        
      } else if (dbFldComp.isSubmitOnChange()) {
        inputTg.append(" onChange=\"fieldChanged(this,true)\"");
      }else{
        inputTg.append(" onChange=\"fieldChanged(this,false)\"");
      }
      // Textarea tooltips omit the format example: the title is the mandatory text, a colon and
      // the help, or just the mandatory text.
      if (dbFldComp.getLocalizedFieldHelp() != null) {
        if (dbFldComp.isNotNull()) toolTipText += ": ";
        inputTg.append(" title=\"" + toolTipText
                       + Messages.removeHtmlTags(dbFldComp.getLocalizedFieldHelp()) + "\"");
      } else if (dbFldComp.isNotNull()) {
        inputTg.append(" title=\"" + toolTipText + "\"");
      }

      try {
        wchDis.append(inputTg, rc);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      inputTg.append(cssClass);
      inputTg.append(">");

      // Here the value goes in the element body rather than in a value attribute.
      inputTg.append(val);

      inputTg.append("</textarea>");
    }
    return inputTg.toString();
  }

  /**
   * append the string representation of inputbox to string buffer
   * @param buff buffer to which the result will be appended
   * @param rc current record displayed in browser
   * @return filled string buffer
   * @throws Exception
   */
  @Override
  public StringBuffer append(final StringBuffer buff, final RecordConnector rc) throws Exception {
    final String val = this.getInputTextValue(rc);
    if (val != null) buff.append(val);
    return buff;
  }

  public String getWebFieldPrefix() {
    return webFieldPrefix;
  }

  public void setWebFieldPrefix(String webFieldPrefix) {
    this.webFieldPrefix = webFieldPrefix;
  }

  @Override
  public StringBuffer appendPreview(final StringBuffer buff, final String resourceUrl) throws Exception {
    // The preview mirrors the live layout without a record: empty value, bare fldId as name, fixed
    // edit class, and no change handler, format example or DisabledChunk output.
    final StringBuffer inputTg = new StringBuffer();

    final InputBoxType type = ((InputBox) dbFldComp).getInputBoxType();

    final int rows = ((InputBox) dbFldComp).getRows();

    final int irows = rows == 0 ? 1 : rows;

    String webFldId = this.fldId;
    String toolTipText = "";
    String cssClass = " class=\"edit\" ";

    String val = "";
    if (irows <= 1 && !type.equals(InputBoxType.LONGTEXT)) {

      inputTg.append("<input type=\"text\" name=\""
                     + webFldId + "\" value=\"");
      inputTg.append(val);
      inputTg.append("\""); // end for values

      int w = dbFldComp.getWidth();
      int iw = w == 0 ? -1 : WebUtilities.parseMeasureAsChars(w, dbFldComp.getWidthUnit());

      if (iw > 0)
        inputTg.append(" size=\"" + iw + "\"");

      if (dbFldComp.getTabIndex() > 0)
        inputTg.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");

      if (dbFldComp.getLocalizedFieldHelp() != null) {
        if (dbFldComp.isNotNull()) toolTipText += ": ";
        toolTipText += Messages.removeHtmlTags(dbFldComp.getLocalizedFieldHelp());
      }

      if (toolTipText.length() > 0) {
        inputTg.append(" title=\"" + toolTipText + "\"");
      }
      inputTg.append(cssClass);
      inputTg.append("/>");

    } else {
      inputTg.append("<textarea name=\"" + webFldId
                     + "\" rows=\"" + irows + "\"");
      int w = dbFldComp.getWidth();
      if (w != 0) {
        inputTg.append(" cols=\""
                       + WebUtilities.parseMeasureAsChars(w, dbFldComp.getWidthUnit()) + "\"");
      }
      if (dbFldComp.getTabIndex() > 0) {
        inputTg                 .append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");
      }
      if (dbFldComp.getLocalizedFieldHelp() != null) {
        if (dbFldComp.isNotNull()) toolTipText += ": ";
        inputTg.append(" title=\"" + toolTipText
                       + Messages.removeHtmlTags(dbFldComp.getLocalizedFieldHelp()) + "\"");
      } else if (dbFldComp.isNotNull()) {
        inputTg.append(" title=\"" + toolTipText + "\"");
      }

      inputTg.append(cssClass);
      inputTg.append(">");

      inputTg.append(val);

      inputTg.append("</textarea>");
    }
    buff.append(inputTg);
    return buff;

  }

}
