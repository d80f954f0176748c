package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Definition of component with inputted Url component. This component requires
 * VARCHAR data type of bind DB field.
 */
public interface InputUrl
		extends DbFieldComponent
{
}
