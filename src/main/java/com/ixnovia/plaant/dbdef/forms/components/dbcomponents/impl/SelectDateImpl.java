package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectDate;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Date picker component with no properties of its own. Everything it holds comes from the base
 * component, and it has no children.
 */
public class SelectDateImpl extends AbstractDbFieldComponent implements SelectDate {
    
	static final long serialVersionUID = 1001L;

	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);
	}

	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {

	}
	
	
    /**
     * Returns a clone of this visual item with localized
     * label and field help.
     * @param resbundle a resource bundle
     * @param locale the locale to localize for
     * @return a clone of this visual item with localized label
     */
    public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
      // The clone carries only the base attributes plus the localized label and field help.
      SelectDateImpl selectDate = new SelectDateImpl();   
      copyAttributes(selectDate);
      copyAndLocalizeLabel(selectDate, resbundle, locale);
      copyAndLocalizeFieldHelp(selectDate, resbundle, locale);
            
      return selectDate;
    }

 
}
