/*
 * Table list component that names a referenced desk and a field in it whose list name it resolves.
 * initialize checks the tag and reads "refclass" and the required "listfield". postInitialize then
 * looks that field up in the DbFieldFinder and stores its list name. The data lookup therefore
 * depends on initialize having run first. Cloning and copying spread these values to other
 * components.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableList;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class TableListImpl extends AbstractDbFieldComponent implements TableList {
	
	static final long serialVersionUID = 1001L;

	private String referencedDeskId;
	private String listField;	
	private String listName;
	
	
	
    /**
     * Returns a clone of this visual item with localized
     * label and field help.
     * @param resbundle a resource bundle
     * @param locale the locale to localize for
     * @return a clone of this visual item with localized labels
     */
    public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
        // This method sets only the desk id and the list field itself and leaves the rest to
        // copyAttributes and the localizing helpers.
        TableListImpl table = new TableListImpl();
        table.setReferencedDeskId(referencedDeskId);  
        table.setListField(listField);
        
        copyAttributes(table);

        copyAndLocalizeLabel(table, resbundle, locale);
        copyAndLocalizeFieldHelp(table, resbundle, locale);
        
        return table;
    }
 
	/**
	 * @return the referencedDeskId
	 */
	public String getReferencedDeskId() {
		return referencedDeskId;
	}


	/**
	 * @param referencedDeskId the referencedDeskId to set
	 */
	public void setReferencedDeskId(String referencedDeskId) {
		this.referencedDeskId = referencedDeskId;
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
		
		String refclass = elm.getAttribute("refclass");
		if (refclass != null && !refclass.equals("")) {
			this.setReferencedDeskId(refclass);
		}
		
		// "listfield" is mandatory: if the attribute is absent or empty, IllegalStateException is
		// thrown once the tag check has passed, while "refclass" stays optional.
		String listField = elm.getAttribute("listfield");
		if (listField != null && !listField.equals("")) {
			setListField(listField);
		}
		else {
			throw new IllegalStateException("list is null !");
		}
	}

	/**
	 * @return the listField
	 */
	public String getListField() {
		return listField;
	}

	/**
	 * @param field the listField to set
	 */
	public void setListField(String field) {
		listField = field;
	}

	/**
	 * @return the listName
	 */
	public String getListName() {
		return listName;
	}

	/**
	 * @param lname the listName to set
	 */
	public void setListName(String lname) {
		listName = lname;
	}
	
	public void postInitialize() {
		super.postInitialize();
		// The lookup uses this component's referenced desk id, not the root container's desk. The
		// field must exist: a null result would make the next line throw NullPointerException.
		DbField dbField = data.getField(getReferencedDeskId(), getListField(), null, null);
		String listName = dbField.getListName();
		this.setListName(listName);
	}
	
	public void copyAttributesFromItem(VisualItem item) {
		super.copyAttributesFromItem(item);
		// Unlike the clone, this copy also carries over the already resolved list name.
		if (item instanceof TableList) {
			TableList tabList = (TableList) item;
			this.setReferencedDeskId(tabList.getReferencedDeskId());
			this.setListField(tabList.getListField());
			this.setListName(tabList.getListName());
		}
	}
	
	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);			
	}
	
	/**
	 * A table list has no child items to visit.
	 */
	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {
	
	}

}
