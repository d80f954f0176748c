/*
 * Read view of a form container: its name, desk id, and the bundle keys and localized texts for
 * its displayed name and help.
 */
package com.ixnovia.plaant.dbdef.forms.containers;

import com.ixnovia.plaant.dbdef.forms.FormContainer;

public interface Form extends FormContainer {

	public String getName();
	
	public String getHumanNameKey();
	
	public String getLocalizedHumanName();
	
	public String getHumanHelpKey();

	public String getLocalizedHumanHelp();
	
	public String getIdOfDesk();
}
