/*
 * Represents a text label. initialize takes its title key from the element's text, and
 * getLocalizedClone takes its displayed text from a resource bundle. The clone, not this object,
 * carries the localized title: the key is looked up in the bundle, and the result is stored
 * alongside the key, the colour string and the layout settings. Labels are visitor leaves with no
 * children.
 */
package com.ixnovia.plaant.dbdef.forms.components.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.Label;
import com.ixnovia.util.ResourceBundleHelper;
import com.ixnovia.util.xml.Xml;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

/**
 * Concrete implementation of Label Component.<BR>
 * The title key is read from the text content of the label element.<BR>
 */
public class LabelImpl extends AbstractFormComponent implements Label {

    static final long serialVersionUID = 1001L;

    private String titleKey;
    private String localizedTitle;
    /**
     * This is set only through setColorString; initialize does not read it from the element.
     */
    private String colorString;

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.forms.VisualItem#getLocalizedClone(java.util.ResourceBundle, java.util.Locale)
	 */
	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
        // The locale argument is not used, and the lookup goes only through the bundle.
        String localizedTitle = ResourceBundleHelper.getString(resbundle, this.titleKey);

        LabelImpl label = new LabelImpl();
        label.setTitleKey(this.titleKey);
        label.setLocalizedTitle(localizedTitle);
        label.setColorString(this.colorString);
        // Copies the layout settings into the new label. This label's own localizedTitle is not
        // carried over; the clone holds only the title just looked up.
        super.copyAttributes(label);
		return label;
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.components.Label#getTitleKey()
	 */


	public String getTitleKey() {
		return titleKey;
	}

	public void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}

    /**
     * @return Returns the localizedTitle.
     */
    public String getLocalizedTitle() {
        return this.localizedTitle;
    }


    public void setLocalizedTitle(String localizedTitle) {
        this.localizedTitle = localizedTitle;
    }

	@Override
	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
        super.initialize(elm, rootContainer, data);
        String str = Xml.getTextData(elm);
        // Whitespace-only text leaves the key unchanged; otherwise the key is stored as read,
        // without trimming, so surrounding spaces stay part of it.
        if ((str != null) && (!str.trim().equals(""))) {
            this.setTitleKey(str);
        }
    }

    public String getColorString() {
		return this.colorString;
	}

	public void setColorString(String string) {
		this.colorString = string;
	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.VisualItemContainer#accept(com.ixnovia.plaant.dbdef.forms.FormModelVisitor, java.lang.Object)
	 */

	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);

	}

	/**
	 * @see com.ixnovia.plaant.dbdef.forms.VisualItemContainer#acceptChildren(com.ixnovia.plaant.dbdef.forms.FormModelVisitor, java.lang.Object)
	 */

	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {
		// label has no children
	}

}
