package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Interface with methods from <code>BinaryContentComponent</code> definition
 * used by loader for initialization of object implemented from
 * <code>BinaryContentComponent</code>.
 */
public interface BinaryContentComponentSetter
	extends DbFieldComponentSetter
{
}
