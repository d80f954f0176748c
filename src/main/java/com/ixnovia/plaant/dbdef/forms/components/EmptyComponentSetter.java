package com.ixnovia.plaant.dbdef.forms.components;

import com.ixnovia.plaant.dbdef.forms.FormComponentSetter;

/**
 * Interface with methods from <code>EmptyComponent</code> definition used by
 * loader for initialization of object implemented from <code>EmptyComponent</code>.
 */
public interface EmptyComponentSetter
		extends FormComponentSetter
{
}
