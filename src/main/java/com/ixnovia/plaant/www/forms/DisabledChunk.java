/*
 * Produces the attribute text that makes a generated form control editable or not for one record,
 * and remembers the outcome in the public disabled flag. When the control is not editable, the
 * readonly flag decides between emitting READONLY and DISABLED. The result is the empty string
 * only when the control is editable. The preview always emits the non-editable keyword.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;

public class DisabledChunk extends WebFormChunk
{
	public static final String DISABLED_TEXT = " DISABLED ";
	public static final String READONLY_TEXT = " READONLY ";
	
	/**
	 * Set to false by getDisabledValue when the control turns out editable; nothing shown here
	 * sets it back to true.
	 */
	public boolean disabled=true;
	/**
	 * Chooses the keyword for non-editable output: READONLY when true, DISABLED otherwise.
	 */
	public boolean readonly = false;

	private String getDisabledValue(RecordConnector rc)
	{
		// Select boxes, check boxes and radio boxes bound to a reference are never editable here,
		// just like computed fields.
		boolean referenced = false;
		if(dbFldComp instanceof SelectBox) {
			SelectBox selBox = (SelectBox)dbFldComp;
			referenced = selBox.isReferenced();
		} else
		if(dbFldComp instanceof CheckBox) {
			CheckBox checkBox = (CheckBox)dbFldComp;
			referenced = checkBox.isReferenced();
		} else
		if(dbFldComp instanceof RadioButtonsBox) {
			RadioButtonsBox rbBox = (RadioButtonsBox)dbFldComp;
			referenced = rbBox.isReferenced();
		}
				
		FieldConnector fc = (rc == null) ? null : rc.getFieldConnector(fldId);
		
		if(SecurityApplication.isStateDependentHidden(rc) || SecurityApplication.isStateDependentHidden(fc))
		{
			if (readonly)
				return READONLY_TEXT;
			else return DISABLED_TEXT;
		} else {
			// Editing requires local-changes mode, a field that is neither computed nor
			// referenced, edit access, and no state-dependent read-only on the record or field.
			if(dm.isLocalChanges())
			{
				if(!dbFldComp.isComputed() && !referenced) 
				{
					if(dbFldComp.hasEditAccess()) 
					{
						if(!SecurityApplication.isStateDependentReadOnly(rc) && !SecurityApplication.isStateDependentReadOnly(fc))
						{
							disabled = false;
							return "";
						}
						else
						{
							if (readonly)
								return READONLY_TEXT;
							else return DISABLED_TEXT;
						}
					} else {
						if (readonly)
							return READONLY_TEXT;
						else return DISABLED_TEXT;
					}
				} else {
					if (readonly)
						return READONLY_TEXT;
					else return DISABLED_TEXT;
				}
			} else {
				if (readonly)
					return READONLY_TEXT;
				else return DISABLED_TEXT;
			}				
		}		
    }

	@Override
	public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception
	{
		String val = getDisabledValue(rc);
		if (val != null) {
			buff.append(val);
		}
		return buff;
	}

	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * With no record to check, the preview always shows the control as not editable.
	 */
	@Override
	public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception
	{
		if (readonly)
			return buff.append(READONLY_TEXT);
		else return buff.append(DISABLED_TEXT);
	}
}
