/*
 * Describes a form component bound to a database field and tied to a named list, with row and
 * column counts, a referenced flag and StringListField as its table renderer. initialize reads
 * these settings from an XML element, and postInitialize then replaces the list name with the one
 * from the real field found through the root container's desk id. getLocalizedClone and
 * copyAttributesFromItem carry the settings over to other items, and accept hands the component to
 * a visitor.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckboxList;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;
import com.ixnovia.plaant.ui.table.StringListField;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class CheckboxListImpl extends AbstractDbFieldComponent implements CheckboxList{
	
	static final long serialVersionUID = 1001;
	
	/**
	 * Both stay 0 unless the XML or a setter gives a value.
	 */
	private int rows = 0;
	private int columns = 0;
	private boolean referenced;
	private String listName;

	public CheckboxListImpl() {
		super();
	}
	public boolean isReferenced() {
	    return referenced;
	}

	public void setReferenced(boolean referenced) {
	    this.referenced = referenced;
	}
    
	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	/**
	 * Copies this component's own settings first, then the superclass helpers copy the shared
	 * attributes and the label and field help, localized with the given bundle and locale.
	 */
	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale){
		CheckboxListImpl chkbx = new CheckboxListImpl();
		
		chkbx.setListName(listName);
		chkbx.setColumns(columns);
		chkbx.setRows(rows);
		chkbx.setReferenced(isReferenced());
		
		copyAttributes(chkbx);
		copyAndLocalizeLabel(chkbx, resbundle, locale);
		copyAndLocalizeFieldHelp(chkbx, resbundle, locale);
		
		return chkbx;
	}

	/**
	 * The superclass reads the element first; after that, a tag whose trimmed name differs from
	 * the one NamesMapper maps to this class throws IllegalArgumentException.
	 */
	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
		super.initialize(elm, rootContainer, data);
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(this.getClass().getName());
		if (!tagName.trim().equals(expectedTagName)) throw new IllegalArgumentException("got '" +tagName+ "' but expect '" + expectedTagName+"'");
	
		// Missing or empty attributes keep the current value; a non-numeric value such as
		// rows="two" makes Integer.parseInt throw NumberFormatException.
		String rows = elm.getAttribute("rows");
		if (rows != null && !rows.equals("")) {
		    setRows(Integer.parseInt(rows));
		}
		String cols = elm.getAttribute("cols");
		if (cols != null && !cols.equals("")) setColumns(Integer.parseInt(cols));
		
		String ref = elm.getAttribute("ref");
		// Only the exact text "true" sets the flag, so ref="TRUE" sets it to false.
		if (ref != null && !ref.equals("")) setReferenced("true".equals(ref));
	}
	public Class getTableValueRendererClass() {
		return StringListField.class;
	}	
	public String getListName() {
		return listName;
	}
	public void setListName(String string) {
		listName = string;
	}	
	/**
	 * Uses rootContainer and data, so it must run after they have been set; when no field is
	 * found, the list name read so far stays.
	 */
	public void postInitialize() {
		super.postInitialize();
		String deskId = rootContainer.getIdOfDesk();
		DbField realField = data.getField(deskId, getDbFieldId(),
	            null, null);
		if (realField != null) this.listName = realField.getListName(); 
		
	}

	public void copyAttributesFromItem(VisualItem item) {
		super.copyAttributesFromItem(item);
		
		// Items of another kind get only the superclass attributes.
		if (item instanceof CheckboxList) {
		   CheckboxList rbox = (CheckboxList) item;
		   this.setListName(rbox.getListName());
		   this.setRows(rbox.getRows());
		   this.setColumns(rbox.getColumns());
		}
	}
	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);
	}
	
	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {		
	}
}
