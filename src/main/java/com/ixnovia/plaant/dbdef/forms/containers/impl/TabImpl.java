/*
 * A tab container with a title key and a localized title. Unlike RowImpl, its initialize does its
 * own parsing: it reads the title and two fill attributes, then builds a border or child items
 * from the child elements through FormsModelFactory, and checks the tag name last.
 * getLocalizedClone resolves the title through a resource bundle. TabSerializerImpl writes the key
 * back as the title attribute, and TabSetterImpl changes both fields through the package-private
 * setters.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.FormsModelFactory;
import com.ixnovia.plaant.dbdef.forms.HorizontalAlignment;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorder;
import com.ixnovia.plaant.dbdef.forms.VerticalAlignment;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.containers.Tab;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class TabImpl extends AbstractContainer implements Tab {

	static final long serialVersionUID = 1001L;

	/**
	 * titleKey comes from XML or the setter. localizedTitle is filled only by getLocalizedClone,
	 * copyAttributesFromItem or the setter, never by initialize.
	 */
	private String titleKey, localizedTitle;

	public String getTitleKey() {
		return titleKey;
	}

	void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}

	public String getLocalizedTitle() {
		return localizedTitle;
	}

	void setLocalizedTitle(String ltitle) {
		this.localizedTitle = ltitle;
	}

	/**
	 * The title text is looked up with titleKey in resbundle, while the locale is passed only to
	 * the children's localization.
	 */
	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
		TabImpl clone = new TabImpl();

		// set the title key and its localized text
		clone.setTitleKey(titleKey);

		String str = ResourceBundleHelper.getString(resbundle, titleKey);
		clone.setLocalizedTitle(str);
		// copy all the attributes
		super.copyAttributes(clone);

		super.copyAllLocalizedItemItem(clone, resbundle, locale);

		return clone;
	}

	/**
	 * The base initialize is not called, so data and rootContainer are assigned here before the
	 * children, which receive the same values. DOM getAttribute returns an empty string, not null,
	 * for a missing attribute, so these branches run even when the attribute is absent.
	 */
	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
		this.data = data;
		this.rootContainer = rootContainer;
		String titleKey = elm.getAttribute("title");
		if (titleKey != null) {
			setTitleKey(titleKey);
		}
		// Alignment for a tab comes from the fill and vfill attributes, not from the align and
		// valign attributes that a form body uses.
		String salign = elm.getAttribute("fill");
		if (salign != null) {
			setHorizontalAlignment(HorizontalAlignment.getHorizontalAlign(salign));
		}
		String shalign = elm.getAttribute("vfill");
		if (shalign != null) {
			setVerticalAlignment(VerticalAlignment.getVerticalAlign(shalign));
		}

		FormsModelFactory modelFactory = FormsModelFactory.getInstance();
		NodeList nlist = elm.getChildNodes();
		int nsize = nlist.getLength();
		for (int i = 0; i < nsize; i++) {
			Node node = nlist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// Child tags are lower-cased and trimmed, so Border and border both match.
				String nodeName = node.getNodeName().toLowerCase().trim();
				if (nodeName.equals("border")) {
					UIContainerBorder border = modelFactory.createBorder();
					border.initialize((Element) node, rootContainer, data);
					setBorder(border);
				} else if (nodeName.equals("title")) {
					NodeList tlist = node.getChildNodes();
					if (tlist.getLength() > 0) {
						Node tchild = tlist.item(0);
						if (tchild instanceof Text) {
							Text text = (Text) tchild;
							setTitleKey(text.getData());
						}
					}
				} else {
					// Any other tag goes to the factory. A null result means the tag is unknown:
					// it is logged and skipped, and the remaining children are still added in
					// document order.
					VisualItem visItem = modelFactory.createItem(nodeName);
					if (visItem != null) {
						visItem.initialize((Element) node, rootContainer, data);
						addItem(visItem);
					} else {
						Log.err("the tag [" + nodeName + "] still not supported");
					}
				}
			}
		}

		// check if the element has the correct tag name
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(getClass().getName());
		if (!tagName.trim().equals(expectedTagName)) {
			throw new IllegalArgumentException("got '" + tagName + "' but expect '" + expectedTagName + "'");
		}

	}

	/**
	 * The title fields are copied only when the source is a Tab. Other sources carry over only the
	 * base-class attributes.
	 */
	@Override
	public void copyAttributesFromItem(VisualItem item) {
		super.copyAttributesFromItem(item);
		if (item instanceof Tab) {
			Tab tab = (Tab) item;
			setTitleKey(tab.getTitleKey());

			setLocalizedTitle(tab.getLocalizedTitle());
		}
	}

	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);
	}

	/**
	 * Dispatches to direct children only, in item order.
	 */
	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {
		VisualItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			VisualItem item = items[i];
			item.accept(visitor, data);
		}
	}

}
