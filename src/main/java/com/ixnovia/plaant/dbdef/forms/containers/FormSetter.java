/*
 * Write counterpart of Form, setting the name, desk id, and the bundle keys and localized texts
 * used for the form's displayed name and help.
 */
package com.ixnovia.plaant.dbdef.forms.containers;

import com.ixnovia.plaant.dbdef.forms.UIContainerSetter;

public interface FormSetter extends UIContainerSetter{

	public void setName(String idOfForm);
	
	public void setHumanNameKey(String formHumanNameBundleKey);
	
	public void setLocalizedHumanName(String localizedHumanName);
	
	public void setHumanHelpKey(String formHumanHelpBundleKey);
	
	public void setLocalizedHumanHelp(String localizedFormHumanHelp);
	
	public void setIdOfDesk(String idOfDesk);
}
