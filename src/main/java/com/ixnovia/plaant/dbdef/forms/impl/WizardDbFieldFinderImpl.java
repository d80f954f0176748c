/*
 * Finds fields among one wizard panel's fields by name, ignoring the desk id. A label or help text
 * is the field's stored human name or help, used as a key into the caller's bundle. Null comes
 * back when the field is missing or the key is blank.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.WizardUI;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

public class WizardDbFieldFinderImpl implements DbFieldFinder{

	private WizardUI.WizardPanel wp;
	
	public WizardDbFieldFinderImpl(WizardUI.WizardPanel wp)
	{
		this.wp = wp;
	}
	
	public DbField getField(String deskId, String id, Locale locale, String user) {
		Collection col = wp.getPanelFields();
		Iterator iterator = col.iterator();
		while (iterator.hasNext()) {
			DbField fld = (DbField)iterator.next();

			// Every field scanned before the match must have a type, so a typeless field earlier
			// in the panel makes the lookup throw even when another field was asked for.
			if(fld.getType()==null) {
				throw new IllegalStateException("cannot find type '" + fld.getName() + "'");
			}
			
			if (fld.getName().equals(id)) return fld;
		}
		
		return null;
	}

	public String getLocalizedFieldHelp(String deskId, String id,
			ResourceBundle resourcebundle, Locale locale, String user) {
		DbField field = getField(deskId, id, locale, user);
		if (field == null) return null;
		String hhelp = field.getHumanHelp();
		if (hhelp == null || hhelp.trim().equals("")) return null;

		return resourcebundle.getString(hhelp);
	}

	public String getLocalizedFieldLabel(String deskId, String id,
			ResourceBundle resourceBundle, Locale locale, String user) {
		DbField field = getField(deskId, id, locale, user);
		if (field == null) return null;
		String hname = field.getHumanName();
		if (hname == null || hname.trim().equals("")) return null;

		return resourceBundle.getString(hname);
	}
}
