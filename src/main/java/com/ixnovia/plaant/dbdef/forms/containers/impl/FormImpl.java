/*
 * Top-level form container that is the root of its own tree, since getRootContainer returns the
 * form itself. initialize checks the tag, requires a non-empty name attribute, and reads the name
 * and help keys and the desk id. It then builds children only from form-body elements, whose align
 * and valign set the form's alignment. getLocalizedClone copies the identifiers and resolves the
 * name and help texts from a resource bundle before cloning the children. Most setters are
 * package-private.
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
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormImpl extends AbstractContainer implements Form{

	static final long serialVersionUID = 1001L;


	/**
	 * Required: initialize throws InitializeException when the name attribute is missing or empty.
	 */
	private String name;
	
	/**
	 * Bundle key for the displayed name, taken from formHumanName; an empty attribute leaves it
	 * unchanged.
	 */
	private String humanNameKey;
	
	/**
	 * Read from the element's id attribute.
	 */
	private String idOfDesk;
	
	/**
	 * Bundle key taken from formHumanHelp, resolved into localizedHumanHelp only by
	 * getLocalizedClone.
	 */
	private String humanHelpKey;
	
	
	/**
	 * initialize never sets this or localizedHumanName; getLocalizedClone fills both on the clone.
	 */
	private String localizedHumanHelp;
	
	private String localizedHumanName;
	

	public String getName()
	{
		return name;
	}

	void setName(String name)
	{
		this.name = name;
	}
	

	public String getHumanNameKey() {
		return humanNameKey;
	}
	
	void setHumanNameKey( String titleKey) {
		this.humanNameKey = titleKey;
	}

	public String getIdOfDesk() {
		return idOfDesk;
	}
	

	public String getLocalizedHumanName() {
		return localizedHumanName;
	}

	void setLocalizedHumanName(String localizedTitle) {
		this.localizedHumanName = localizedTitle;
	}


	/**
	 * The localized texts are looked up with this form's own keys and stored next to them, so the
	 * clone carries both each key and its text.
	 */
	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale)
	{
		FormImpl clone = new FormImpl();
		clone.setName(this.name);
		clone.setHumanNameKey(this.humanNameKey);
		clone.setIdOfDesk(this.idOfDesk);
		String localized = ResourceBundleHelper.getString(resbundle, this.humanNameKey);
		clone.setLocalizedHumanName(localized);

		clone.setHumanHelpKey(this.humanHelpKey);
		localized = ResourceBundleHelper.getString(resbundle, this.humanHelpKey);
		clone.setLocalizedHumanHelp(localized);
		
		// Attributes are copied before the children are added; addItem then gives each child the
		// clone's root, which getRootContainer makes the clone itself.
		super.copyAttributes(clone);
		super.copyAllLocalizedItemItem(clone, resbundle, locale);
		
		
		return clone;
	}

	/**
	 * Uses the same child loop as AbstractContainer.initialize but does not read fill or vfill;
	 * the form's alignment comes from align and valign on form-body instead.
	 */
	public void initalizeFormBody(Element elm, FormContainer rootContainer,DbFieldFinder data) throws InitializeException {
		
		FormsModelFactory modelFactory = FormsModelFactory.getInstance();
		
		NodeList nlist = elm.getChildNodes();
		int nsize = nlist.getLength();
		for (int i = 0; i < nsize; i++) {
			Node node = nlist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = node.getNodeName().trim();
				
				if (nodeName.equals("border")) {
					UIContainerBorder border =  modelFactory.createBorder();
					border.initialize((Element) node, rootContainer,data);
					this.setBorder(border);
				} else {
					VisualItem visItem = modelFactory.createItem(nodeName);
					if (visItem != null) {
						visItem.initialize((Element) node, rootContainer,data);
						this.addItem(visItem);
					} else {
						Log.err("the tag [" + nodeName + "] still not supported");
					}
				}
			}
		}// edn for
	
	}
	
	/**
	 * Does not call super.initialize, so the data and rootContainer fields are not stored here;
	 * the rootContainer argument only reaches the children.
	 */
	public void initialize(Element elm, FormContainer rootContainer,DbFieldFinder data) throws InitializeException  {

		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(getClass().getName());
		
		if (!tagName.trim().equals(expectedTagName)) {
			throw new IllegalArgumentException("got '" + tagName + "' but expect '"+expectedTagName+"'");
		}

		// A missing or empty name aborts the load, so an element with name="" fails with
		// InitializeException.
		String name = elm.getAttribute("name");
		if (name != null && !name.equals("")) {
			this.name = name;

			// The optional keys are only assigned when non-empty, so calling initialize again on
			// the same object keeps the earlier keys.
			String bundleKey = elm.getAttribute("formHumanName");

				if (bundleKey != null && !bundleKey.equals("")) {
					this.humanNameKey = bundleKey;
				}
				
				String helpBundleKey = elm.getAttribute("formHumanHelp");

				if (helpBundleKey != null && !helpBundleKey.equals("")) {
					this.humanHelpKey = helpBundleKey;
				}
				
				
				
			String deskId = elm.getAttribute("id");
			if (deskId != null && !deskId.equals("")) {
					this.idOfDesk = deskId;
			}

			// Only form-body children are parsed, and other element children are logged and
			// skipped. Several form-body elements all add into this form, and the last one's align
			// and valign win.
			NodeList nlist = elm.getChildNodes();
			int ll = nlist.getLength();
			for (int i = 0; i < ll; i++) {
				Node node = nlist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String childName = node.getNodeName();

					if (childName.equals("form-body")) {
						initalizeFormBody((Element) node, rootContainer,data);
						

						String salign = ((Element) node).getAttribute("align");
						if (salign != null)
							this.setHorizontalAlignment(HorizontalAlignment
									.getHorizontalAlign(salign));

						String shalign = ((Element) node).getAttribute("valign");
						if (shalign != null)
							this.setVerticalAlignment(VerticalAlignment
									.getVerticalAlign(shalign));

					}
					else {
						Log.warn("tag '" + childName + "' is not supported");
					}

				}
			} // end for

		} else {
			throw new InitializeException("expect attribute name in element '"
					+ elm.getNodeName() + "'");
		}

	}

	public String getHumanHelpKey() {
		return humanHelpKey;
	}

	void setHumanHelpKey(String humanHelpKey) {
		this.humanHelpKey = humanHelpKey;
	}

	public String getLocalizedHumanHelp() {
		return localizedHumanHelp;
	}

	void setLocalizedHumanHelp(String localizedHumanHelp) {
		this.localizedHumanHelp = localizedHumanHelp;
	}
	
	/**
	 * Visiting the form reaches only itself; acceptChildren then walks the direct children in
	 * display order.
	 */
	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);
	}

    public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception
    {
        VisualItem[] items = getItems();

        for (int i = 0; i < items.length; i++)
        {
            VisualItem item = items[i];
            item.accept(visitor, data);
        }
    }

    
    /**
     * The form is always its own root, whatever root was passed to initialize or setRootContainer.
     */
    public FormContainer getRootContainer() {
    	return this;
    }

	/**
	 * Public, unlike the other setters here, so callers outside the package can change the desk id
	 * directly.
	 */
	public void setIdOfDesk(String idOfDesk) {
		this.idOfDesk = idOfDesk;
	}
	
}
