/*
 * Holds the label of a database-field form component: its place, its colour, and whether its text
 * is a resource key or the localized name of the field itself, with an optional colon. initialize
 * reads these from a label XML element and keeps the root container and field finder.
 * getLocalizedClone later uses them to produce a copy whose title text is already resolved for a
 * bundle and locale. Each instance is entered into the InstanceHelper map on creation and removed
 * in finalize.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.memory.InstanceHelper;
import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabel;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabelPlaceType;
import com.ixnovia.util.ResourceBundleHelper;
import com.ixnovia.util.xml.Xml;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DbFieldComponentLabelImpl 
 implements DbFieldComponentLabel {
 
	private static final long serialVersionUID = 1L;
 
	/**
	 * Not serialized, so after deserialization both are null until setDbFieldFinder and
	 * setRootContainer supply them again; until then, a from-field clone fails inside the try
	 * block and is returned without a name.
	 */
	private transient DbFieldFinder browserData;
	private transient FormContainer rootContainer;
	protected boolean titleFromFieldEnabled;
	protected DbFieldComponentLabelPlaceType placeType = DbFieldComponentLabelPlaceType.TOP;
	protected String titleKey;
	protected String localizedTitle;
	protected boolean colonEnabled;
	protected String colorString;
	
	/**
	 * Localized field name, filled by getLocalizedClone on from-field clones or by either setter.
	 */
	protected String localizedHumanName;


	public DbFieldComponentLabelImpl() {
		InstanceHelper.addObjectIntoInstanceMap(this);
	}

	public boolean isTitleFromFieldEnabled() {
		return titleFromFieldEnabled;
	}
	public void setTitleFromFieldEnabled(boolean titleFromFieldEnabled) {
		this.titleFromFieldEnabled = titleFromFieldEnabled;
	}
	public DbFieldComponentLabelPlaceType getPlaceType() {
		return placeType;
	}
	public void setPlaceType(DbFieldComponentLabelPlaceType placeType) {
		this.placeType = placeType;
	}
	public String getTitleKey() {
		return titleKey;
	}
	public void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}
	public String getLocalizedTitle() {
		return localizedTitle;
	}
	public void setLocalizedTitle(String localizedTitle) {
		this.localizedTitle = localizedTitle;
	}

	public boolean isColonEnabled() {
		return colonEnabled;
	}
	public void setColonEnabled(boolean colonEnabled) {
		this.colonEnabled = colonEnabled;
	}
	public String getColorString() {
		return colorString;
	}
	public void setColorString(String colorString) {
		this.colorString = colorString;		
	}

	/**
	 *  xml structure
	 *  <label place="..." color="#FF0000">
	 *  	<from-field [colon="true/false"]/>|text key from localizationSource
	 *	</label>
	 */	
	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder browserData) throws InitializeException {
		this.rootContainer = rootContainer;
		if (this.rootContainer == null)
			throw new IllegalArgumentException("rootcontainer is null !");
		this.browserData = browserData;
		String place = elm.getAttribute("place");
		if (place != null && !place.equals("")) {
			DbFieldComponentLabelPlaceType type = DbFieldComponentLabelPlaceType.getEqualType(place);
			setPlaceType(type);
		}
		String color = elm.getAttribute("color");
		if (color != null && !color.equals("")) {
			setColorString(color);			
		}
		// Child nodes include text nodes, which are passed over by name. Any from-field child
		// whose colon attribute equals true after trimming and lowercasing, such as " True ",
		// enables the colon.
		NodeList nlist = elm.getChildNodes();
		for (int i=0;i<nlist.getLength();i++) {
			Node node = nlist.item(i);
			String nodeName = node.getNodeName();
						
			if (nodeName.equals("from-field")) {
				setTitleFromFieldEnabled(true);
				String colon = ((Element) node).getAttribute("colon");
				if (colon != null && !colon.equals("") && "true".equals(colon.toLowerCase().trim())) {
					setColonEnabled(true);
				}
			}			
		}
		// Only when there is no from-field child does the element's text become the resource key
		// for the title.
		if (!isTitleFromFieldEnabled()) {
			setTitleKey(Xml.getTextData(elm));
		}
	}
	
	/**
	 * The clone copies the plain settings but not the root container or field finder. A key-based
	 * title is looked up in the bundle at once; a from-field title asks the finder for the label
	 * of formFieldId on this container's desk. Any exception there is printed, and the clone is
	 * returned without a human name.
	 */
	public DbFieldComponentLabel getLocalizedClone(String formFieldId, ResourceBundle rs, Locale locale) {
		DbFieldComponentLabelImpl labelImpl = new DbFieldComponentLabelImpl();
		labelImpl.setColorString(colorString);
		labelImpl.setColonEnabled(colonEnabled);
		labelImpl.setPlaceType(placeType);
		labelImpl.setTitleKey(titleKey);
		labelImpl.setTitleFromFieldEnabled(titleFromFieldEnabled);
		if (!titleFromFieldEnabled) {
			labelImpl.setLocalizedTitle(ResourceBundleHelper.getString(rs, titleKey));
		} else {
			try {
				String deskId = rootContainer.getIdOfDesk();		
				
				String flab = browserData.getLocalizedFieldLabel(deskId, formFieldId, rs, locale, null);
				labelImpl.setLocalizedDbFieldHumanName(flab);
			} catch (Exception ex) {
				if (rootContainer != null) {
					System.out.println(""+rootContainer.getClass().getName());
					System.out.println(""+rootContainer.getIdOfDesk());
				}
				ex.printStackTrace();
			}
		}
		return labelImpl;
	}
	
	public String getLocalizedDbFieldHumanName() {
		return localizedHumanName;
	}
	public void setLocalizedDbFieldHumanName(String hname) {
		localizedHumanName = hname;
	}
	public DbFieldFinder getDbFieldFinder() {
		return browserData;
	}
	
	public FormContainer getRootContainer() {
		return rootContainer;
	}
	public void setDbFieldFinder(DbFieldFinder browserData){
		this.browserData = browserData;
	}
	
	public void setRootContainer(FormContainer rootContainer){
		this.rootContainer = rootContainer;
	}	
	public void setLocalizedHumanName(String localizedHumanName){
		this.localizedHumanName = localizedHumanName;
	}
	/**
	 * Removes the entry the constructor added to the InstanceHelper map.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		InstanceHelper.removeObjectFromInstanceMap(this);	
	}
}
