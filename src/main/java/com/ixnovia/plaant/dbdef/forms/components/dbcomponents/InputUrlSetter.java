package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

/**
 * Interface with methods from <code>InputUrl</code> definition used by loader
 * for initialization of object implemented from <code>InputUrl</code>.
 */
public interface InputUrlSetter
		extends DbFieldComponentSetter
{
}
