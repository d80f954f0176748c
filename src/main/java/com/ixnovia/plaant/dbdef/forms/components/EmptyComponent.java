package com.ixnovia.plaant.dbdef.forms.components;

import com.ixnovia.plaant.dbdef.forms.FormComponent;

/**
 * <p>
 * A wrapper for empty swing component; this component can be used if desk or
 * table doesn't contain fields.
 * </p>
 * <p>
 * It's up to controller implementation to avoid sending the component id to
 * peer's eventual event, because there is no sense to define events behavior
 * for empty component.
 * </p>
 */
public interface EmptyComponent
		extends FormComponent
{
}
