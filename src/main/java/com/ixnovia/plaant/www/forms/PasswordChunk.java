/*
 * Renders a record's field as an HTML password input. The value is read through the field's
 * FieldConnector and masked when security hides it by state; otherwise it is formatted, filtered
 * and written into the value attribute. Width, tab index, a change handler for non-computed fields
 * and a tooltip built from field help and a format example follow. A DisabledChunk for the same
 * field writes its output last inside the tag. appendPreview writes the same input with an empty
 * value and no record.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.rmi.RemoteException;

/** Chunk for password field
 *
 */
public class PasswordChunk extends WebFormChunk {

  /**
   * Formats the stored value in getInputTextValue; any exception from that call leaves the
   * unformatted text in place.
   */
  GenericFormatter gf;

  /**
   * Prepended to fldId to form the name attribute in append; appendPreview uses the bare fldId.
   */
  private String webFieldPrefix;

  /**
   * return the represantation of password field as string
   * @param rc currently browsed record by user
   * @return string represantation of password field
   */
  private String getInputTextValue(final RecordConnector rc) throws RemoteException {
    final StringBuffer passwordTg = new StringBuffer();

    // e.g. a non-computed field without local changes gets class="view"; the trailing space
    // separates it from the type attribute that follows in the concatenation.
    String cssClass = " class=";
    if (dbFldComp.isComputed()) {
      if(dm.isLocalChanges()){
        cssClass += "\"editComputed\" ";
      }else{
        cssClass += "\"viewComputed\" ";
      }      
    } else {
      if(dm.isLocalChanges()){
        cssClass += "\"edit\" ";
      }else{
        cssClass += "\"view\" ";
      }
    }

    // Unlike in InputChunk, readonly is left unset on this DisabledChunk.
    final WebFormChunk wchDis = new DisabledChunk();
    wchDis.setFieldId(fldId);
    wchDis.setDbFieldComponent(dbFldComp);
    wchDis.setDeskManModel(dm);
    
    final String webFldId = webFieldPrefix + fldId;
    passwordTg.append("<input" + cssClass + "type=\"password\" name=\""
                   + webFldId + "\" value=\"");

    String val = "";

    // With no record there is no connector, and the value attribute stays empty.
    FieldConnector fc = rc == null ? null
      : rc.getFieldConnector(fldId);

    if (fc != null) {
      // If the record or the field is hidden by state, five asterisks are written instead of the
      // value.
      if (SecurityApplication.isStateDependentHidden(rc)
          || SecurityApplication.isStateDependentHidden(fc)) {
        val = "*****";
      } else {
        final Object temp = fc.getValue();
        // The raw toString is kept if formatting throws, with null becoming empty.
        val = (temp == null ? "" : temp.toString());

        try {
          val = gf.format(
                          temp,
                          dbFldComp,
                          dm.getModelManager().getEnvironment().getLocale(),
                          dm.isLocalChanges());
        } catch (Exception e) {
        }
        val = Messages.filter(val);
      }
    }
    passwordTg.append(val);
    passwordTg.append("\""); // end for values

    int w = dbFldComp.getWidth();
    // A width of 0 or a non-positive converted width writes no size attribute.
    int iw = w == 0 ? -1
      : WebUtilities.parseMeasureAsChars(w, dbFldComp.getWidthUnit());
    if (iw > 0)
      passwordTg.append(" size=\"" + iw + "\"");

    if (dbFldComp.getTabIndex() > 0)
      passwordTg.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");

    // Computed fields get no handler; others pass the submit-on-change flag to fieldChanged.
    if(!dbFldComp.isComputed()){
      if (dbFldComp.isSubmitOnChange()) {
        passwordTg.append(" onChange=\"fieldChanged(this,true)\"");
      } else {
        passwordTg.append(" onChange=\"fieldChanged(this,false)\"");
      }
    }

    String toolTipText = "";
    // Unlike in InputChunk, the tooltip starts from the help alone, with no mandatory-field text.
    if (dbFldComp.getLocalizedFieldHelp() != null) {
      toolTipText = Messages.removeHtmlTags(dbFldComp
                                             .getLocalizedFieldHelp());
    }
    String formExample;
      // A fresh local formatter, created on each call, supplies the format example.
      GenericFormatter gf = new GenericFormatter(dm.getModelManager().getEnvironment().getBrowser());
      formExample = gf.getFormatExample(dbFldComp,
                                  dm.getModelManager().getEnvironment().getLocale(),
                                  bundle);

    if (formExample != null) {
      toolTipText = WebUtilities.prepareToolTipText(toolTipText, formExample);
    }

    if (toolTipText.length() > 0) {
      passwordTg.append(" title=\"" + toolTipText + "\"");
    }

    try {
      // DisabledChunk output comes after the title and just before the tag closes; its checked
      // exceptions are rethrown unchecked.
      wchDis.append(passwordTg, rc);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    
    passwordTg.append("/>");

    return passwordTg.toString();
  }

  /**
   * append the string representation of password field to string buffer
   * @param buff buffer to which the result will be appended
   * @param rc current record displayed in browser
   * @return filled string buffer
   * @throws Exception
   */
  @Override
  public StringBuffer append(final StringBuffer buff, final RecordConnector rc) throws Exception {
    String val = this.getInputTextValue(rc);
    if (val != null)
      buff.append(val);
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

    // The preview uses an unquoted edit class and an empty value, and writes no change handler,
    // format example or DisabledChunk output.
    final String cssClass = " class=edit ";
    String webFldId = this.fldId;
    buff.append("<input" + cssClass + "type=\"password\" name=\""
                   + webFldId + "\" value=\"");
    buff.append("\""); // end for values

    int w = dbFldComp.getWidth();
    int iw = w == 0 ? -1
      : WebUtilities.parseMeasureAsChars(w, dbFldComp.getWidthUnit());
    if (iw > 0)
      buff.append(" size=\"" + iw + "\"");

    if (dbFldComp.getTabIndex() > 0)
      buff.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");

    String toolTipText = "";
    if (dbFldComp.getLocalizedFieldHelp() != null) {
      toolTipText = Messages.removeHtmlTags(dbFldComp
                                             .getLocalizedFieldHelp());
    }

    if (toolTipText.length() > 0) {
      buff.append(" title=\"" + toolTipText + "\"");
    }

    buff.append("/>");

    return buff;
  }

}
