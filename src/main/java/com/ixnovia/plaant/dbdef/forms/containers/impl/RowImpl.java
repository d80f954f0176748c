/*
 * A row container whose only own logic is a tag-name check and visitor dispatch. It parses through
 * AbstractContainer.initialize, and its localized clone holds only what the base-class copy
 * helpers carry. Visitors reach its direct children one level at a time through acceptChildren.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.containers.Row;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class RowImpl extends AbstractContainer implements Row {

	static final long serialVersionUID = 1001L;

	/**
	 * The clone carries no row-specific state. Attributes are copied first, then the children are
	 * copied in localized form through the supplied bundle and locale.
	 */
	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
		RowImpl clone = new RowImpl();
		super.copyAttributes(clone);
		super.copyAllLocalizedItemItem(clone, resbundle, locale);
		return clone;
	}

	/**
	 * The base parse runs before the tag check, so a wrongly tagged element is fully parsed before
	 * the IllegalArgumentException is thrown. Only the actual tag is trimmed, and the comparison
	 * is case-sensitive.
	 */
	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
		super.initialize(elm, rootContainer, data);

		// check if the element has the correct tag name
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(getClass().getName());
		if (!tagName.trim().equals(expectedTagName)) {
			throw new IllegalArgumentException("got '" + tagName + "' but expect '" + expectedTagName + "'");
		}
	}

	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);
	}

	/**
	 * Only direct children are visited. Deeper levels are reached only if a child's accept or the
	 * visitor recurses.
	 */
	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {
		VisualItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			VisualItem item = items[i];
			item.accept(visitor, data);
		}
	}

}
