/*
 * Renders one form field as an HTML text input followed by a select button that lets the user pick
 * from a list of values, while still allowing free typing. The public append method builds the
 * markup for one record through getSelectBodyForEditableCombo, which reads the field's value and
 * access state. When the field is editable, it adds a button whose click handler receives a
 * JavaScript array built by createListArray. The two escape helpers keep the value and the list
 * names from ending their attribute or script string early. appendPreview produces the same input
 * and button with no record, for a design-time preview.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/*
 * The chunk representing an editable text field with a button offering the values of a list
 */
public class ComboEditableChunk extends WebFormChunk
{
	/**
	 * Prepended to fldId to form the input's name and the id passed to displayComboEditable; set
	 * through setWebFieldPrefix before rendering, otherwise the literal text "null" ends up in the
	 * name.
	 */
	private String webFieldPrefix;
	
	/**
	 * Returns null when there is no record or the record has no connector for fldId, so append
	 * then writes nothing; the opening input markup built before that check is discarded.
	 */
	private String getSelectBodyForEditableCombo(RecordConnector rc) throws RemoteException
	{	    
		StringBuffer comboEditableTg = new StringBuffer();	    
	    String cssClass = " class=";
	    
	    // The CSS class depends on two things: whether the field is computed, and whether the desk
	    // model is in local-changes (edit) mode. A computed field in edit mode gets
	    // "editComputed".
	    if (dbFldComp.isComputed())
	        if (dm.isLocalChanges())
	            cssClass += "\"editComputed\" ";
	        else
	            cssClass += "\"viewComputed\" ";
	    else if (dm.isLocalChanges())
	        cssClass += "\"edit\" ";
	    else
	        cssClass += "\"view\" ";
	    
	    comboEditableTg.append("<input" + cssClass + "type=\"" + "text" + "\" name=\"" + webFieldPrefix + fldId + "\" value=\"");

	    FieldConnector fc = (rc == null) ? null : rc.getFieldConnector(fldId);

	    if (fc == null)
	        return null;
	    
	    // If either the record or the field is hidden for the current state, a fixed mask replaces
	    // the value so the real value never reaches the page.
	    if (SecurityApplication.isStateDependentHidden(rc) || SecurityApplication.isStateDependentHidden(fc))
	        comboEditableTg.append("*****");
	    else {
	        Object temp = fc.getValue();
	        String val = (temp == null) ? "" : temp.toString();
	        // A null value becomes an empty attribute rather than the text "null".
	        comboEditableTg.append(escapeAttribute(val));
	    }
	    
	    comboEditableTg.append("\"");
	    
	    //first do the size
	    int w = dbFldComp.getWidth();
	    // A width of 0 means no width was set and yields -1, so the size attribute below is
	    // skipped; any non-positive conversion result is skipped as well.
	    int iw = (w == 0) ? -1 : WebUtilities.parseMeasureAsChars(w, dbFldComp.getWidthUnit());

	    if (iw > 0)
	      comboEditableTg.append(" size=\"" + iw + "\"");
	    if (dbFldComp.getTabIndex() > 0)
	        comboEditableTg.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");
	    // Computed fields get no change handler; other fields report changes, and the boolean says
	    // whether a change should submit the form.
	    if (!dbFldComp.isComputed())
	        if (dbFldComp.isSubmitOnChange())
	            comboEditableTg.append(" onChange=\"fieldChanged(this,true)\"");
	        else
	            comboEditableTg.append(" onChange=\"fieldChanged(this,false)\"");
	    //and the tooltip
	    String toolTipText = "";
	    
	    if (dbFldComp.getLocalizedFieldHelp() != null)
	    	toolTipText = Messages.removeHtmlTags(dbFldComp.getLocalizedFieldHelp());

		// The format example is localised with the model environment's locale and merged into the
		// field help, so the tooltip shows both.
		String formExample = new GenericFormatter(dbb).getFormatExample(dbFldComp, dm.getModelManager().getEnvironment().getLocale(), bundle);
		
		if(formExample != null) 
			toolTipText = WebUtilities.prepareToolTipText(toolTipText, formExample);

		if (toolTipText.length() > 0)
	        comboEditableTg.append(" title=\"" + toolTipText + "\"");
	    
		// The field is editable only when all of these hold: neither record nor field is hidden,
		// the model is in local-changes mode, the field is not computed, the user has edit access,
		// and neither record nor field is read-only for the current state. Every other combination
		// leaves it disabled.
		boolean disabled = true;
		if(!SecurityApplication.isStateDependentHidden(rc) && ! SecurityApplication.isStateDependentHidden(fc) && dm.isLocalChanges())
			if(!dbFldComp.isComputed()) 
				if(dbFldComp.hasEditAccess())
					if(!SecurityApplication.isStateDependentReadOnly(rc) && !SecurityApplication.isStateDependentReadOnly(fc))
						disabled = false;	
					else
						disabled = true;
				else
					disabled = true;
			else
				disabled = true;
		else
			disabled = true;
	    
	    // READONLY rather than DISABLED keeps the value posted with the form while blocking
	    // typing.
	    if(disabled)
	    	comboEditableTg.append(" READONLY ");
	    
	    comboEditableTg.append("/>");

	    // The pick button appears only for editable fields, so users cannot choose a list value
	    // into a read-only input.
	    if(!disabled) {
		    String onClickBefore = "hideLoad(); displayComboEditable('" + webFieldPrefix + fldId + "'," + createListArray(fc) + ");return false;";
		    
		    // The control id joins a fixed prefix, the field id and the record's primary key as a
		    // string, so it differs from record to record.
		    comboEditableTg.append("&nbsp;" + WebUtilities.createImageControl(true, "bSelectDate" + fldId + WebUtilities.getPukAsString(rc.getPrimaryKey()), 
		    														"controls/zoomA", bundle.getString("ButtonSelect"), 
		    														"", null,
		    														dm.getModelManager(), onClickBefore, true,false));	    
	    }
	    return comboEditableTg.toString();	    
	}

