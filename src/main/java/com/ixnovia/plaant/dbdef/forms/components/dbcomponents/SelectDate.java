package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * <p>
 * Definition of date select component. This component can be used only with
 * <code>DATE</code> data types, cannot be used in conjunction with simple,
 * non-date formatters.
 * </p>
 */
public interface SelectDate
	extends DbFieldComponent
{
}
