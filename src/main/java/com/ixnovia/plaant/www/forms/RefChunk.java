package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBoxType;
import com.ixnovia.plaant.ui.table.PlaantTableFieldRenderer;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.rmi.RemoteException;

/**
 * Renders the value of a referenced field as a text input or a textarea. Only a text-field
 * representation with local changes is editable.
 */
public class RefChunk extends WebFormChunk{

	/**
	 * Prefix of the name of the field in the corresponding html element.
	 */
	private String webFieldPrefix;
	
	/**
	 * Generates the html representation of a Input field DynaLink, appearing associated to a referenced table.
	 * @param rc Record instance whose values must be rendered
	 * @return Html text rendering the value of the reference, albeit it is read-only. 
	 */
	private String getRefInputTextValue(RecordConnector rc) throws RemoteException{
		// dbFldComp must be an InputBox; any other component throws ClassCastException.
		InputBoxType type = (((InputBox) dbFldComp).getInputBoxType());
		int rows = (((InputBox) dbFldComp).getRows());
		// A row count of zero is treated as one row.
		int irows = (rows==0) ? 1 : rows;
        String cssClass = " class=";
        if (dm.isLocalChanges())
            cssClass = cssClass + "\"editReference\" ";
        else
            cssClass = cssClass + "\"viewReference\" ";

        FieldConnector fc = (rc == null) ? null : rc.getFieldConnector(fldId);
        // Without a field connector the box is rendered empty, and a null formatted value is also
        // shown as empty.
        String val = "";
		if (fc != null) {
            if (SecurityApplication.isStateDependentHidden(rc) ||
                SecurityApplication.isStateDependentHidden(fc))
			    val = "*****";
            else
			    val = PlaantTableFieldRenderer.getFormattedColumnValue(
                    dbFldComp, fc, dm.getModelManager().getEnvironment());
            if (val == null)
				val = "";
        }
        // Escaped once here because the value goes into either the value attribute or the textarea
        // body; the hidden mask is escaped too.
        val = escapeHtml(val);
		StringBuffer refTg = new StringBuffer();
        // A single-line input is used unless there is more than one row or the type is LONGTEXT.
        if(irows <=1 && !type.equals(InputBoxType.LONGTEXT)){
			refTg.append("<input" + cssClass + "type=text"
					+ " name=" + webFieldPrefix + fldId);
			//Put value
			refTg.append(" value=\"");
			refTg.append(val);
			refTg.append("\"");
			int w = this.dbFldComp.getWidth();
			// A width of 0, or a char count that is not positive, leaves out the size attribute.
			int iw = (w == 0)? -1
                        : WebUtilities.parseMeasureAsChars(
                            this.dbFldComp.getWidth(), this.dbFldComp.getWidthUnit());
            if (iw > 0)
				refTg.append(" size=" + "\"" + iw + "\"");
			String disabledChunk = "";
			//a field not represented as a text field is always read-only
			if(!dbFldComp.getFieldPredefinedRepresentation()
					.equals(DbFieldRepresentation.TEXT_FIELD))
				disabledChunk =" READONLY";
			else{
                // Text-field representations are read-only only outside local changes, but they
                // always get the annotation handler.
                if (!dm.isLocalChanges())
				    disabledChunk =" READONLY";
                //We keep in a hiddenAnnotation field the field pointed by this reference
                refTg.append(" onChange=" + "\"" + webFieldPrefix + fldId.substring(0,fldId.indexOf(".")) +
						"_refAnnotation" + ".value ='"+fldId+"';\"");
			}
            if (dbFldComp.getLocalizedFieldHelp() != null)
                refTg.append(" title=\"" + dbFldComp.getLocalizedFieldHelp() + "\"");
			refTg.append(disabledChunk + " />");
		}
		else{
			refTg.append("<textarea name=\"" + webFieldPrefix + fldId +
					"\" rows=\""+ irows + "\"");
            int w = this.dbFldComp.getWidth();
			if (w != 0)
				refTg.append(" cols=\"" + WebUtilities.parseMeasureAsChars(this.dbFldComp.getWidth(),
						this.dbFldComp.getWidthUnit()) + "\"");
            if (dbFldComp.getLocalizedFieldHelp() != null)
                refTg.append(" title=\"" + dbFldComp.getLocalizedFieldHelp() + "\"");
            // The textarea is read-only whatever the edit state.
            refTg.append(" READONLY ");
            refTg.append(cssClass);
            refTg.append(">");
            refTg.append(val);
			refTg.append("</textarea>");
		}
		return refTg.toString();
	}
	
	/**
	 * Encodes a text value for use in html content or attributes
	 * @param s text to encode
	 * @return encoded text, or null if s is null
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @see WebFormChunk#append
	 */
	public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception {
		String val = getRefInputTextValue(rc);
		if (val != null) buff.append(val);
		return buff;
	}

	/**
	 * Sets the prefix of the field
	 * @param webFieldPrefix prefix of the field, needed to associate hidden annotations
	 */
	public void setWebFieldPrefix(String webFieldPrefix) {
		this.webFieldPrefix = webFieldPrefix;
	}

	/**
	 * @see WebFormChunk#appendPreview
	 */
	public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception {
		// The preview is always empty, named by the bare fldId and styled as editReference; its
		// single-line input is not read-only.
		InputBoxType type = (((InputBox) dbFldComp).getInputBoxType());
		int rows = (((InputBox) dbFldComp).getRows());
		int irows = (rows==0) ? 1 : rows;
		String cssClass = " class=" + "\"editReference\" ";
		StringBuffer refTg = new StringBuffer();
		if(irows <=1 && !type.equals(InputBoxType.LONGTEXT)){
			refTg.append("<input" + cssClass + "type=text"
					+ " name=" + fldId);
			//Put value
			refTg.append(" value=\"");
			refTg.append("\"");
			int w = this.dbFldComp.getWidth();
			int iw = (w == 0)? -1 : 
				WebUtilities.parseMeasureAsChars(this.dbFldComp.getWidth(),
						this.dbFldComp.getWidthUnit());
			if (iw > 0)
				refTg.append(" size=" + "\"" + iw + "\"");
            if (dbFldComp.getLocalizedFieldHelp() != null)
                refTg.append(" title=\"" + dbFldComp.getLocalizedFieldHelp() + "\"");
            refTg.append(" />");
		}
		else{
			refTg.append("<textarea name=\"" + fldId +
					"\" rows=\""+ irows + "\"");
            int w = this.dbFldComp.getWidth();
			if (w != 0)
				refTg.append(" cols=\"" + WebUtilities.parseMeasureAsChars(this.dbFldComp.getWidth(),
						this.dbFldComp.getWidthUnit()) + "\"");
            if (dbFldComp.getLocalizedFieldHelp() != null)
                refTg.append(" title=\"" + dbFldComp.getLocalizedFieldHelp() + "\"");
            refTg.append(" READONLY ");
            refTg.append(cssClass);
            refTg.append(">");
			refTg.append("</textarea>");
		}
		return buff.append(refTg);
		
	}

}
