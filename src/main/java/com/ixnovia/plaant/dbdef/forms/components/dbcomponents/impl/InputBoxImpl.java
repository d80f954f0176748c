/*
 * Describes a form input box bound to a database field, with an input type that defaults to TEXT,
 * a row count and a referenced flag. initialize checks the element's tag against NamesMapper, then
 * reads the type, rows and ref attributes after the superclass has read the shared ones.
 * getTableValueRendererClass picks the table renderer from the field's type id and, for strings,
 * from the input type. getLocalizedClone and copyAttributesFromItem carry the settings to other
 * items, and accept hands the box to a visitor.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBoxType;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;
import com.ixnovia.plaant.ui.table.BooleanField;
import com.ixnovia.plaant.ui.table.DateField;
import com.ixnovia.plaant.ui.table.IntField;
import com.ixnovia.plaant.ui.table.NumField;
import com.ixnovia.plaant.ui.table.StringAreaField;
import com.ixnovia.plaant.ui.table.StringField;
import com.ixnovia.plaant.ui.table.TimeField;
import com.ixnovia.util.Log;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class InputBoxImpl extends AbstractDbFieldComponent implements InputBox{
    
	static final long serialVersionUID = 1001;
    
	protected InputBoxType inputBoxType = InputBoxType.TEXT;
	protected int rows;
	protected boolean referenced;	
	
	public InputBoxImpl() {
		super();
	}
	
	public InputBoxType getInputBoxType() {
		return inputBoxType;
	}

	public void setInputBoxType(InputBoxType inputBoxType) {
		this.inputBoxType = inputBoxType;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

    public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
		super.initialize(elm, rootContainer, data);
		String tagName = elm.getNodeName();
		String expectedTagName = NamesMapper.getInstance().getTagName(this.getClass().getName());
		if (!tagName.trim().equals(expectedTagName)) throw new IllegalArgumentException("got '" +tagName+ "' but expect '" + expectedTagName+"'");
		String type = elm.getAttribute("type");
		// A type for which getEqualType returns null is logged, and the current type stays, which
		// is TEXT unless it was changed earlier.
		if (type != null && !type.equals("")) {
			InputBoxType itype = InputBoxType.getEqualType(type);
			if (itype != null) setInputBoxType(itype);
			else Log.err("unknown type of inputbox '"+type+"'. Using default value 'text'.");
		}
		String rows = elm.getAttribute("rows");
		// A non-numeric rows value makes Integer.parseInt throw NumberFormatException; only the
		// exact text "true" in ref sets the flag, so "True" clears it.
		if (rows != null && !rows.equals("")) setRows(Integer.parseInt(rows));
		String ref = elm.getAttribute("ref");
		if (ref != null && !ref.equals("")) setReferenced("true".equals(ref));
	}

	/**
	 * Copies the own settings, then the superclass helpers copy the shared attributes and localize
	 * the label and field help.
	 */
	public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
		InputBoxImpl inputBox = new InputBoxImpl();
		inputBox.setInputBoxType(this.inputBoxType);
		inputBox.setRows(this.rows);	
		inputBox.setReferenced(referenced);	
		copyAttributes(inputBox);
		copyAndLocalizeLabel(inputBox, resbundle, locale);
		copyAndLocalizeFieldHelp(inputBox, resbundle, locale);
		return inputBox;
	}
	public boolean isReferenced() {
	    return referenced;
	}
	
	public void setReferenced(boolean ref) {
	    this.referenced = ref;
	}
	
	/**
	 * DOUBLE and NUMERIC both map to NumField, and TEXT always maps to StringAreaField. STRING
	 * maps to StringAreaField only when the input type is LONGTEXT, so a STRING field with type
	 * TEXT gets StringField. Any other id throws IllegalStateException naming the field id.
	 */
	public Class getTableValueRendererClass() {
		 
	 	// chooses the renderer by the id of the db field type
	 	switch(type.getId())	{
	 		case DbFieldType.DOUBLE_TYPE_ID:{
	 			return NumField.class;			
	 		}	 		
	 		case DbFieldType.INTEGER_TYPE_ID:{
				return IntField.class;
	 		}
	 		case DbFieldType.STRING_TYPE_ID:{
				if (this.getInputBoxType().equals(InputBoxType.LONGTEXT)) {
					return StringAreaField.class;
				} else {
					return StringField.class;
				}	 				 			
	 		}
	 		case DbFieldType.TEXT_TYPE_ID:{
	 			return StringAreaField.class;
	 		}	 		
			case DbFieldType.DATE_TYPE_ID:{
				return DateField.class;
			}
			case DbFieldType.BOOLEAN_TYPE_ID : {
				return BooleanField.class;
			}
			case DbFieldType.TIME_TYPE_ID :{
				return TimeField.class;
			}

			case DbFieldType.NUMERIC_TYPE_ID:{
				return NumField.class;
			} 
			default :{
				throw new IllegalStateException(
				"illegal type of dbfield " + this.getDbFieldId());
			}	
	 	}	
	}


	public void copyAttributesFromItem(VisualItem item) {
		
		super.copyAttributesFromItem(item);
		// Only an InputBox source supplies rows, the referenced flag and the input type; other
		// items give just the superclass attributes.
		if (item instanceof InputBox) {
		   InputBox ibox = (InputBox) item;
		   this.setRows(ibox.getRows());
		   this.setReferenced(ibox.isReferenced());
		   this.setInputBoxType(ibox.getInputBoxType());
		}
			
	}

	public void accept(FormModelVisitor visitor, Object data) throws Exception {
		visitor.visit(this, data);
	}
	
	/**
	 * Empty because an input box has no child items.
	 */
	public void acceptChildren(FormModelVisitor visitor, Object data) throws Exception {		
	}
	
}
