package com.ixnovia.plaant.dbdef.forms;

/**
 * <code>VisualItem</code> setting interface.
 */
public interface VisualItemSetter
{
	/**
	 * Set horizontal alignment of this model.
	 *
	 * @param addAlign new horizontal alignment
	 */
	void setHorizontalAlignment(HorizontalAlignment addAlign);

	/**
	 * Set vertical alignment of this model.
	 *
	 * @param addAlign new vertical alignment
	 */
	void setVerticalAlignment(VerticalAlignment addAlign);

	/**
	 * Set root container of this model.
	 *
	 * @param addRootContainer new root container
	 */
	void setRootContainer(FormContainer addRootContainer);
}