	/**
	 * Replaces the five characters that are special in HTML attribute text with entities, for
	 * example a"b becomes a&quot;b; all other characters pass through unchanged.
	 */
	private static String escapeAttribute(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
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

	private static String escapeScriptString(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Builds JavaScript array source of list item names; a missing list gives "new Array()". Any
	 * RemoteException from the browser is rethrown unchecked, because the caller declares none.
	 */
	@SuppressWarnings("unchecked")
	private String createListArray(FieldConnector fc)
	{
	    try
	    {
	        String itemsArray = "new Array(";
	        String sep = "";
	        List listSubset = null;
	        String listName = null;
	        if (fc != null)
	        {
	            // The field connector can override which list to use and restrict it to a subset
	            // of values; listNameDef is used only when no list name is set.
	            listSubset = (List) fc.getProperty("list.subset");
	            listName = (String) fc.getProperty("list.name");
	        }
	        if (listName == null)
	            listName = listNameDef;
	        List lvas = dbb.getListValues(listName);
	        if (lvas == null)
	            return itemsArray + ")";
	        Iterator iter = lvas.iterator();
	        while (iter.hasNext())
	        {
	            ListValue item = (ListValue) iter.next();
	            if (listSubset != null)
	            {
	                // The subset is matched against the trimmed item value but the name is what is
	                // shown. Example: items (value " 1", name "One") and (value "2", name "Two")
	                // with subset ["1"] give new Array('One').
	                String itValue = item.getValue().trim();
	                if (!listSubset.contains(itValue))
	                    continue;
	            }

	            itemsArray += sep + "'" + escapeScriptString(String.valueOf(item.getName())) + "'";
	            sep = ",";
	        }
	        return itemsArray + ")";
	    }
	    catch (RemoteException e)
	    {
	        throw new RuntimeException(e);
	    }
	}
	
	/**
	 * Adds nothing when the body is null, that is, when the record has no connector for this
	 * field.
	 */
	@Override
	public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception
	{
		String val = getSelectBodyForEditableCombo(rc);
		if (val != null)
			buff.append(val);
		return buff;
	}

	public void setWebFieldPrefix(String webFieldPrefix)
	{
		this.webFieldPrefix = webFieldPrefix;
	}

	/**
	 * The preview has no record: the value is empty, the name has no prefix, there is no change
	 * handler or format example, and the button is a static image loaded from a file URL under
	 * resourceUrl.
	 */
	@Override
	public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception
	{
		String cssClass = " class=edit ";
			buff.append("<input" + cssClass + "type=\"" + "text" + "\" name=\"" + fldId + "\" value=\"");
		    
		    buff.append("\"");
		    //first do the size
		    int w = dbFldComp.getWidth();
		    int iw = (w == 0) ? -1 : WebUtilities.parseMeasureAsChars(w, dbFldComp.getWidthUnit());

		    if (iw > 0)
		      buff.append(" size=\"" + iw + "\"");
		    if (dbFldComp.getTabIndex() > 0)
		        buff.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");
		    //and the tooltip
		    String toolTipText = "";
		    
		    if (dbFldComp.getLocalizedFieldHelp() != null)
		    	toolTipText = Messages.removeHtmlTags(dbFldComp.getLocalizedFieldHelp());

		    if (toolTipText.length() > 0)
		        buff.append(" title=\"" + toolTipText + "\"");

		    buff.append("/>");
		    buff.append("&nbsp;<img src=file:///" + resourceUrl + "/images/controls/zoomA.gif  border = 0>");		    
		return buff;		
	}

}
