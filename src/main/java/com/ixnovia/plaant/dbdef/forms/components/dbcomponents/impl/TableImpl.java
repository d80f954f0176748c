/*
 * Table component that keeps a row count and a referenced desk id next to the shared
 * field-component state. initialize runs the base parsing, checks the tag name and then reads the
 * optional "refclass" and "rows" attributes. getLocalizedClone and copyAttributesFromItem copy
 * both values onto another component. As a leaf it visits only itself.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.Table;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class TableImpl extends AbstractDbFieldComponent implements Table {
	
	static final long serialVersionUID = 1001L;

	/**
	 * Starts at 0 and stays 0 unless a "rows" attribute or a setter supplies a value.
	 */
	protected int rows;
	private String referencedDeskId;
	
    /**
	 * @return the rows
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * @param rows the rows to set
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}

    /**
     * Returns a clone of this visual item with localized
     * label and field help.
     * @param resbundle a resource bundle
     * @param locale the locale to localize for
     * @return a clone of this visual item with localized labels
     */
    public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
        // Own fields are set first, then copyAttributes brings over the base attributes, and
        // finally label and field help are localized through the resource bundle.
        TableImpl table = new TableImpl();
        table.setReferencedDeskId(referencedDeskId);
        table.setRows(rows);
        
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
		
		// The expected tag is looked up by the runtime class name, so a subclass is checked
		// against its own mapped tag; the trimmed node name must match exactly or
		// IllegalArgumentException is thrown.
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(this.getClass().getName());
		if (!tagName.trim().equals(expectedTagName)) {
			throw new IllegalArgumentException("got '" + 
					tagName + "'" +
					" but expect '" + expectedTagName + "'");
		}
		
		// W3C DOM getAttribute returns "" for an absent attribute, so an absent and an empty
		// "refclass" both leave the field as it was.
		String refclass = elm.getAttribute("refclass");
		if (refclass != null && !refclass.equals("")) {
			this.setReferencedDeskId(refclass);
		}
	    	    
    	String rows = elm.getAttribute("rows");
    	if (rows!=null && !rows.equals("")) {
    		// Integer.parseInt throws NumberFormatException on text that is not a number; "12"
    		// gives 12 rows.
    		this.setRows(Integer.parseInt(rows));    		
    	}
    	
	}
	
	public void copyAttributesFromItem(VisualItem item) {
		super.copyAttributesFromItem(item);
		// An item that is not a Table passes on only the base attributes.
		if (item instanceof Table) {
			Table table = (Table) item;
			this.setReferencedDeskId(table.getReferencedDeskId());
			this.setRows(table.getRows());		
		}
	}
	
	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);			
	}
	
	/**
	 * A table has no child items to visit.
	 */
	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {
	
	}


}
