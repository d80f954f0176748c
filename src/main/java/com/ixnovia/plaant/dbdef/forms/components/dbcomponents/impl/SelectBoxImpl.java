package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBoxType;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;
import com.ixnovia.plaant.ui.table.StringComboEditableField;
import com.ixnovia.plaant.ui.table.StringListField;
import com.ixnovia.plaant.ui.table.StringMultiListField;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

/**
 * Implementation of the selectbox component.
 */
public class SelectBoxImpl extends AbstractDbFieldComponent implements SelectBox {

    static final long serialVersionUID = 1001L;

    private SelectBoxType selectBoxType;
    private String listName;
    private boolean multiselectionEnabled;
    private boolean editable;
    private boolean referenced;
    private int rows;

    /**
     * Constructor
     */
    public SelectBoxImpl() {
        // Defaults are a single-selection, non-editable, unreferenced combo with rows 0.
        // initialize changes only what the XML sets.
        selectBoxType = SelectBoxType.COMBO;
        multiselectionEnabled = false;
        editable = false;
        referenced = false;
        rows = 0;
    }
    
	/**
	 * @return the referenced
	 */
	public boolean isReferenced() {
		return referenced;
	}

	/**
	 * @param referenced the referenced to set
	 */
	public void setReferenced(boolean referenced) {
		this.referenced = referenced;
	}

    /**
     * Returns a clone of this visual item with localized
     * label and field help.
     * @param resbundle a resource bundle
     * @param locale the locale to localize for
     * @return a clone of this visual item with localized labels
     */
    public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
        // Copies every own field, including the listName that postInitialize resolved.
        SelectBoxImpl sel = new SelectBoxImpl();
        sel.setSelectBoxType(selectBoxType);
		sel.setReferenced(isReferenced());
        sel.setMultiselectionEnabled(multiselectionEnabled);
        sel.setEditable(editable);
        sel.setListName(listName);
        sel.setRows(rows);
        
        copyAttributes(sel);

        copyAndLocalizeLabel(sel, resbundle, locale);
        copyAndLocalizeFieldHelp(sel, resbundle, locale);
        
		
        return sel;
    }
    
 

    /**
	 * @return the selectBoxType
	 */
	public SelectBoxType getSelectBoxType() {
		return selectBoxType;
	}

	/**
	 * @param selectBoxType the selectBoxType to set
	 */
	public void setSelectBoxType(SelectBoxType selectBoxType) {
		this.selectBoxType = selectBoxType;
	}

	/**
	 * @return the multiselectionEnabled
	 */
	public boolean isMultiselectionEnabled() {
		return multiselectionEnabled;
	}

	/**
	 * @param multiselectionEnabled the multiselectionEnabled to set
	 */
	public void setMultiselectionEnabled(boolean multiselectionEnabled) {
		this.multiselectionEnabled = multiselectionEnabled;
	}

	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param editable the editable to set
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * @param listName the listName to set
	 */
	public void setListName(String listName) {
		this.listName = listName;
	}


	public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
		super.initialize(elm, rootContainer, data);	
		
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(this.getClass().getName());
		if (!tagName.trim().equals(expectedTagName)) {
			throw new IllegalArgumentException("got '" + 
					tagName + "'" +
					" but expect '" + expectedTagName + "'");
		}
		
		
	    // type attribute (combo or list)
    	String type = elm.getAttribute("type");
    	// Missing attributes come back as empty strings. Each optional attribute is applied only
    	// when non-empty; otherwise the constructor default stays.
    	if (type!=null && !type.equals("")) {
    		SelectBoxType stype = SelectBoxType.getEqualType(type);
    		this.setSelectBoxType(stype);    		
    	}    	
    	
    	// multi selection enabled attribute
    	String multi = elm.getAttribute("multi");
    	if (multi!=null && !multi.equals("")) {
    		// The comparison is trimmed and case-insensitive, so " TRUE " enables multiselection.
    		// Any other non-empty value, such as "yes", disables it.
    		if (multi.trim().toLowerCase().equals("true")) {
    			setMultiselectionEnabled(true);
    		}
    		else {
    			setMultiselectionEnabled(false);
    		}
    	}
    	
    	// editable attribute
    	String editable = elm.getAttribute("editable");
    	if (editable!=null && !editable.equals("")) {
    		// Follows the same rule as multi.
    		if (editable.trim().toLowerCase().equals("true")) {
    			setEditable(true);
    		}
    		else {
    			setEditable(false);
    		}
    	}
    	
    	// rows attribute
    	String rows = elm.getAttribute("rows");
    	if (rows!=null && !rows.equals("")) {
    		// rows must be a decimal integer. Anything else throws NumberFormatException out of
    		// initialize.
    		this.setRows(Integer.parseInt(rows));
    	}
    		 	
	}
	
	
	/**
	 * Picks the table renderer. For combos only editable matters and multiselection is ignored.
	 * For other types a multiselect list gets StringMultiListField; otherwise StringListField is
	 * used.
	 */
	public Class getTableValueRendererClass() {
		
		if (getSelectBoxType().equals(SelectBoxType.COMBO) && isEditable()) {
			return StringComboEditableField.class;
		}
		else if (getSelectBoxType().equals(SelectBoxType.COMBO)) {
			return StringListField.class;
		}
		else if (isMultiselectionEnabled()) {
			return StringMultiListField.class;
		}
		else {
			return StringListField.class;
		}
			
	}

	/**
	 * @return the listName
	 */
	public String getListName() {
		return listName;
	}

	
	/**
	 * listName is not read from XML. It comes from the field with this component's db field id on
	 * the root container's desk. When no such field exists, the earlier value is kept.
	 */
	public void postInitialize() {
		super.postInitialize();
		// get from the db reference the listName of the field
		String deskId = rootContainer.getIdOfDesk();
		DbField realField = data.getField(deskId, getDbFieldId(), null, null);
		if (realField != null) {
			this.listName = realField.getListName();
		}
		
	}
	
	/**
	 * @return the rows
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * @param i the rows to set
	 */
	public void setRows(int i) {
		rows = i;
	}
	
	/**
	 * Only SelectBox sources add their own properties; the base attributes are copied first in
	 * every case.
	 */
	public void copyAttributesFromItem(VisualItem item) {
		super.copyAttributesFromItem(item);
		if (item instanceof SelectBox) {
			SelectBox sbox = (SelectBox) item;
			this.setSelectBoxType(sbox.getSelectBoxType());
			this.setListName(sbox.getListName());
			this.setMultiselectionEnabled(sbox.isMultiselectionEnabled());
			this.setEditable(sbox.isEditable());
			this.setRows(sbox.getRows());				
		}
	}
	
	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);			
	}
	
	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {
	
	}

}
