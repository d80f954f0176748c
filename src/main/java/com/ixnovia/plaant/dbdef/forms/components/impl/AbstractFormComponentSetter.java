/*
 * Exposes public setters for the layout settings of an AbstractFormComponent, whose own setters
 * are protected, by forwarding each value to the component stored in the constructor. Values pass
 * through unchecked, so negative sizes or indexes are stored as given.
 */
package com.ixnovia.plaant.dbdef.forms.components.impl;

import com.ixnovia.plaant.dbdef.forms.FormComponentSetter;
import com.ixnovia.plaant.dbdef.forms.Unit;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItemSetter;

public abstract class AbstractFormComponentSetter extends AbstractVisualItemSetter implements FormComponentSetter {

    protected AbstractFormComponent formComponent;

    public AbstractFormComponentSetter(AbstractVisualItem abstVisualitem) {
    	super(abstVisualitem);
        // Throws ClassCastException when the item is not an AbstractFormComponent; subclasses keep
        // their own typed reference to the same item.
        this.formComponent = (AbstractFormComponent) abstVisualitem;
    }



	public void setColumnIndex(int columnIndex) {
		this.formComponent.setColumnIndex(columnIndex);
	}

	public void setTabIndex(int tabIndex) {
		this.formComponent.setTabIndex(tabIndex);
	}

	public void setWidth(int width) {
		this.formComponent.setWidth(width);
	}
	
	public void setWidthUnit(Unit widthUnit) {
		this.formComponent.setWidthUnit(widthUnit);		
	}

	public void setHeight(int height) {
		this.formComponent.setHeight(height);
	}
	
	public void setHeightUnit(Unit heightUnit) {
		this.formComponent.setHeightUnit(heightUnit);		
	}
	
	public void setIndented(boolean intended) {
		this.formComponent.setIndented(intended);
	}

}
