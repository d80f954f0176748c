/*
 * Models a repeated form field component that names a referenced desk and a form. initialize runs
 * the base loading, checks the tag name against NamesMapper, then reads the desk id from refclass
 * and the form name from form. getLocalizedClone copies both values to a new instance, and
 * copyAttributesFromItem takes them from either a RepeatedTable or a RepeatedForm. Visiting stops
 * at this item, since acceptChildren visits nothing.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.impl.NamesMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

/**
 * A RepeatedForm component
 *
 */
public class RepeatedFormImpl extends AbstractDbFieldComponent implements RepeatedForm {
    
    /**
     * The UID for serialization.
     */
    static final long serialVersionUID = 1001L;
    
    /**
     * Both stay null unless an attribute, a setter or a copy sets them.
     */
    private String referencedDeskId;
    private String formName;
    
    
    /**
     * @see com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem#getLocalizedClone(java.util.ResourceBundle, java.util.Locale)
     */
    public VisualItem getLocalizedClone(ResourceBundle resbundle, Locale locale) {
        RepeatedFormImpl rep = new RepeatedFormImpl();
        // Form name and desk id are set first; copyAttributes and the label and help localization
        // then complete the clone.
        rep.setFormName(this.formName);
        rep.setReferencedDeskId(this.referencedDeskId);
        copyAttributes(rep);
        
        
        copyAndLocalizeLabel(rep, resbundle, locale);
        copyAndLocalizeFieldHelp(rep, resbundle, locale);
        return rep;
            
    }
    
    /**
     * @return Returns the referencedDeskId.
     */
    public String getReferencedDeskId() {
        return referencedDeskId;
    }
    /**
     * @param referencedDeskId The referencedDeskId to set.
     */
    public void setReferencedDeskId(String referencedDeskId) {
        this.referencedDeskId = referencedDeskId;
    }
    
    /**
     * @see com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm#getFormName()
     */
    public String getFormName() {
        return formName;
    }
    /**
     * @see com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm#setFormName(java.lang.String)
     */
    public void setFormName(String formName) {
        this.formName = formName;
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
        // The trimmed tag name must equal the one mapped for this class; any mismatch stops
        // initialization with IllegalArgumentException.
        if (!(tagName.trim().equals(expectedTagName))) {
            throw new IllegalArgumentException("got '" + tagName + "' but expect '" + expectedTagName + "'");
        }
        
        // Missing attributes come back from DOM as empty strings and are skipped, so each value
        // keeps what it held before. refclass and form are read independently of each other.
        String refclass = elm.getAttribute("refclass");
        if(refclass!=null&&!refclass.equals("")){
            this.setReferencedDeskId(refclass);
        }
        String form = elm.getAttribute("form");
        if(form!=null&&!form.equals("")){
            this.setFormName(form);
        }
    }
    
    /**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItem#copyAttributesFromItem(com.ixnovia.plaant.dbdef.forms.VisualItem)
     */
    public void copyAttributesFromItem(VisualItem item) {
        super.copyAttributesFromItem(item);
        // RepeatedTable is checked first, so an item implementing both interfaces takes the table
        // branch. Either way the same two values are copied, and other item types get only the
        // base attributes.
        if (item instanceof RepeatedTable) {
            RepeatedTable repTable = (RepeatedTable)item;
            this.setFormName(repTable.getFormName());
            this.setReferencedDeskId( repTable.getReferencedDeskId());
        } else if (item instanceof RepeatedForm) {
            RepeatedForm repForm = (RepeatedForm)item;
            this.setFormName(repForm.getFormName());
            this.setReferencedDeskId( repForm.getReferencedDeskId());
        }
    }
    /**
     * @see com.ixnovia.plaant.dbdef.forms.VisualItem#accept(com.ixnovia.plaant.dbdef.forms.FormModelVisitor, java.lang.Object)
     */
    public void accept(FormModelVisitor visitor, Object data) throws Exception {
        // Calls the visitor overload for RepeatedFormImpl; acceptChildren below does nothing
        // because this item has no children.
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
