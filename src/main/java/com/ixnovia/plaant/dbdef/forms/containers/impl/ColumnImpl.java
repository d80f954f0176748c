/*
 * Column container that builds its children through the shared AbstractContainer initialize and
 * then checks that the element's tag matches the tag NamesMapper gives for this class. Localized
 * clones copy the attributes and then add localized children. Visitors see the column itself
 * through accept and its direct children through acceptChildren.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.containers.Column;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class ColumnImpl extends AbstractContainer implements Column {

	static final long serialVersionUID = 1001L;

	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale)
	{
		ColumnImpl clone = new ColumnImpl();
		copyAttributes(clone);
		copyAllLocalizedItemItem(clone, resbundle, locale);
		return clone;
	}
	
	
	/**
	 * The tag check runs after the children were built, so a wrong tag fails only once the whole
	 * subtree has been parsed and added.
	 */
	public void initialize(Element elm, FormContainer rootContainer,DbFieldFinder data) throws InitializeException {
		super.initialize(elm, rootContainer,data);
		
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(getClass().getName());
		
		if (!tagName.trim().equals(expectedTagName)) {
			throw new IllegalArgumentException("got '" + tagName + "' but expect '"+expectedTagName+"'");
		}
	}
	
	
	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);
	}

    /**
     * Visits only direct children, in display order; going deeper is left to each child's accept
     * and the visitor.
     */
    public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception
    {
        VisualItem[] items = getItems();

        for (int i = 0; i < items.length; i++)
        {
            VisualItem item = items[i];
            item.accept(visitor, data);
        }
    }


    

}
