/*
 * Tracks the open form panels in tab order and the screen form for each by name. Removing a panel
 * returns its former position, so the view can drop the matching tab. Removal also detaches the
 * form's record mediator listener from the given record table model.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.CatalogNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContentModel {

    private ContentView contentView;

    private String activeFormPanelName;

    /**
     * Order follows the tabs in ContentView; addPanel skips nodes already present, as judged by
     * equals.
     */
    private ArrayList panelList = new ArrayList();

    /**
     * Keyed by CatalogNode name; entries are never removed here, so a removed panel's form stays
     * reachable by name.
     */
    private HashMap formList = new HashMap();

    public void addPanel(CatalogNode formInfo, ScreenForm sf) {
        if (!panelList.contains(formInfo)) {
            panelList.add(formInfo);
            formList.put(formInfo.getName(), sf);
        }
    }

    /**
     * Returns the panel's former index, or -1 if it was not listed. For example, removing B from
     * [A, B, C] returns 1 and leaves [A, C].
     */
    public int removePanel(CatalogNode formInfo, RecordTableModel rtm) {
        int retVal = -1;
        if (panelList.contains(formInfo)) {
            retVal = panelList.indexOf(formInfo);
            panelList.remove(formInfo);
            ScreenForm sf = (ScreenForm) formList.get(formInfo.getName());
            if (sf!=null) {
                rtm.removeRecordMediatorListener(sf.getRecordMediator());
            }
        }
        return retVal;
    }

    /**
     * Empties the panel list through the iterator while detaching each form's listener; formList
     * keeps its entries.
     */
    public void removeAllPanels(RecordTableModel rtm) {
        Iterator it = panelList.iterator();
        while (it.hasNext()) {
            CatalogNode formInfo = (CatalogNode) it.next();
            it.remove();
            ScreenForm sf = (ScreenForm) formList.get(formInfo.getName());
            if (sf!=null) {
                rtm.removeRecordMediatorListener(sf.getRecordMediator());
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so callers that modify it change this model.
     */
    public List getPanelNames() {
        return panelList;
    }

    public void setView(ContentView inView) {
        contentView = inView;
    }

    public void handleContentEvent(ContentEvent evt) {};

    public HashMap getFormList() {
        return formList;
    }
}
