/*
 * Sets a tab's title bundle key and its localized title, the values that Tab reads back.
 */
package com.ixnovia.plaant.dbdef.forms.containers;

import com.ixnovia.plaant.dbdef.forms.UIContainerSetter;

public interface TabSetter extends UIContainerSetter {

	public void setTitleKey(String name);

	public void setLocalizedTitle(String localizedTitle);

}
