/*
 * Writes a SelectBox as a dom4j "select" element after the shared properties. The "type", "multi"
 * and "editable" attributes are always written, "rows" only when positive, and "ref" only when the
 * box is referenced.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SelectBoxSerializerImpl extends AbstractDbFieldComponentSerializer {
  
  protected SelectBox selectBox;
  
  public SelectBoxSerializerImpl(AbstractVisualItem abstractVisualItem) {
    super(abstractVisualItem);
    selectBox = (SelectBox) abstractVisualItem;
  }
  
  public Element serializeToDOM4J() {
    Element elm = DocumentHelper.createElement("select");
    super.serializeProperties(elm);  
    
    elm.addAttribute("type", selectBox.getSelectBoxType().toString());
    // Boolean.toString yields "true" or "false", which SelectBoxImpl.initialize compares after
    // trimming and lowercasing.
    elm.addAttribute("multi", new Boolean(selectBox.isMultiselectionEnabled()).toString());
    elm.addAttribute("editable", new Boolean(selectBox.isEditable()).toString());
    // A row count of 0, the SelectBoxImpl default, is left out, so reading the element back keeps
    // 0; for example 5 rows becomes rows="5".
    if (selectBox.getRows()>0) {
      elm.addAttribute("rows", "" + selectBox.getRows());
    }
    if (selectBox.isReferenced()) {
        elm.addAttribute("ref", "true");
    }
    
    return elm; 
  }
  
}
