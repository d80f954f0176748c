/*
 * Mutation facade for a form: each setter forwards its value unchanged to the wrapped FormImpl.
 * Generic container setters are inherited from AbstractContainerSetter.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.forms.containers.FormSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class FormSetterImpl extends AbstractContainerSetter implements FormSetter {

	protected FormImpl formImpl;

	public FormSetterImpl(AbstractVisualItem abstVisualItem) {
		super(abstVisualItem);
		// The cast throws ClassCastException unless the item is a FormImpl, which keeps every
		// forwarding call below valid.
		formImpl = (FormImpl) abstVisualItem;
	}

	public void setName(String name) {
		formImpl.setName(name);
	}

	/**
	 * The key is stored unchanged, with no validation or lookup.
	 */
	public void setHumanNameKey(String hameKey) {
		formImpl.setHumanNameKey(hameKey);
	}

	public void setLocalizedHumanName(String localizedHumanName) {
		formImpl.setLocalizedHumanName(localizedHumanName);
	}

	public void setHumanHelpKey(String humanHelpKey) {
		formImpl.setHumanHelpKey(humanHelpKey);
	}

	public void setLocalizedHumanHelp(String humanHelp) {
		formImpl.setLocalizedHumanHelp(humanHelp);
	}

	/**
	 * Sets the value that FormSerializerImpl later writes as the id attribute.
	 */
	public void setIdOfDesk(String idofDesk) {
		formImpl.setIdOfDesk(idofDesk);
	}

}
