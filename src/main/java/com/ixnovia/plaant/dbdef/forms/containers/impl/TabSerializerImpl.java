/*
 * Serializes a tab as a tab element: the base-class properties first, then the title key as the
 * title attribute.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.forms.containers.Tab;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TabSerializerImpl extends AbstractContainerSerializer {

	protected Tab tab;

	public TabSerializerImpl(AbstractContainer abstractVisualItem) {
		super(abstractVisualItem);
		// The cast throws ClassCastException if the container is not a Tab.
		tab = (Tab) abstractVisualItem;
	}

	public Element serializeToDOM4J() {
		Element elm = DocumentHelper.createElement("tab"); //$NON-NLS-1$

		super.serializeProperties(elm);

		// Only the key is written, never the localized title. The title attribute is the one
		// TabImpl.initialize reads back.
		String titleKey = tab.getTitleKey();
		if (titleKey != null)
			elm.addAttribute("title", titleKey); //$NON-NLS-1$

		return elm;
	}
}
