package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Interface with methods from <code>SelectDate</code> definition used by loader
 * for initialization of object implemented from <code>SelectDate</code>.
 */
public interface SelectDateSetter
	extends DbFieldComponentSetter
{
}
