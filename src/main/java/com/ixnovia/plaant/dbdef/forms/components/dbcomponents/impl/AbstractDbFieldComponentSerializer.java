/*
 * Writes the common database-field settings into a dom4j element that a subclass has created with
 * its own tag. The id is always written, while precision and scale are written only when they are
 * non-negative. The -1 default is therefore left out, and initialize reads it back as -1. A label,
 * when present, is appended as a child element built by the factory's label serializer.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.FormsModelFactory;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabel;
import com.ixnovia.plaant.dbdef.forms.components.impl.AbstractFormComponentSerializer;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.Element;

public abstract class AbstractDbFieldComponentSerializer extends
		AbstractFormComponentSerializer {
	private AbstractDbFieldComponent component;

	public AbstractDbFieldComponentSerializer(AbstractVisualItem abstractVisualItem) {
		super(abstractVisualItem);
		this.component = (AbstractDbFieldComponent) abstractVisualItem;
	}

	public void serializeProperties(Element dom4jElement) {
		super.serializeProperties(dom4jElement);
		
		dom4jElement.addAttribute("id",component.getDbFieldId());
		
		 
		if (component.getPrecision() >= 0) {
			dom4jElement.addAttribute("precision", ""+component.getPrecision());
		}
			
		if (component.getScale() >=0) {
			dom4jElement.addAttribute("scale", ""+component.getScale());
		}
		
		
			
		DbFieldComponentLabel label = component.getComponentLabel();
		if (label != null) {
			dom4jElement.add
			(
					FormsModelFactory.getInstance().createDbFieldComponentLabelSerializer(label).serializeToDOM4J()
			);
		}
	}

}
