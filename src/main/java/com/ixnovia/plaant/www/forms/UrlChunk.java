/*
 * Renders a URL field: a text input when the model has local changes, otherwise a link that opens
 * in a new window. getUrl masks the value as ***** under state-dependent hiding, then in edit mode
 * adds size, tabindex, change hook, tooltip and DISABLED; in view mode it uses isScriptUrl to show
 * script-like URLs as plain text instead of links. appendPreview writes only an empty input shape.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.rmi.RemoteException;

public class UrlChunk extends WebFormChunk {
  private GenericFormatter gf;
  private String webFieldPrefix;

  private String getUrl(RecordConnector rc) throws RemoteException {
    StringBuffer urlTg = new StringBuffer();
    FieldConnector fc = rc == null ? null : rc.getFieldConnector(fldId);
    // No record or no connector for fldId yields null, which append skips.
    if (fc == null) return null;
    String val;
    if (SecurityApplication.isStateDependentHidden(rc) ||
        SecurityApplication.isStateDependentHidden(fc)) {
          val = "*****";
    } else {
        Object temp = fc.getValue();
        val = temp == null ? "" : temp.toString();
    }
    if(dm.isLocalChanges()){
      urlTg.append(
          "<input class=edit type=\"text\" name=\"" + webFieldPrefix + fldId +
          "\" value=\"");
      urlTg.append(Messages.filter(val));
      urlTg.append("\"");

      int w = dbFldComp.getWidth();
      int iw = (w == 0 ? -1 :
                WebUtilities.parseMeasureAsChars(w,
          dbFldComp.getWidthUnit()));
      if(iw>0){
              urlTg.append(" size=\""+iw+"\"");
          }

      if (dbFldComp.getTabIndex() > 0) {
                urlTg.append(" tabindex=\"" + dbFldComp.getTabIndex() +
                             "\"");
            }
      if (!dbFldComp.isComputed()) {
        if (dbFldComp.isSubmitOnChange()) {
          urlTg.append(" onChange=\"fieldChanged(this,true)\"");
        }
        else {
          urlTg.append(" onChange=\"fieldChanged(this,false)\"");
        }
      }
      //add field help as tooltip
      String toolTipText = "";
      if (dbFldComp.getLocalizedFieldHelp() != null)
          toolTipText = Messages.removeHtmlTags(dbFldComp.getLocalizedFieldHelp());
      //add formatter hint
      String formExample=new GenericFormatter(dbb).getFormatExample(dbFldComp,dm.getModelManager().getEnvironment().getLocale(),bundle);
      if (formExample != null) {
          toolTipText = WebUtilities.prepareToolTipText(toolTipText, formExample);
      }
      if(toolTipText.length()>0) urlTg.append(" title=\"" + toolTipText +"\"");

          // Enabled only when neither rc nor fc is hidden, the field is not computed, has edit
          // access and is not read-only; any other case disables it.
          boolean disabled=false;
          if (SecurityApplication.isStateDependentHidden(rc) ||
              SecurityApplication.isStateDependentHidden(fc)) {
              disabled = true;
          } else if (!dbFldComp.isComputed()){
             if (dbFldComp.hasEditAccess()){
               if (SecurityApplication.isStateDependentReadOnly(rc) ||
                       SecurityApplication.isStateDependentReadOnly(fc))
                   disabled = true;
               else disabled = false;
            } else {
                disabled = true;
            }
          } else {
            disabled = true;
          }

      // DISABLED leaves the value out of a browser form submission, unlike READONLY in the date
      // chunk.
      if (disabled)
                urlTg.append(" DISABLED ");

      urlTg.append("/>");
    } else {
        // The mask is written as is; a stored value that is exactly ***** shows the same way.
        if(val.equals("*****")){
            urlTg.append(val);
        }else if(isScriptUrl(val)){
            urlTg.append(Messages.filter(val));
        }else{
            String text = Messages.filter(val);
            // The filtered value serves as both href and link text.
            urlTg.append("<a target=_blank href=\"");
            urlTg.append(text+"\">"+text+"</a>");
        }
    }

    return urlTg.toString();
  }

  /**
   * Drops every character up to and including space, so tabs, newlines and blanks vanish, then
   * lowercases under Locale.ENGLISH and checks the scheme; " Java Script:x" becomes javascript:x
   * and returns true.
   */
  private static boolean isScriptUrl(String url) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < url.length(); i++) {
      char c = url.charAt(i);
      if (c > ' ') sb.append(c);
    }
    String s = sb.toString().toLowerCase(java.util.Locale.ENGLISH);
    return s.startsWith("javascript:") || s.startsWith("vbscript:") || s.startsWith("data:");
  }

  public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception {
    String val = getUrl(rc);
    if(val!=null)
        buff.append(val);
    return buff;
  }

  public void setWebFieldPrefix(String webFieldPrefix){
        this.webFieldPrefix = webFieldPrefix;
    }

  /**
   * No value, change hook, format example or disabled state in the preview.
   */
  public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception {
        buff.append(
            "<input class=edit type=\"text\" name=\"" + fldId +
            "\" value=\"");
        buff.append("\"");

        int w = dbFldComp.getWidth();
        int iw = (w == 0 ? -1 :
                  WebUtilities.parseMeasureAsChars(w,
            dbFldComp.getWidthUnit()));
        if(iw>0){
                buff.append(" size=\""+iw+"\"");
            }

        if (dbFldComp.getTabIndex() > 0) {
                  buff.append(" tabindex=\"" + dbFldComp.getTabIndex() +
                               "\"");
              }

        //add field help as tooltip
        String toolTipText = "";
        if (dbFldComp.getLocalizedFieldHelp() != null)
            toolTipText = Messages.removeHtmlTags(dbFldComp.getLocalizedFieldHelp());
        if(toolTipText.length()>0) buff.append(" title=\"" + toolTipText +"\"");

        buff.append("/>");

        return buff;
    }
}
