/*
 * Container shown as a tab, exposing a title bundle key and its localized title text.
 */
package com.ixnovia.plaant.dbdef.forms.containers;

import com.ixnovia.plaant.dbdef.forms.UIContainer;

public interface Tab extends UIContainer {

	public String getTitleKey();

	public String getLocalizedTitle();
}
