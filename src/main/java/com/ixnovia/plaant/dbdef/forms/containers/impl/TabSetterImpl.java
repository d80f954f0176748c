/*
 * Setter for tabs that forwards title values to package-private TabImpl setters, on top of the
 * inherited container setters.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.forms.containers.TabSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

public class TabSetterImpl extends AbstractContainerSetter implements TabSetter {
	protected TabImpl tab;

	public TabSetterImpl(AbstractVisualItem abstVisualItem) {
		super(abstVisualItem);
		// The cast throws ClassCastException unless the item is a TabImpl.
		tab = (TabImpl) abstVisualItem;
	}

	public void setTitleKey(String titleKey) {
		tab.setTitleKey(titleKey);
	}

	public void setLocalizedTitle(String localizedTitleKey) {
		tab.setLocalizedTitle(localizedTitleKey);
	}
}
