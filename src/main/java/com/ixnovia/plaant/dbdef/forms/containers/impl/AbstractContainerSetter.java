/*
 * Gives code outside the package write access to a container's package-private border through a
 * setter bound to one AbstractContainer.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.forms.UIContainerBorder;
import com.ixnovia.plaant.dbdef.forms.UIContainerSetter;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItemSetter;

public abstract class AbstractContainerSetter extends AbstractVisualItemSetter implements UIContainerSetter {
	
	/**
	 * The same object that was passed to the super constructor, cast once so setBorder can reach
	 * the package-private method; a non-container argument fails with ClassCastException.
	 */
	protected AbstractContainer cotainer;
	
	
	public AbstractContainerSetter(AbstractVisualItem abstVisualItem) {
		super(abstVisualItem);
		cotainer = (AbstractContainer)abstVisualItem;
	}

	public void setBorder(UIContainerBorder border) {
		cotainer.setBorder(border);
	}
}
