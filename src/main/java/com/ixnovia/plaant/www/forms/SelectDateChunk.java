/*
 * Renders a date field as a text input, plus a calendar button that opens a client-side date
 * picker when the field is editable. getSelectDate reads the record's value, masks it as *****
 * when state-dependent security hides the record or field, formats it with a lazily created
 * GenericFormatter, and adds size, onChange validation, tooltip, tabindex, READONLY and CSS class.
 * One editability decision drives both READONLY and whether the picker button appears.
 * appendPreview writes an empty input and a static calendar image.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.rmi.RemoteException;

public class SelectDateChunk extends WebFormChunk {
    private GenericFormatter gf;
    private String webFieldPrefix;

    /**
     * Returns null when rc is null or has no connector for fldId, so append writes nothing for
     * that field.
     */
    private String getSelectDate(RecordConnector rc) throws RemoteException {
        StringBuffer selectDateTg = new StringBuffer();
        selectDateTg.append("<input type=\"text\" name=\"" + webFieldPrefix + fldId + "\" value=\"");

        String toolTipText = "";
        String cssClass = " class=";
        if (dbFldComp.isComputed()) {
            if (dm.isLocalChanges())
                cssClass += "\"editComputed\" ";
            else
                cssClass += "\"viewComputed\" ";
        } else {
            if (dm.isLocalChanges())
                cssClass += "\"edit\" ";
            else
                cssClass += "\"view\" ";
        }
        if (dbFldComp.isNotNull()) {
            toolTipText = bundle.getString("MandatoryField");
        }
        // The formatter is made on first use and kept for later calls on the same chunk.
        if (gf == null && dm != null) {
            gf = new GenericFormatter(dm.getModelManager().getEnvironment().getBrowser());
        }
        FieldConnector fc = rc == null ? null : rc.getFieldConnector(fldId);
        if (fc == null)
            return null;
        if (!SecurityApplication.isStateDependentHidden(rc) &&
                !SecurityApplication.isStateDependentHidden(fc)) {
            Object temp = fc.getValue();
            String val = temp == null ? "" : temp.toString();
            // If format throws, val keeps the plain toString value, or an empty string for a null
            // value.
            try {
                val = gf.format(temp, dbFldComp, dm.getModelManager().getEnvironment().getLocale(), dm.isLocalChanges());
            } catch (Exception e) {
            }
            val = Messages.filter(val);
            selectDateTg.append(val);
        } else {
            selectDateTg.append("*****");
        }
        selectDateTg.append("\"");

        int w = dbFldComp.getWidth();
        // A width of 0 means no size attribute; otherwise the width is converted to characters and
        // only a positive result is written.
        int iw = (w == 0 ? -1
                : WebUtilities.parseMeasureAsChars(w, dbFldComp.getWidthUnit()));
        if (iw > 0) {
            selectDateTg.append(" size=\"" + iw + "\"");
        }

        //add validation
        String validationJsParameters = WebUtilities.createValidationJsParameters(
                dbFldComp, dm.getModelManager().getEnvironment());
        if (!dbFldComp.isComputed()) {
            // The boolean prints as true or false, giving e.g.
            // onChange="if(!fieldChanged(this,false,...)) return false;" with the validation
            // parameters in place of the dots.
            selectDateTg.append(" onChange=\"if(!fieldChanged(this," + dbFldComp.isSubmitOnChange()
                    + "," + validationJsParameters + ")) return false;\"");
        }
        if (dbFldComp.getLocalizedFieldHelp() != null) {
            // The ": " separator is added only when both the mandatory text and the help text are
            // present.
            if (dbFldComp.isNotNull())toolTipText += ": ";
            toolTipText += Messages.removeHtmlTags(dbFldComp.getLocalizedFieldHelp());
        }
        String formExample = new GenericFormatter(dbb).getFormatExample(dbFldComp, dm.getModelManager().getEnvironment().getLocale(), bundle);
        if (formExample != null) {
            toolTipText = WebUtilities.prepareToolTipText(toolTipText, formExample);
        }
        if (toolTipText.length() > 0)
            selectDateTg.append(" title=\"" + toolTipText + "\"");

        if (dbFldComp.getTabIndex() > 0)
            selectDateTg.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");
        // Editable only when neither rc nor fc is hidden, the model is in edit mode, the field is
        // not computed, has edit access, and neither rc nor fc is state-dependent read-only; every
        // other case sets disabled.
        boolean disabled = false;
        if (!SecurityApplication.isStateDependentHidden(rc) &&
                !SecurityApplication.isStateDependentHidden(fc) &&
                dm.isLocalChanges()) {
            if (!dbFldComp.isComputed()) {
                if (dbFldComp.hasEditAccess()) {
                    if (SecurityApplication.isStateDependentReadOnly(rc) ||
                            SecurityApplication.isStateDependentReadOnly(fc)) {
                        disabled = true;
                    } else
                        disabled = false;
                } else {
                    disabled = true;
                }
            } else {
                disabled = true;
            }
        } else {
            disabled = true;
        }
        // READONLY, unlike DISABLED, keeps the input in a browser form submission while blocking
        // edits.
        if (disabled)
            selectDateTg.append(" READONLY ");
        selectDateTg.append(cssClass);
        selectDateTg.append("/>");
        if (!disabled) {
//append date selector
            String[] format = WebUtilities.createDatePickerFormat(dbFldComp.getFormatPatternForInput(), dm.getModelManager().getEnvironment(),false);
            // The picker targets the input by the same prefixed name written above; format
            // supplies two pattern parts and the locale language is the last argument.
            String onClickBefore =
                "hideLoad(); "+
            "displayDatePicker(" +
				"'" + webFieldPrefix + fldId + "',"+
				"'" + format[0] + "'," +
				"'" + format[1] + "'," +
                "'" + dm.getModelManager().getEnvironment().getLocale().getLanguage() + "'" +
            ");return false;";

            // rc is non-null here because a null rc returns earlier; adding the primary key string
            // to the id keeps buttons distinct when several records share a page.
            selectDateTg.append("&nbsp;"+WebUtilities.createImageControl(true,
                "bSelectDate" + fldId+WebUtilities.getPukAsString(rc.getPrimaryKey()),
                "controls/calendar",
                bundle.getString("ButtonSelect"),
				"",
                null,
                dm.getModelManager(),
                onClickBefore,
                true,
                false));
		}

		return selectDateTg.toString();
  }

  public StringBuffer append(StringBuffer buff, RecordConnector rc)
          throws Exception {

    String val = getSelectDate(rc);
    if (val != null)
        buff.append(val);
    return buff;
  }

  public void setWebFieldPrefix(String webFieldPrefix) {
    this.webFieldPrefix = webFieldPrefix;
  }

  /**
   * Value left empty, fixed edit class, no change handler or picker script, and calendar.gif
   * loaded from resourceUrl through a file URL.
   */
  public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws
      Exception {

    StringBuffer selectDateTg = new StringBuffer();
    selectDateTg.append("<input type=\"text\" name=\"" + fldId + "\" value=\"");

    String toolTipText = "";
    String cssClass = " class=\"edit\" ";
    if (dbFldComp.isNotNull()) {
        toolTipText = bundle.getString("MandatoryField");
    }
    selectDateTg.append("\"");

    int w = dbFldComp.getWidth();
    int iw = (w == 0 ? -1
              : WebUtilities.parseMeasureAsChars(w, dbFldComp.getWidthUnit()));
    if (iw > 0) {
        selectDateTg.append(" size=\"" + iw + "\"");
    }
    if (dbFldComp.getTabIndex() > 0)
        selectDateTg.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");
    if (dbFldComp.getLocalizedFieldHelp() != null) {
        if (dbFldComp.isNotNull())toolTipText += ": ";
        toolTipText += Messages.removeHtmlTags(dbFldComp.getLocalizedFieldHelp());
    }
    if (toolTipText.length() > 0)
        selectDateTg.append(" title=\"" + toolTipText + "\"");
    selectDateTg.append(cssClass);
    selectDateTg.append("/>");

	selectDateTg.append(
		"&nbsp;" +
		"<img src=file:///" + resourceUrl + "/images/controls/calendar.gif " +
        " border = 0>"
	);

    return buff.append(selectDateTg);
  }

}
