/*
 * Setter for wizard panel forms: each method forwards its value unchanged to the wrapped
 * WizardPanelForm through that interface. The container setters are inherited.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelForm;
import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelFormSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class WizardPanelFormSetterImpl extends AbstractContainerSetter implements WizardPanelFormSetter {

	private WizardPanelForm wizardPanelForm;

	public WizardPanelFormSetterImpl(AbstractVisualItem abstVisualItem) {
		super(abstVisualItem);
		// The cast throws ClassCastException unless the item implements WizardPanelForm.
		this.wizardPanelForm = (WizardPanelForm) abstVisualItem;
	}

	public void setHumanHelpKey(String humanHelpKey) {
		wizardPanelForm.setHumanHelpKey(humanHelpKey);
	}

	public void setHumanNameKey(String hameKey) {
		wizardPanelForm.setHumanNameKey(hameKey);
	}

	/**
	 * On a WizardPanelFormImpl this writes the same field that getDeskId reads.
	 */
	public void setIdOfDesk(String deskId) {
		wizardPanelForm.setIdOfDesk(deskId);
	}

	public void setLocalizedHumanHelp(String humanHelp) {
		wizardPanelForm.setLocalizedHumanHelp(humanHelp);
	}

	public void setLocalizedHumanName(String localizedHumanName) {
		wizardPanelForm.setLocalizedHumanName(localizedHumanName);
	}

	public void setName(String name) {
		wizardPanelForm.setName(name);
	}

}
