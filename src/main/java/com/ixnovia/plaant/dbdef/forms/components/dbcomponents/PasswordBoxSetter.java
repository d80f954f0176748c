package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Interface with methods from <code>PasswordBox</code> definition used by
 * loader for initialization of object implemented from <code>PasswordBox</code>.
 */
public interface PasswordBoxSetter extends DbFieldComponentSetter
{
}
