/*
 * Edits the desk's sort, which lives in the desk metadata as an ordered list of sort rules.
 * getSort makes sure a Sort exists and flattens each rule into a row for the view. createRule,
 * moveRule, deleteRule and setSort then change that same Sort in place, and the screen numbers
 * rules from 1. sortByColumn is the one-click path: it toggles or replaces the sort, then stores
 * the metadata and refreshes the desk.
 */
package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.HtmlForm;
import com.ixnovia.plaant.www.model.view.SortView;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

public class SortModel {

    //parent
    private DeskModel dmm;

    private ResourceBundle bundle;


    private SortView sortView;

    /** Creates a new instance of SortModel */
    public SortModel(DeskModel dmm, ResourceBundle bundle) {
        this.dmm = dmm;
        this.bundle = bundle;
        sortView = new SortView(this);
        sortView.setDmm(dmm);
        sortView.setBundle(bundle);
    }

    // retrieve the sort rules from metadata
    public Collection getSort() {
        dmm.getFilterModel().setSortMode(true);

        ArrayList sortModel = new ArrayList();

        MetadataModel metadataModel = dmm.getMetadataModel();
        Sort currSort = metadataModel.getMetadata().getSort();

        // generate Sort to display, if none yet
        if (currSort == null) {
            currSort = new Sort();
            metadataModel.getMetadata().setSort(currSort);
        }
        for (int i=0; i < currSort.getRulesCount(); i++) {
            ArrayList rule = new ArrayList();
            rule.add(com.ixnovia.plaant.www.util.Messages.removeHtmlTags(currSort.getRule(i).getColumn().getColumnAlias()));

            Boolean desc = new Boolean((currSort.getRule(i).isDescending()));
            rule.add(desc);
            Integer offset = new Integer(currSort.getRule(i).getOffset());
            rule.add(offset);
            sortModel.add(rule);
        }

        return sortModel;
    }

    //move sort rule with the given index
    protected void moveRule(int ruleIdx, boolean up) {
        // The view numbers rules from 1, so the index is shifted to the 0-based position the Sort
        // uses; rule 1 is position 0.
        dmm.getMetadataModel().getMetadata().getSort().moveRule(ruleIdx - 1, up);
    }

    /**
     * Resolves the column's real field for the desk's object; a field not enabled for sorting
     * raises a ValidationException. If a rule already exists for the same column name, only a
     * message is queued and nothing is added; otherwise the new rule is appended as ascending.
     */
    public void createRule(String columnName) throws ValidationException {

        Column col = null;

        try {
            DbBrowser dbBrowser = dmm.getModelManager().getEnvironment().getBrowser();
            String deskName = PlaantUtilities.getDeskOriginalName(dmm.getRecordTableModel().getDeskName());
            DbObject dbObject = dbBrowser.findObject(deskName);
            col = new Column();
            col.setColumnName(columnName);
            DbField dbField = dmm.getColumnsModel().getRealField(dbObject, columnName);

            if (!dbField.isSortEnabled())
                throw new ValidationException(bundle.getString("Msg0031"));
            col.setDbField(dbField);
        } catch (RemoteException ex) {
            throw new RuntimeException(ex);
        }

        if (col == null) return;

        // Desk sort rules are recorded in metadata
        Sort currSort = dmm.getMetadataModel().getMetadata().getSort();

        for (int i=0; i < currSort.getRulesCount(); i++)
            if (columnName.equals(currSort.getRule(i).getColumn().getColumnName())) {
                Messages.addMessage(bundle.getString("Msg0089"), dmm.getModelManager().getSession());
                return;
            }

        currSort.addRule(new SortRule(col, false));
    }

    //delete sort rule with the given index
    public void deleteRule(int ruleIdx) {
        // Uses the same 1-based to 0-based shift as moveRule.
        dmm.getMetadataModel().getMetadata().getSort().removeRule(ruleIdx - 1);
    }

    //delete all sort rules
    public void deleteAllRules() {
        dmm.getMetadataModel().getMetadata().setSort(new Sort());
    }

    //save the changes made on screen
    public void setSort(HtmlForm sortModel) {
        Sort currSort = dmm.getMetadataModel().getMetadata().getSort();
        if (currSort == null || sortModel == null) return;

        for (int i=0; i < currSort.getRulesCount(); i++) {

            if (sortModel.get("desc" + String.valueOf(i+1)) != null) {
                currSort.getRule(i).setDescending(true);
            } else
                currSort.getRule(i).setDescending(false);

            if ( sortModel.get("offset"+String.valueOf(i+1))!=null) {
                String offset = sortModel.get("offset"+String.valueOf(i+1)).value;


                if (offset != null) {
                    int offsetI = 0;
                    try {
                        offsetI = new Integer(offset);
                        currSort.getRule(i).setOffset(offsetI);
                    } catch (NumberFormatException e) {
                        Log.warn("Invalid offset");
                    }
                }
            }
        }

        MetadataModel metadataModel = dmm.getMetadataModel();
        Metadata mtd  = metadataModel.getMetadata();
        mtd.setSort( currSort );
        mtd.touchMetadataViewName(); // force modified localisation name
    }

    /**
     * A column not enabled for sorting only gets a message. Clicking a column that already has a
     * rule flips that rule's direction and keeps the other rules. Any other column replaces the
     * whole sort with one ascending rule, which drops the earlier rules.
     */
    public void sortByColumn(String columnName) {
        Metadata mtd = dmm.getMetadataModel().getMetadata();
        Columns cols = mtd.getColumns();
        Column col = cols.getColumn(columnName);

        if (!col.getDbField().isSortEnabled()) {
            Messages.addMessage(ResourceBundleHelper.getString(bundle, "Msg0022"), dmm.getModelManager().getSession());
            return;
        }

        if (mtd.hasSort()) {
            boolean found = false;
            for (int i=0; i < mtd.getSort().getRulesCount(); i++) {
                SortRule rule = mtd.getSort().getRule(i);
                if (rule.getColumn().equals(col)) {
                    rule.setDescending(!rule.isDescending());
                    found = true;
                    break;
                }
            }
            if (!found) {
                Sort srt = new Sort();
                srt.addRule(new SortRule(col, false));
                mtd.setSort(srt);
            }
        } else {
            Sort srt = new Sort();
            srt.addRule(new SortRule(col, false));
            mtd.setSort(srt);
        }

        // The changed metadata is stored before the desk is refreshed with it.
        dmm.storeMetadata(mtd);
        dmm.refreshDesk(mtd);
    }

    public SortView getSortView() {
        return sortView;
    }
}
