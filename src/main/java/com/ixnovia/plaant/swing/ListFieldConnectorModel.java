/*
 * Extends FieldConnectorModel with access to the ListSource behind a list field.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.dbdef.ListSource;

public interface ListFieldConnectorModel extends FieldConnectorModel
{
	public ListSource getListSource();
	public void setListSource(ListSource inListSource);
}
