/*
 * Models a radio-button field component. Its rows, columns and referenced flag come from its XML
 * element, and its list name comes from the matching DbField. initialize runs the base loading,
 * checks the tag name against NamesMapper, then reads the rows, cols and ref attributes.
 * postInitialize looks the field up through the inherited data finder under the root container's
 * desk id. getLocalizedClone and copyAttributesFromItem carry these values over to other
 * instances.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBox;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;
import com.ixnovia.plaant.ui.table.StringListField;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class RadioButtonsBoxImpl extends AbstractDbFieldComponent implements RadioButtonsBox {

    /**
     * The UID for serialization.
     */
    static final long serialVersionUID = 1001L;

    /**
     * Both start at zero, which initialize keeps when the rows or cols attribute is missing or
     * empty.
     */
    private int rows = 0;
    private int columns = 0;
    /**
     * Not read from XML; it is filled by postInitialize, by the setter, or by a copy.
     */
    private String listName;
    private boolean referenced;

    
   

	public boolean isReferenced() {
		return referenced;
	}

	public void setReferenced(boolean referenced) {
		this.referenced = referenced;
	}

	/**
     * @return Returns the numbers of rows to displays.
     */
    public int getRows() {
        return rows;
    }

    /**
     * @param rows The rows to set.
     */
    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * @return Returns the number of columns to display
     */
    public int getColumns() {
        return columns;
    }

    /**
     * @param columns The number of columns to display
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * @see com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem#getLocalizedClone(java.util.ResourceBundle, java.util.Locale)
     */
    public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
        // The radio-specific values are set first; copyAttributes and the label and help
        // localization then fill in the rest from this instance.
        RadioButtonsBoxImpl radio = new RadioButtonsBoxImpl();
        radio.setListName(this.listName);
        radio.setColumns(this.columns);
        radio.setRows(this.rows);
        radio.setReferenced(this.isReferenced());

        copyAttributes(radio);


        copyAndLocalizeLabel(radio, resbundle, locale);
        copyAndLocalizeFieldHelp(radio, resbundle, locale);
        return radio;

    }

    /**
     * Loads instances of this class specific attributes from the XML Element passed in.
     *
     * @param elm The XML Element passed in.
     * @param rootContainer The owner FormImpl passed in.
     */
    public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
        super.initialize(elm, rootContainer,data );

        String tagName = elm.getNodeName();
        String expectedTagName = NamesMapper.getInstance().getTagName(getClass().getName());
        // The trimmed tag name must equal the one mapped for this class, or initialization stops
        // with IllegalArgumentException.
        if (!(tagName.trim().equals(expectedTagName))) {
            throw new IllegalArgumentException("got '" + tagName + "' but expect '" + expectedTagName + "'");
        }

        // Under DOM a missing attribute reads as an empty string, so the empty check skips it. A
        // non-numeric value such as "two" makes Integer.parseInt throw NumberFormatException.
        String rows = elm.getAttribute("rows");
        if(rows!=null&&!rows.equals("")){
            this.setRows(Integer.parseInt(rows));
        }
        String cols = elm.getAttribute("cols");
        if(cols!=null&&!cols.equals("")){
            this.setColumns(Integer.parseInt(cols));
        }
        
        String ref = elm.getAttribute("ref");
        if(ref!=null&&!ref.equals("")){
            // Only the exact text "true" sets the flag; "TRUE" or "yes" set it to false, and an
            // absent attribute leaves it as it was.
            this.setReferenced("true".equals(ref));
        }
        
    }

    /**
     * @see com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.AbstractDbFieldComponent#getTableValueRendererClass()
     */
    public Class getTableValueRendererClass() {
        // Table cells for this component are rendered through StringListField.
        return StringListField.class;
    }

    /**
     * @return Returns the listName.
     */
    public String getListName() {
        return listName;
    }
    /**
     * @param string The listName to set.
     */
    public void setListName(String string) {
        listName = string;
    }

    /**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItem#postInitialize()
     */
    public void postInitialize() {
        super.postInitialize();

        String deskId = rootContainer.getIdOfDesk();
        // The inherited rootContainer and data are dereferenced here, so both must be set before
        // this runs. When no field is found, the current listName is kept.
        DbField realField = data.getField(deskId, getDbFieldId(),null, null);
        if(realField!=null)
            listName = realField.getListName();
    }

    /**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItem#copyAttributesFromItem(com.ixnovia.plaant.dbdef.forms.VisualItem)
     */
    public void copyAttributesFromItem(VisualItem item) {
        super.copyAttributesFromItem(item);
        // Only another RadioButtonsBox supplies list name, rows and columns. The referenced flag
        // is not taken here, and other item types get just the base attributes.
        if (item instanceof RadioButtonsBox) {
            RadioButtonsBox rbox = (RadioButtonsBox)item;
            this.setListName(rbox.getListName());
            this.setRows(rbox.getRows());
            this.setColumns(rbox.getColumns());
        }
    }
    /**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItem#accept(com.ixnovia.plaant.dbdef.forms.FormModelVisitor, java.lang.Object)
     */
    public void accept(FormModelVisitor visitor, Object data) throws Exception {
        visitor.visit(this, data);

    }
    /**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItem#acceptChildren(com.ixnovia.plaant.dbdef.forms.FormModelVisitor, java.lang.Object)
     */
    public void acceptChildren(FormModelVisitor visitor, Object data)
    	throws Exception {
        //no children

    }
}
