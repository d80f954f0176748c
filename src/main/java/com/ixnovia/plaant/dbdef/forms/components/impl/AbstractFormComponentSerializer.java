package com.ixnovia.plaant.dbdef.forms.components.impl;

import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItemSerializer;

import org.dom4j.Element;

public abstract class AbstractFormComponentSerializer extends AbstractVisualItemSerializer {

	private AbstractFormComponent formComponent;
	
	public AbstractFormComponentSerializer(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		this.formComponent = (AbstractFormComponent) abstractVisualItem;
	}

	@Override
	public void serializeProperties(Element dom4jElement) {

		super.serializeProperties(dom4jElement);

		// indent is always written, even when false, unlike the other attributes. It is written as
		// "yes" or "no", because initialize reads only "yes" as true.
		dom4jElement.addAttribute("indent", this.formComponent.isIndented() ? "yes" : "no");
		
		int columnIndex = this.formComponent.getColumnIndex();
		// Zero or negative values count as unset and are left out, matching the defaults of 0.
		if (columnIndex > 0) {
			dom4jElement.addAttribute("columnIndex", new Integer(columnIndex).toString());
		}
		int tabIndex = this.formComponent.getTabIndex();
		if (tabIndex > 0) {
			dom4jElement.addAttribute("tabindex", new Integer(tabIndex).toString());
		}
		int width = this.formComponent.getWidth();
		if (width > 0) {
			// The unit is appended directly after the number with no separator. The text is the
			// number followed by the unit's toString(), when a unit is set.
			dom4jElement.addAttribute("width", new Integer(width).toString()
					+ (this.formComponent.getWidthUnit() != null ? this.formComponent.getWidthUnit().toString() : ""));
		}
		int height = this.formComponent.getHeight();
		if (height > 0) {
			dom4jElement.addAttribute("height", new Integer(height).toString()
					+ (this.formComponent.getHeightUnit() != null ? this.formComponent.getHeightUnit().toString() : ""));
		}
	}

}
