/*
 * Setter contract for wizard panel forms that repeats the six mutators already declared on
 * WizardPanelForm itself: desk id, name, and the name and help keys with their localized texts.
 */
package com.ixnovia.plaant.dbdef.forms.containers;

import com.ixnovia.plaant.dbdef.forms.UIContainerSetter;

public interface WizardPanelFormSetter extends UIContainerSetter{

	public void setIdOfDesk(String idOfDesk);
	
	public void setName(String name);
	
	public void setHumanNameKey(String humanNameKey);
	
	public void setLocalizedHumanName(String localizedHumanName);
	
	public void setHumanHelpKey(String humanHelpKey);
	
	public void setLocalizedHumanHelp(String localizedHumanHelp);

}
