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
import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelForm;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;
import com.ixnovia.util.Log;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * deskId, name and the human keys are held only here, and getLocalizedClone copies them by hand.
 */
public class WizardPanelFormImpl extends AbstractContainer implements WizardPanelForm {

	private String deskId;

	private String name, humanNameKey, humanHelpKey;

	private String localizedHumanHelp, localizedHumanName;

	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
		// The clone gets what copyAttributes and copyAllLocalizedItemItem carry, plus the fields
		// declared in this class.
		WizardPanelFormImpl clone = new WizardPanelFormImpl();
		// Localized strings are copied as they are, not looked up again in resbundle.
		clone.deskId = deskId;
		clone.name = name;
		clone.humanNameKey = humanNameKey;
		clone.humanHelpKey = humanHelpKey;
		clone.localizedHumanName = localizedHumanName;
		clone.localizedHumanHelp = localizedHumanHelp;

		// copy all the attributes
		super.copyAttributes(clone);

		super.copyAllLocalizedItemItem(clone, resbundle, locale);

		return clone;
	}

	/**
	 * Builds the border and child items of a form-body element. A null root container is rejected
	 * before any parsing. Child tags are lower-cased and trimmed. The factory returns null for an
	 * unknown tag, which is then logged and skipped.
	 */
	public void initalizeFormBody(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
		if (rootContainer == null) {
			throw new IllegalArgumentException("root cotainer cannot be null !");
		}

		FormsModelFactory modelFactory = FormsModelFactory.getInstance();
		NodeList nlist = elm.getChildNodes();
		int nsize = nlist.getLength();
		for (int i = 0; i < nsize; i++) {
			Node node = nlist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = node.getNodeName().toLowerCase().trim();
				if (nodeName.equals("border")) {
					UIContainerBorder border = modelFactory.createBorder();
					border.initialize((Element) node, rootContainer, data);
					setBorder(border);
				} else {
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
	}

	/**
	 * The tag is checked first, before any state changes, unlike RowImpl and TabImpl. The base
	 * initialize is not called, and the data and root container are passed straight to the
	 * children.
	 */
	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
		// check if the element has the correct tag name
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(getClass().getName());
		if (!tagName.trim().equals(expectedTagName)) {
			throw new IllegalArgumentException("got '" + tagName + "' but expect '" + expectedTagName + "'");
		}

		String deskId = elm.getAttribute("id");
		// A missing or empty id leaves the current deskId in place, which on a new instance is
		// null.
		if (deskId != null && !deskId.equals("")) {
			this.deskId = deskId;
		}

		// process child elements
		NodeList nlist = elm.getChildNodes();
		int ll = nlist.getLength();
		for (int i = 0; i < ll; i++) {
			Node node = nlist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String str = node.getNodeName();
				// Only an exact-case form-body tag is accepted. Its alignment is read after its
				// children are built. With several form-body elements, the items from all of them
				// accumulate and the last one's alignment wins.
				if (str.equals("form-body")) {
					initalizeFormBody((Element) node, rootContainer, data);

					// An absent attribute gives an empty string rather than null, so the alignment
					// setter is called with that converted value.
					String salign = ((Element) node).getAttribute("align");
					if (salign != null) {
						setHorizontalAlignment(HorizontalAlignment.getHorizontalAlign(salign));
					}
					String shalign = ((Element) node).getAttribute("valign");
					if (shalign != null) {
						setVerticalAlignment(VerticalAlignment.getVerticalAlign(shalign));
					}

				} else {
					// Any other top-level child is only logged as a warning.
					Log.warn("tag '" + str + "' is not supported");
				}
			}
		}
	}

	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {
		VisualItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			VisualItem item = items[i];
			item.accept(visitor, data);
		}
	}

	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);
	}

	/**
	 * Returns the same field as getDeskId, and setIdOfDesk writes the same field as setDeskId.
	 */
	public String getIdOfDesk() {
		return deskId;
	}

	public void setIdOfDesk(String d) {
		deskId = d;
	}

	/**
	 * The panel acts as its own root container.
	 */
	public FormContainer getRootContainer() {
		return this;
	}

	/**
	 * @return Returns the deskId.
	 */
	public String getDeskId() {
		return deskId;
	}

	/**
	 * @param deskId
	 *            The deskId to set.
	 */
	public void setDeskId(String deskId) {
		this.deskId = deskId;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the humanNameKey.
	 */
	public String getHumanNameKey() {
		return humanNameKey;
	}

	/**
	 * @param humanNameKey
	 *            The humanNameKey to set.
	 */
	public void setHumanNameKey(String humanNameKey) {
		this.humanNameKey = humanNameKey;
	}

	/**
	 * @return Returns the humanHelpKey.
	 */
	public String getHumanHelpKey() {
		return humanHelpKey;
	}

	/**
	 * @param humanHelpKey
	 *            The humanHelpKey to set.
	 */
	public void setHumanHelpKey(String humanHelpKey) {
		this.humanHelpKey = humanHelpKey;
	}

	/**
	 * @return Returns the localizedHumanHelp.
	 */
	public String getLocalizedHumanHelp() {
		return localizedHumanHelp;
	}

	/**
	 * @param localizedHumanHelp
	 *            The localizedHumanHelp to set.
	 */
	public void setLocalizedHumanHelp(String localizedHumanHelp) {
		this.localizedHumanHelp = localizedHumanHelp;
	}

	/**
	 * @return Returns the localizedHumanName.
	 */
	public String getLocalizedHumanName() {
		return localizedHumanName;
	}

	/**
	 * @param localizedHumanName
	 *            The localizedHumanName to set.
	 */
	public void setLocalizedHumanName(String localizedHumanName) {
		this.localizedHumanName = localizedHumanName;
	}

}
