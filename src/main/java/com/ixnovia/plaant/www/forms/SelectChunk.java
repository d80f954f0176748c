/*
 * Renders a form field as an HTML select element, either a single-line combo or a sized list box,
 * and appends the markup to a StringBuffer. append builds live markup for a record: it picks a CSS
 * class from the computed flag and edit mode, adds title, tabindex and a fieldChanged onChange
 * hook, lets a DisabledChunk add to the open start tag, then hands the body to a ComboChunk,
 * ListChunk or MultiListChunk set up with the same field id, list name and model. appendPreview
 * emits the same shape without record data, prefix, change hook or DisabledChunk. dbFldComp must
 * be a SelectBox, since every path casts it.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBoxType;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;

import java.rmi.RemoteException;

public class SelectChunk extends WebFormChunk {
    GenericFormatter gf;
    private String webFieldPrefix;

    /**
     * Builds the complete select markup for rc; any exception from the model or sub-chunks is
     * rethrown wrapped in a RuntimeException.
     */
    private String getSelectValue(RecordConnector rc) throws RemoteException {
        try {
            StringBuffer selectTg = new StringBuffer();
            // The class text starts and ends with a space so it fits between <select and name,
            // e.g. a computed field in edit mode gives <select class="editComputed" name="...".
            String cssClass = " class=";
            if (dbFldComp.isComputed()) {
                if (dm.isLocalChanges())
                    cssClass += "\"editComputed\" ";
                else
                    cssClass += "\"viewComputed\" ";
            } else {
                if (dm.isLocalChanges())
                    cssClass += "\"edit\" ";
                else
                    cssClass += "\"view\" ";
            }
            SelectBoxType type = ((SelectBox)dbFldComp).getSelectBoxType();
            boolean multi = ((SelectBox)dbFldComp).isMultiselectionEnabled();
            String listName = ((SelectBox)dbFldComp).getListName();
            // Set up once and used by both branches; it gets the field id, component and model but
            // no prefix or list name.
            WebFormChunk wchDis = new DisabledChunk();
            wchDis.setFieldId(fldId);
            wchDis.setDbFieldComponent(dbFldComp);
            wchDis.setDeskManModel(dm);
            // The combo branch writes no size or MULTIPLE attribute, so the browser shows a
            // single-line drop-down.
            if(type.equals(SelectBoxType.COMBO)){//combo
                // With prefix f_ and field id 42 the name, and so the submitted parameter, is
                // f_42.
                selectTg.append("<select" +
                                cssClass +
                                "name=\""+webFieldPrefix+fldId+"\"");
                if (dbFldComp.getLocalizedFieldHelp()!=null){
                    selectTg.append(" title=\"" +
                                    dbFldComp.getLocalizedFieldHelp() +"\"");
                }
                if(dbFldComp.getTabIndex()>0)
                    selectTg.append(" tabindex=\""+dbFldComp.getTabIndex()+"\"");
                // Computed fields get no onChange handler; otherwise the boolean passed to
                // fieldChanged mirrors isSubmitOnChange.
                if (!dbFldComp.isComputed()){
                    if(dbFldComp.isSubmitOnChange())
                        selectTg.append(" onChange=\"fieldChanged(this,true)\"");
                    else
                        selectTg.append(" onChange=\"fieldChanged(this,false)\"");
                }
                // DisabledChunk writes before the closing >, so its output lands inside the start
                // tag; moving this call after the > would put it into the element body instead.
                wchDis.append(selectTg,rc);
                selectTg.append(">");
                WebFormChunk wchc = new ComboChunk();
                wchc.setFieldId(fldId);
                wchc.setListName(listName);
                wchc.setDeskManModel(dm);
                // Sub-chunks here get the environment's browser, not the dbb field that the
                // preview path passes.
                wchc.setDbBrowser(dm.getModelManager().getEnvironment().getBrowser());
                wchc.append(selectTg,rc);
                selectTg.append("</select>");
            }else{ //list
                int w = dbFldComp.getWidth();
                int h = ((SelectBox)dbFldComp).getRows();
                // A row count of 0 falls back to size="5"; a row count of 8 gives size="8".
                selectTg.append("<select" +
                                cssClass +
                                "name=\""+webFieldPrefix+fldId+"\" size=\"" +
                                (h == 0 ? "5" : String.valueOf(h)) +
                                "\"");
                // MULTIPLE is only written for list boxes; a combo ignores the multiselection
                // flag.
                if (multi)
                    selectTg.append(" MULTIPLE");
                if (dbFldComp.getLocalizedFieldHelp()!=null){
                    selectTg.append(" title=\"" +
                                    dbFldComp.getLocalizedFieldHelp() +"\"");
                }
                if(dbFldComp.getTabIndex()>0)
                    selectTg.append(" tabindex=\""+dbFldComp.getTabIndex()+"\"");
                if (!dbFldComp.isComputed()){
                    if(dbFldComp.isSubmitOnChange())
                        selectTg.append(" onChange=\"fieldChanged(this,true)\"");
                    else
                        selectTg.append(" onChange=\"fieldChanged(this,false)\"");
                }
                wchDis.append(selectTg,rc);
                selectTg.append(">");
                WebFormChunk wch;
                // Multiselection picks MultiListChunk, otherwise ListChunk; both are set up
                // identically and write between > and </select>.
                if (multi){
                    wch = new MultiListChunk();
                    wch.setFieldId(fldId);
                    wch.setListName(listName);
                    wch.setDeskManModel(dm);
                    wch.setDbBrowser(dm.getModelManager().getEnvironment().getBrowser());
                    wch.append(selectTg,rc);
                } else {
                    wch = new ListChunk();
                    wch.setFieldId(fldId);
                    wch.setListName(listName);
                    wch.setDeskManModel(dm);
                    wch.setDbBrowser(dm.getModelManager().getEnvironment().getBrowser());
                    wch.append(selectTg,rc);
                }
                selectTg.append("</select>");
            }
            return selectTg.toString();
        }catch(Exception e){
            throw new RuntimeException(e);
        }
  }

  public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception {
        String val = getSelectValue(rc);
        if(val!=null)
            buff.append(val);
        return buff;
  }

  /**
   * The prefix goes before fldId only in live markup; previews use the bare fldId.
   */
  public void setWebFieldPrefix(String webFieldPrefix){
        this.webFieldPrefix = webFieldPrefix;
    }

  /**
   * Fixed edit class, bare field name, no onChange or DisabledChunk; sub-chunks get dbb and
   * resourceUrl instead of a model and record.
   */
  public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception {

    StringBuffer selectTg = new StringBuffer();
    String cssClass = " class=\"edit\" ";
    SelectBoxType type = ((SelectBox)dbFldComp).getSelectBoxType();
    boolean multi = ((SelectBox)dbFldComp).isMultiselectionEnabled();
    String listName = ((SelectBox)dbFldComp).getListName();
    if(type.equals(SelectBoxType.COMBO)){//combo
        selectTg.append("<select" +
                        cssClass +
                        "name=\""+fldId+"\"");
        if (dbFldComp.getLocalizedFieldHelp()!=null){
            selectTg.append(" title=\"" +
                            dbFldComp.getLocalizedFieldHelp() +"\"");
        }
        if(dbFldComp.getTabIndex()>0)
            selectTg.append(" tabindex=\""+dbFldComp.getTabIndex()+"\"");

        selectTg.append(">");
        WebFormChunk wchc = new ComboChunk();
        wchc.setFieldId(fldId);
        wchc.setListName(listName);
        wchc.setDbBrowser(dbb);
        wchc.appendPreview(selectTg,resourceUrl);
        selectTg.append("</select>");
    }else{ //list
        int w = dbFldComp.getWidth();
        int h = ((SelectBox)dbFldComp).getRows();
        selectTg.append("<select" +
                        cssClass +
                        "name=\""+fldId+"\" size=\"" +
                        (h == 0 ? "5" : String.valueOf(h)) +
                        "\"");
        if (multi)
            selectTg.append(" MULTIPLE");
        if (dbFldComp.getLocalizedFieldHelp()!=null){
            selectTg.append(" title=\"" +
                            dbFldComp.getLocalizedFieldHelp() +"\"");
        }
        if(dbFldComp.getTabIndex()>0)
            selectTg.append(" tabindex=\""+dbFldComp.getTabIndex()+"\"");
        selectTg.append(">");
        WebFormChunk wch;
        if (multi){
            wch = new MultiListChunk();
            wch.setFieldId(fldId);
            wch.setListName(listName);
            wch.setDbBrowser(dbb);
            wch.appendPreview(selectTg,resourceUrl);
        } else {
            wch = new ListChunk();
            wch.setFieldId(fldId);
            wch.setListName(listName);
            wch.setDbBrowser(dbb);
            wch.appendPreview(selectTg,resourceUrl);
        }

        selectTg.append("</select>");
    }
        return buff.append(selectTg);
  }
}
