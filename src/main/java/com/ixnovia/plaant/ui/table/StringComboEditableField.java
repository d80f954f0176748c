/*
 * A list renderer whose table cells show values missing from the list as raw text, without the
 * deprecated-value prefix.
 */
package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.Environment;

public class StringComboEditableField extends StringListField {

	public StringComboEditableField(Environment environment) {
		super(environment);
		setUseDeprecatedValuesPrefix(false);
	}
}
