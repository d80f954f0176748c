package com.ixnovia.plaant.dbdef.forms;

/**
 * <code>UIContainer</code> model setting interface.
 */
public interface UIContainerSetter
		extends VisualItemSetter
{
	// Setters

	/**
	 * Set the border of this model
	 *
	 * @param addBorder given border
	 */
	void setBorder(UIContainerBorder addBorder);
}
