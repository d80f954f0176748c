package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * A definition of binary content component.
 */
public interface BinaryContentComponent
	extends DbFieldComponent
{
}
