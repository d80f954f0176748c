package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Definition of private data box component. Always one line, displayed char
 * depends on concrete GUI.
 */
public interface PasswordBox
		extends DbFieldComponent
{
}
