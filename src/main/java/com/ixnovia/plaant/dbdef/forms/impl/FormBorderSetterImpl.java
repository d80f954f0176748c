/*
 * Sets the properties of a BorderImpl, forwarding each call unchanged to the wrapped border. The
 * properties are the title key or localized title, color, border type and title flag, and for each
 * of the outer and inner margins an enabled flag plus a value and a unit for every side. No checks
 * or conversions happen here, so any value is passed on as given.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.forms.FormBorderSetter;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorderType;
import com.ixnovia.plaant.dbdef.forms.Unit;

public class FormBorderSetterImpl implements FormBorderSetter{
	/**
	 * The border every setter writes into, the same object handed to the constructor, so changes
	 * show there at once.
	 */
	protected BorderImpl border;
	
	public FormBorderSetterImpl(BorderImpl border){
		this.border=border;
	}
	
	public void setTitleKey(String key) {
		this.border.setTitleKey(key);
	}

	public void setLocalizedTitle(String localizedTitle) {
		this.border.setLocalizedTitle(localizedTitle);
	}

	public void setColorString(String color){
		this.border.setColorString(color);
	}
	
	/**
	 * A margin's side values and units are set apart from its enabled flag; the border serializer
	 * in this package writes a margin only when its flag is on, and then only the sides above
	 * zero.
	 */
	public void setMarginOuterEnabled(boolean bool) {
		this.border.setMarginOuterEnabled(bool);
	}

	public void setMarginOuterLeft(int left) {
		this.border.setMarginOuterLeft(left);
	}

	

	public void setMarginOuterLeftUnit(Unit unit) {
		this.border.setMarginOuterLeftUnit(unit);
	}

	public void setMarginOuterRight(int right) {
		this.border.setMarginOuterRight(right);
	}

	public void setMarginOuterRightUnit(Unit unit) {
		this.border.setMarginOuterRightUnit(unit);
	}

	public void setMarginOuterTop(int top) {
		this.border.setMarginOuterTop(top);
	}

	
	public void setMarginOuterTopUnit(Unit unit) {
		this.border.setMarginOuterTopUnit(unit);
	}

	public void setMarginOuterBottom(int bottom) {
		this.border.setMarginOuterBottom(bottom);
	}

	public void setMarginOuterBottomUnit(Unit unit) {
		this.border.setMarginOuterBottomUnit(unit);
	}

	public void setMarginInnerEnabled(boolean bool) {
		this.border.setMarginInnerEnabled(bool);
	}

	public void setMarginInnerLeft(int left) {
		this.border.setMarginInnerLeft(left);
	}

	public void setMarginInnerLeftUnit(Unit unit) {
		this.border.setMarginInnerLeftUnit(unit);
	}

	public void setMarginInnerRight(int right) {
		this.border.setMarginInnerRight(right);
	}

	public void setMarginInnerRightUnit(Unit unit) {
		this.border.setMarginInnerRightUnit(unit);
	}

	public void setMarginInnerTop(int top) {
		this.border.setMarginInnerTop(top);
	}

	

	public void setMarginInnerTopUnit(Unit unit) {
		this.border.setMarginInnerTopUnit(unit);
	}

	public void setMarginInnerBottom(int bottom) {
		this.border.setMarginInnerBottom(bottom);
	}

	public void setMarginInnerBottomUnit(Unit unit) {
		this.border.setMarginInnerBottomUnit(unit);
	}

	public void setBorderType(UIContainerBorderType borderType) {
		this.border.setBorderType(borderType);
	}

	/**
	 * Forwards to setTitleEnabled, the name the border uses for this flag.
	 */
	public void setTitleKeyEnabled(boolean flag) {
		this.border.setTitleEnabled(flag);
	}

}
