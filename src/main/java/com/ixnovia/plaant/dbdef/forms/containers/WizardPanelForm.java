/*
 * Form-like container for wizard panels that carries the same name, desk id, name and help keys
 * and localized texts as Form. Unlike Form, it declares both the readers and the writers for these
 * values in one type rather than in a separate setter interface.
 */
package com.ixnovia.plaant.dbdef.forms.containers;

import com.ixnovia.plaant.dbdef.forms.FormContainer;

/**
 * for use into wizards
 */
public interface WizardPanelForm extends FormContainer {

	public String getName();
	
	public String getHumanNameKey();
	
	public String getLocalizedHumanName();
	
	public String getHumanHelpKey();

	public String getLocalizedHumanHelp();
	
	public String getIdOfDesk();

	public void setHumanHelpKey(String pattern);

	public void setHumanNameKey(String pattern);

	public void setIdOfDesk(String idOfDesk);

	public void setLocalizedHumanHelp(String localizedHumanHelp);

	public void setLocalizedHumanName(String localizedHumanName);

	public void setName(String name);
}
