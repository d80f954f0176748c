/*
 * Holds the layout settings shared by form components: column index, tab index, width and height
 * each with an optional unit, and an indent flag. initialize fills them from a DOM element's
 * attributes. The setters are protected, so values change through initialize, the copy methods, or
 * classes in this package such as the component setters. copyAttributes pushes the settings from
 * this item into another, and copyAttributesFromItem pulls them from another item into this one;
 * both run the parent's copy first.
 */
package com.ixnovia.plaant.dbdef.forms.components.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormComponent;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.Unit;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;
import com.ixnovia.plaant.dbdef.forms.impl.SimpleUnitsTokenizer;

import org.w3c.dom.Element;

public abstract class AbstractFormComponent extends AbstractVisualItem implements FormComponent {

    static final long serialVersionUID = 1001L;

    /**
     * Numeric settings start at 0 and units at null, and the serializer leaves out any number that
     * is not above 0.
     */
    protected int columnIndex = 0;
    protected int tabIndex = 0;
    protected int width = 0;
    /**
     * A null unit means the width is a bare number; the serializer appends the unit's text only
     * when one is set.
     */
    protected Unit widthUnit;
    protected int height = 0;
    protected Unit heightUnit;
    protected boolean indented = false;

    /**
	 * @see com.ixnovia.plaant.dbdef.forms.FormComponent#getColumnIndex()
	 */
	public int getColumnIndex() {
		return this.columnIndex;
	}

	protected void setColumnIndex(int index) {
		this.columnIndex = index;
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.FormComponent#getTabIndex()
	 */
	public int getTabIndex() {
		return this.tabIndex;
	}

	protected void setTabIndex(int index) {
		this.tabIndex = index;
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.FormComponent#getWidth()
	 */
	public int getWidth() {
		return this.width;
	}

	protected void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.FormComponent#getWidthUnit()
	 */
	public Unit getWidthUnit() {
		return this.widthUnit;
	}

	protected void setWidthUnit(Unit widthUnit) {
		this.widthUnit = widthUnit;
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.FormComponent#getHeight()
	 */
	public int getHeight() {
		return this.height;
	}

	protected void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.FormComponent#getHeightUnit()
	 */
	public Unit getHeightUnit() {
		return this.heightUnit;
	}

	protected void setHeightUnit(Unit heightUnit) {
		this.heightUnit = heightUnit;
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.FormComponent#isIndented()
	 */
	public boolean isIndented() {
		return this.indented;
	}

	protected void setIndented(boolean indented) {
		this.indented = indented;
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem#copyAttributes(com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem)
	 */
	@Override
	protected void copyAttributes(AbstractVisualItem vis) {
		super.copyAttributes(vis);

		// The target must be an AbstractFormComponent or the cast throws ClassCastException; the
		// Unit fields are assigned, so both items refer to the same Unit objects.
		AbstractFormComponent comp = (AbstractFormComponent) vis;
		comp.setColumnIndex(this.columnIndex);
		comp.setHeight(this.height);
		comp.setHeightUnit(this.heightUnit);
		comp.setIndented(this.indented);
		comp.setTabIndex(this.tabIndex);
		comp.setWidth(this.width);
		comp.setWidthUnit(this.widthUnit);
	}

    /**
	 * @see com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem#initialize(org.w3c.dom.Element, com.ixnovia.plaant.dbdef.forms.FormContainer, com.ixnovia.plaant.dbdef.DbFieldFinder)
	 */
	@Override
	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {

        // Parent fields are read first. DOM getAttribute returns an empty string for an absent
        // attribute, so each empty check leaves that setting at its current value.
        super.initialize(elm, rootContainer, data);

        String indent = elm.getAttribute("indent");
        if ((indent != null) && (!indent.equals(""))) {
            // The text is trimmed and lowercased, so " Yes " gives true, and any other non-empty
            // text, such as "no" or "true", gives false.
            if (indent.toLowerCase().trim().equals("yes")) this.setIndented(true);
            else this.setIndented(false);
        }

        String columnIndex = elm.getAttribute("columnIndex");
        if ((columnIndex != null) && (!columnIndex.equals(""))) {
            // Non-numeric text makes Integer.parseInt throw NumberFormatException, which ends
            // initialize with the settings read so far already applied.
            int value= Integer.parseInt(columnIndex);
            this.setColumnIndex(value);
        }

         // The attribute is spelled "tabindex" in lower case, unlike "columnIndex". XML names are
         // case-sensitive, and the serializer writes the same spellings.
         String tabIndex = elm.getAttribute("tabindex");
        if ((tabIndex != null) && (!tabIndex.equals(""))) {
            int value= Integer.parseInt(tabIndex);
            this.setTabIndex(value);
        }

         String width = elm.getAttribute("width");

        if ((width != null) && (!width.equals(""))) {
        	SimpleUnitsTokenizer unitTokenizer = new SimpleUnitsTokenizer(width);
        	// The first token is cast to Integer and the second, if present, to Unit. A token of
        	// another type throws ClassCastException, and with only one token the unit keeps its
        	// previous value.
        	if (unitTokenizer.hasMoreTokens()) {
        		Integer val = (Integer) unitTokenizer.nextToken();
            	this.setWidth(val);
        	}
        	if (unitTokenizer.hasMoreTokens()) {
        		this.setWidthUnit((Unit) unitTokenizer.nextToken());
        	}
        }

        String height = elm.getAttribute("height");

        if ((height != null) && (!height.equals(""))) {
        	SimpleUnitsTokenizer unitTokenizer = new SimpleUnitsTokenizer(height);
        	if (unitTokenizer.hasMoreTokens()) {
        		Integer val = (Integer) unitTokenizer.nextToken();
            	this.setHeight(val);
        	}
        	if (unitTokenizer.hasMoreTokens()) {
        		this.setHeightUnit((Unit) unitTokenizer.nextToken());
        	}
        }
    }

    /**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItem#copyAttributesFromItem(com.ixnovia.plaant.dbdef.forms.VisualItem)
     */
    @Override
    public void copyAttributesFromItem(VisualItem item) {
 		super.copyAttributesFromItem(item);
 		// After the parent copy, an item that is not an AbstractFormComponent is ignored, so these
 		// layout settings stay unchanged.
 		if (item instanceof AbstractFormComponent) {
 		    AbstractFormComponent formComponent = (AbstractFormComponent) item;
 			this.setColumnIndex(formComponent.getColumnIndex());
            this.setHeight(formComponent.getHeight());
            this.setHeightUnit(formComponent.getHeightUnit());
            this.setWidth(formComponent.getWidth());
            this.setWidthUnit(formComponent.getWidthUnit());
            this.setIndented(formComponent.isIndented());
            this.setTabIndex(formComponent.getTabIndex());
        }
    }
}
