/*
 * Backs the web filter editor of one desk by reading and changing the Filter and Sort held in that
 * desk's metadata, and by turning each filter rule into display strings for FilterView. New rules
 * come from createRule or createRuleAggregate; each appends an AND/EQUAL rule and makes it the
 * selected one, and saveFilterRule then writes submitted form values into that selected rule
 * through a one-based index. setInnerDeskFilter limits a slave desk to the keys collected in a
 * master desk's field, and setRefDeskState positions a desk on the record matched by a reference
 * value. setModelManager has to run before any method that uses the model manager, its environment
 * or the formatter, because those are null until then.
 */
package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.FieldConnectorImpl;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.ReferenceValue;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.AggregatedConditionColumn;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterHelper;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.plaant.ui.formatter.FormattingException;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.ui.table.PlaantTableFieldRenderer;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.HtmlForm;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.model.view.FilterView;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * One instance serves one desk model. The filter it edits is not copied: every method reads and
 * writes the Filter object held in that desk's metadata.
 */
public class FilterModel {
    /**
     * Helper constant to keep HTML 'ids'.
     */
    public static final String CRITERIUM = "criterium";
    /**
     * Form field names. setFilter reads RESULT_SET_MAX_SIZE through this constant, while
     * saveFilterRule looks its fields up by literal strings that equal these values.
     */
    public static final String VALUE = "value";
    public static final String OR = "or";
    public static final String AND = "and";
    public static final String INTERACTIVE = "interactive";
    public static final String IGNORE_UPPERCASE = "ignoreUppercase";
    public static final String LEFT_PARENTHESIS = "leftParenthesis";
    public static final String RIGHT_PARENTHESIS = "rightParenthesis";
    public static final String ADD_TO = "addTo";
    public static final String RESULT_SET_MAX_SIZE = "resultSetMaxSize";

    /**
     * Used to localize criterion names, the True/Or/And labels and every validation message this
     * class builds.
     */
    private ResourceBundle bundle;
    /**
     * Set once in the constructor; every filter, sort and refresh call goes through this desk
     * model and its metadata model.
     */
    private DeskModel deskModel;
    
    /**
     * Null until setModelManager is called. getFilterComplex, setFilter, saveFilterRule and both
     * setInnerDeskFilter methods dereference it.
     */
    private ModelManager modelManager;

    /**
     * The last focused reference field name (unqualified).
     */
    private String lastFocusedRefField;

    /**
     * The filter view representation.
     */
    private FilterView filterView;


    /**
     * One-based index of the rule that saveFilterRule edits. createRule sets it to the new rule
     * count, so with two existing rules it becomes 3 and saveFilterRule then edits getRule(2), the
     * rule just appended.
     */
    private int selectedRule;

    /**
     * The maximal number of records taken to computation.
     */
    private int resultSetMaxSize;

    /**
     * Columns derived from the metadata.
     */
    private Columns filterColumns;
    
    /**
     * Built in setModelManager from the environment's browser and used only when saveFilterRule
     * parses a typed rule value.
     */
    private Formatter formatter;

    /**
     * The constructor.
     *
     * @param dmm
     *            the deskModel.
     * @param bundle
     *            the resource bundle.
     */
    public FilterModel(DeskModel dmm, ResourceBundle bundle) {
    	 // The view gets the desk model and bundle here, but it receives the model manager only
    	 // later, through setModelManager.
    	 deskModel = dmm;
         this.bundle=bundle;
        // set the view
         filterView = new FilterView(this);
         filterView.setDmm(dmm);
         filterView.setBundle(bundle);
    }

    /**
     * Holds whatever setFilter parsed last or getFilterComplex read from metadata; it is 0 until
     * either has run.
     */
    public int getResultSetMaxSize() {
        return resultSetMaxSize;
    }

    /***********************************************************************************************
     * @param refPK
     *            the PlaantUniqueKey of a desk object to be set current.
     * @param refVal
     *            the reference value to relative table(desk).
     * @throws ValidationException
     */
    public void setRefDeskState(PlaantUniqueKey refPK, ReferenceValue refVal)
            throws ValidationException {
        // The table model is captured before any refresh, so the same object is unselected at the
        // end of either branch.
        DeskTableModel pjtm = deskModel.getTableModel();
        Metadata mtd = deskModel.getMetadata();
        // When the desk has no metadata, the desk is refreshed from its layer model, but mtd stays
        // null, so control falls through to the plain showPage(refPK) branch.
        if (mtd == null) {
            deskModel.refreshDesk(deskModel.getRecordTableModel()
                    .getLayerModel().getMetadata());
        }
        // the field name means now only the field name (without prefixed
        // table): it's suffix of complex field name after '.' delimiter
        String refFieldToSort = null;
        if (refVal != null) {
            String refPropS = refVal.getReferenceFieldName();
            // Drops the table prefix: "ORDERS.CUSTOMER" has dotPos 6 and yields "CUSTOMER"; a name
            // without a dot gives indexOf -1 and substring(0) keeps the whole name.
            int dotPos = refPropS.indexOf(".");
            refFieldToSort = refPropS.substring(dotPos + 1); // postfix
        }

        if (mtd != null && refFieldToSort != null) {
            Object searchValue = refVal.getValue();
            Columns cols = mtd.getColumns();
            if (cols != null && cols.getColumn(refFieldToSort) != null) {
                Column col = cols.getColumn(refFieldToSort);
                Sort srt = mtd.getSort();
                // Sort rules are not set or the first rule is different.
                boolean changeSort = true;
                // An existing sort is kept only when its first rule is already on the reference
                // column, which avoids rewriting the metadata and reloading the table.
                if (srt != null && srt.getRulesCount() > 0 && srt.getRule(0).getColumn().getColumnName().equals(refFieldToSort)) {
                    changeSort = false;
                }
                if (changeSort) {
                    // the sort has to be adjusted
                    srt = new Sort();
                    // The new sort has a single rule, so any earlier secondary sort rules are
                    // dropped.
                    srt.addRule(new SortRule(col, false));
                    mtd.setSort(srt);
                    // The metadata is stored first and the record table is then told about the
                    // change, so the first-match search below runs against rows ordered by the new
                    // sort; any failure there becomes an IllegalStateException.
                    deskModel.storeMetadata(mtd);
                    try {
                        deskModel.getRecordTableModel().metadataChanged(mtd);
                    } catch (Exception e) {
                        Log.err(e);
                        throw new IllegalStateException(e.toString());
                    }
                }
                // find a match
                PlaantUniqueKey matchPK = null;
                if (searchValue != null) {
                    // The search addresses the column by its position among the metadata columns
                    // and returns the first record whose value matches.
                    int idx = cols.getColumnIndex(col);
                    matchPK = deskModel.getRecordTableModel().getFirstMatchPK(idx, searchValue);
                }
                // Falls back to the given key when there is no search value or no row matched.
                if (matchPK == null) {
                    matchPK = refPK;
                }
                // show page with current record from a list of the destination desk
                deskModel.getRecordTableModel().showPage(matchPK);
                // On selectable desks the shown record is deliberately left unselected.
                if (deskModel.isSelectable()) {
                    // force the record is unselected
                    pjtm.unselectAll();
                }
            } else {
                // Reached when the metadata has no columns or does not contain the stripped
                // reference field name.
                throw new UnsupportedOperationException(refFieldToSort + ":column not set in ref table");
            }
        } else {
            deskModel.getRecordTableModel().showPage(refPK);
            if (deskModel.isSelectable()) {
                // force the record is unselected
                pjtm.unselectAll();
            }
        }
    }

    /**
     * Sets filter info from web form
     *
     * @param filterInfo
     */
    public void setFilter(HtmlForm filterInfo) throws ValidationException {
        // A null form or a form with no fields leaves both the field and the metadata untouched.
        if (filterInfo == null || filterInfo.getFields().isEmpty()) {
            return;
        }
        
        MetadataModel metadataModel = deskModel.getMetadataModel();
        Metadata mtd = metadataModel.getMetadata();
        
        if (filterInfo.get(RESULT_SET_MAX_SIZE) != null) {
            try {
                // A value above the model manager's table row limit is still kept in
                // resultSetMaxSize but is not written to the metadata; for example, with a limit
                // of 1000 an input of 5000 changes only the field. A parse failure is logged and
                // ignored.
                resultSetMaxSize = Integer.valueOf(filterInfo.get(RESULT_SET_MAX_SIZE).value);
                // set record table max size register
                if(resultSetMaxSize <= modelManager.getMaximumTableRows()) {
                    mtd.setResultSetMaxSize(resultSetMaxSize);
                }
            } catch (Exception ex) {
                Log.err(ex);
            }
        }
        // Runs for every non-empty form, even when the size could not be parsed.
        mtd.touchMetadataViewName();
        return;
    }

    /**
     * Returns filter columns.
     *
     * @return
     */
    public Collection getFilterColumns() {
        // Besides building the result, this also caches the current metadata columns in
        // filterColumns.
        MetadataModel metadataModel = deskModel.getMetadataModel();

        // create filter columns
        filterColumns = metadataModel.getMetadata().getColumns();
        ArrayList colCols = new ArrayList();
        if (filterColumns != null) {
            for (int i = 0; i < filterColumns.getColumnCount(); i++) {
                Column col = filterColumns.getColumn(i);
                // only the field which can be sortable
                if (col.getDbField().isSortEnabled()) {
                    colCols.add(col);
                }
            }
        }

        return colCols;
    }

    /**
     * getFilterComplex resets this to false and setSortMode sets it; no other shown code reads or
     * writes it.
     */
    boolean sortMode;

    /**
     * Returns filter rules.
     *
     * @return
     */
    public Collection getFilterComplex() {
        sortMode=false;
        ArrayList filterModel = new ArrayList();
        MetadataModel metadataModel = deskModel.getMetadataModel();
        Filter currFilter = metadataModel.getMetadata().getFilter();
        // Refreshes the cached result set size from the metadata each time the rule list is
        // rebuilt.
        resultSetMaxSize = metadataModel.getMetadata().getResultSetMaxSize();

        // A missing filter is replaced by an empty local one, so the result is an empty list and
        // the metadata is not changed.
        if (currFilter == null) {
            currFilter = new Filter();
        }

        // create filter model
        for (int i = 0; i < currFilter.getRulesCount(); i++) {
            String leftParenthesis = "";
            String column = "";
            String criterium = "";
            String value = "";
            String interactive = "";
            String ignoreUppercase = "";
            String rightParenthesis = "";
            String logOp = "";

            FilterRule rule = currFilter.getRule(i);
            // left parenthesis
            if (rule.getLeftParenthesis() > 0) {
                // A parenthesis count becomes that many characters, for example 2 becomes "((" and
                // 0 becomes "".
                for (int j = 0; j < rule.getLeftParenthesis(); j++) {
                    leftParenthesis += "(";
                }
            } else {
                leftParenthesis = "";
            }

            // right parenthesis
            if (rule.getRightParenthesis() > 0) {
                for (int j = 0; j < rule.getRightParenthesis(); j++) {
                    rightParenthesis += ")";
                }
            } else {
                rightParenthesis = "";
            }

            column = rule.getColumn().getColumnAlias();
            // The criterion index stored in the rule selects a key in Filter.CRIT_NAMES, and the
            // bundle translates that key for display.
            criterium = ResourceBundleHelper.getString(bundle, Filter.CRIT_NAMES[rule.getCriterium()]);
            Object tempVal = rule.getValue();
            // Multi-valued rules are formatted one element at a time and joined with ";", for
            // example values {a, b} become "a;b" with no trailing separator.
            if (tempVal instanceof Object[]) {
                Object[] arval = (Object[]) tempVal;
                for (int j = 0; j < arval.length; j++) {
                    if (!(rule.getColumn() instanceof AggregatedConditionColumn)) {
                        // Plain columns are formatted through the table renderer using their db
                        // field, so values appear as the desk shows them.
                        FieldConnector fc = new FieldConnectorImpl(rule.getColumn().getDbField().getName(), arval[j]);
                        value += PlaantTableFieldRenderer.getFormattedColumnValue(rule.getColumn().getDbField(), fc, modelManager.getEnvironment(), null);
                        if (j < arval.length - 1) {
                            value += ";";
                        }
                    } else {
                        // Aggregated condition columns are not passed to the renderer; their
                        // values are shown through string concatenation.
                        value += arval[j];
                        if (j < arval.length - 1) {
                            value += ";";
                        }        
                    }
                }
            } else {
                if (!(rule.getColumn() instanceof AggregatedConditionColumn)) {
                    FieldConnector fc = new FieldConnectorImpl(rule.getColumn().getDbField().getName(), tempVal);
                    value = PlaantTableFieldRenderer.getFormattedColumnValue(rule.getColumn().getDbField(), fc, modelManager.getEnvironment(), null);
                } else {
                    // A null value on an aggregated column stays as the empty string.
                    value = (tempVal != null ? tempVal.toString() : value);
                }
            }

            // Flags are shown as the localized "True" or left blank, never as a "False" label.
            interactive = (rule.isInteractive() ? ResourceBundleHelper.getString(bundle, "True") : "");
            ignoreUppercase = (rule.isIgnoreUppercase() ? ResourceBundleHelper.getString(bundle, "True") : "");

            // The first rule shows no operator; for later rules, OR_OP shows as "Or" and every
            // other value shows as "And".
            if (i == 0) {
                logOp = "";
            } else {
                // logical operator 2 means OR
                if (currFilter.getRule(i).getLogicalOp()  ==  Filter.OR_OP) {
                    logOp = ResourceBundleHelper.getString(bundle, "Or");
                } else {
                    logOp = ResourceBundleHelper.getString(bundle, "And");
                }
            }
            // Each display row is built only from strings, so the view never touches the
            // underlying FilterRule.
            FilterRuleFormatted frf = new FilterRuleFormatted();
            frf.setColumn(column);
            frf.setCriterium(criterium);
            frf.setInteractive(interactive);
            frf.setIgnoreUppercase(ignoreUppercase);
            frf.setLeftParenthesis(leftParenthesis);
            frf.setLogOp(logOp);
            frf.setRightParenthesis(rightParenthesis);
            frf.setValue(value);
            filterModel.add(frf);
        }
        return filterModel;
    }

    /**
     * Sets a filter for a slave desk by providing a master desk properties.
     *
     * @param masterDesk the name of the master desk
     * @param fldId the field
     */
    public void setInnerDeskFilter(String masterDesk, String fldId) {
        try {
            // The master's current record supplies both the owner key and the field holding the
            // slave key collection.
            RecordTableModel rtmMaster = modelManager.getDeskModel(masterDesk).getRecordTableModel();
            PlaantUniqueKey masterPuk =
                rtmMaster.getRecordConnector().getPrimaryKey();
            FieldConnector fcMasterFld =
                rtmMaster.getRecordConnector().getFieldConnector(fldId);
            // The master field's value is expected to be a PrimaryKeyCollection; any other type
            // fails at this cast.
            PrimaryKeyCollection pkc =
                (PrimaryKeyCollection) fcMasterFld.getValue();
            if (pkc == null) {
                // no s.m. is set
                pkc = new PrimaryKeyCollection();
                fcMasterFld.setValue(pkc);
            } else {
                // the s.m. is set - get primary key collection to ensure the
                // included collection of keys
                if (!masterPuk.isTransient()) {
                    // For a master record that is already persisted, this call is made for its
                    // effect on the collection and its return value is not used.
                    pkc.getPrimaryKeys(modelManager.getEnvironment().getDesk(), masterPuk, fldId, null);
                }
            }
            // Delegates without dropping the previous filter and with a null master key, so the
            // master's current key is used; the returned collection is not used here.
            setInnerDeskFilter(masterDesk, fldId,
                (PrimaryKeyCollection) fcMasterFld.getValue(), false, null);
        } catch (RecordNotFoundException ex) {
            Log.err(ex);
        }
    }

    /**
     * Sets the includes to the filter.
     *
     * @param puks
     *            the primary keys.
     */
    public void setFilterIncludes(PlaantUniqueKey[] puks) {
        // Creates and attaches a filter when the desk has none, so the includes always land in the
        // desk's metadata.
        Filter filter = deskModel.getMetadata().getFilter();
        if (filter == null) {
            filter = new Filter();
            deskModel.getMetadata().setFilter(filter);
        }
        // Existing explicit entries are cleared first, so the includes replace any earlier ones
        // instead of adding to them.
        filter.clearExplicits();
        // construct includes.
        ArrayList includes = new ArrayList();
        for (int i = 0; i < puks.length; i++) {
            includes.add(puks[i]);
        }
        filter.setIncludes(includes);
        // The refresh is what applies the new includes to the records the desk shows.
        deskModel.refreshDesk(deskModel.getMetadata());
    }

    /***********************************************************************************************
     * Sets filter for inner desk
     *
     * @param masterDesk
     *            the master desk name
     * @param fldId
     *            the field id
     * @param fldVal
     *            PrimaryKeyCollection value of current master field
     * @param removePrevFilter - if to remove previous filter
     * @param masterPk
     *            the master primary key; the current master key is used when null
     */
    public PrimaryKeyCollection setInnerDeskFilter(String masterDesk,
            String fldId, PrimaryKeyCollection fldVal,
            boolean removePrevFilter, PlaantUniqueKey masterPk) {
        try {
            RecordTableModel rtm = deskModel.getRecordTableModel();
            RecordTableModel rtmMaster =
                modelManager.getDeskModel(masterDesk).getRecordTableModel();
            // Records which master desk, field and key own the slave rows on the slave's record
            // table.
            rtm.setOwnerDeskName(rtmMaster.getDeskName());
            rtm.setOwnerFieldId(fldId);
            Metadata metadata = rtm.getMetadata();
            // Falls back to the layer model's metadata when the record table holds none yet.
            if (metadata == null) {
                metadata = rtm.getLayerModel().getMetadata();
            }
            Filter filter = metadata.getFilter();
            // Dropping the previous filter also clears the sort, and a fresh empty filter is
            // attached below.
            if (removePrevFilter) {
                metadata.setSort(null);
                filter = null;
            }
            if (filter == null) {
                filter = new Filter();
                metadata.setFilter(filter);
            }
            // Explicit entries are always cleared, even when the old filter is kept, so the
            // includes set below fully define the slave rows.
            filter.clearExplicits();

            if (masterPk == null) {
                masterPk = rtmMaster.getCurrentPrimaryKey();
            }
            // set the parent object
            rtm.setOwnerPK(masterPk);
            // An unsaved master has no stored children, so the slave is refreshed with empty
            // includes and the passed collection (or a new empty one) is returned unchanged.
            if (masterPk.isTransient()) {
                filter.setIncludes(new ArrayList());
                deskModel.refreshDesk(metadata);
                if (fldVal == null) {
                    return new PrimaryKeyCollection();
                } else {
                    return fldVal;
                }
            }

            ArrayList newKeys = new ArrayList();
            ArrayList delKeys = new ArrayList();
            List origKeys = new ArrayList();
            // Pending edits are remembered before reloading. A key that is both deleted and
            // transient counts only as deleted, because the deleted check runs first.
            if (fldVal != null) {
                for (Iterator it = fldVal.getPrimaryKeys().iterator(); it
                    .hasNext();) {
                    PlaantUniqueKey uk = (PlaantUniqueKey) it.next();
                    if (uk.isDeleted()) {
                        delKeys.add(uk);
                    } else if (uk.isTransient()) {
                        newKeys.add(uk);
                    }
                }

                // derive original keys.
                origKeys = fldVal.getPrimaryKeys(
                    modelManager.getEnvironment().getDesk(), masterPk,
                    fldId, null);

                // transfer the original keys to the filter
                filter.setIncludes(origKeys);
            } else {
                // Without a field value the slave shows no records at all.
                filter.setIncludes(new ArrayList());
            }

            // set metadata
            metadata.setFilter(filter);

            // refresh the desk
            deskModel.refreshDesk(metadata);
            // The result is rebuilt from the rows the refreshed desk now holds, with deleted flags
            // restored and transient keys appended at the end. For example, rows A,B with B
            // deleted and a new key N give [A, B(deleted), N].
            PrimaryKeyCollection pkc = new PrimaryKeyCollection();
            PlaantUniqueKey mainPuk = null;
            if (fldVal != null) {
                mainPuk = fldVal.getMainPrimaryKey();
            }
            for (Iterator it = rtm.getPrimaryKeys().iterator(); it.hasNext();) {
                PlaantUniqueKey puk = (PlaantUniqueKey) it.next();
                pkc.addPrimaryKey(puk);
                if (delKeys.contains(puk)) {
                    puk.setDeleted(true);
                }
            }
            pkc.getPrimaryKeys().addAll(newKeys);
            // set the main field
            int mfPos = -1;
            int i = 0;
            for (Iterator it = pkc.getPrimaryKeys().iterator(); it.hasNext();) {
                PlaantUniqueKey puk = (PlaantUniqueKey) it.next();
                if (mainPuk != null && mainPuk.equals(puk)) {
                    mfPos = i;
                    break;
                }
                i++;
            }
            pkc.setMainIndex(mfPos);
            return pkc;
        } catch (Exception e) {
            // Every checked or runtime failure leaves this method as a RuntimeException wrapping
            // the cause.
            throw new RuntimeException(e);
        }
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    /**
     * Must be called before filter editing: it also hands the manager to the view and builds the
     * formatter from the environment's browser.
     */
    public void setModelManager(ModelManager manager) {
        this.modelManager = manager;
        filterView.setMm(manager);
        // Fails when the manager is null, because the environment is read from the field just
        // assigned.
        formatter = new GenericFormatter(modelManager.getEnvironment().getBrowser());
    }

    public String getLastFocusedRefField() {
        return lastFocusedRefField;
    }

    /**
     * Only stored here; no shown code in this class reads it except the getter.
     */
    public void setLastFocusedRefField(String refField) {
        lastFocusedRefField = refField;
    }

    /**
     * The view was created in the constructor and lives as long as this model.
     */
    public FilterView getFilterView() {
        return filterView;
    }


    /**
     * Display-only row for one filter rule, filled by getFilterComplex with already localized and
     * formatted strings. As a non-static inner class, each instance holds a reference to its
     * FilterModel.
     */
    public class FilterRuleFormatted {
        private String leftParenthesis;
        private String column;
        private String criterium;
        private String value;
        private String interactive;
        private String ignoreUppercase;
        private String rightParenthesis;
        private String logOp;

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // Parts are joined with single spaces, except that the left parentheses are glued
            // directly to the column; empty parts therefore leave doubled spaces, and a first rule
            // starts with a space because its operator is empty.
            String retVal =
                this.logOp + " " + this.leftParenthesis + column + " "
                + this.criterium + " " + this.value + " "
                + this.rightParenthesis + " " + this.interactive + " "
                + this.ignoreUppercase;
            return retVal;
        }

        /**
         * @return the column
         */
        public String getColumn() {
            return column;
        }

        /**
         * @return the criterium
         */
        public String getCriterium() {
            return criterium;
        }

        /**
         * @return the interactive
         */
        public String getInteractive() {
            return interactive;
        }

        /**
         * @return the leftParenthesis
         */
        public String getLeftParenthesis() {
            return leftParenthesis;
        }

        /**
         * @return the logOp
         */
        public String getLogOp() {
            return logOp;
        }

        /**
         * @return the rightParenthesis
         */
        public String getRightParenthesis() {
            return rightParenthesis;
        }

        /**
         * @return the value
         */
        public String getValue() {
            return value;
        }

        /**
         * @param column
         *            the column to set
         */
        public void setColumn(String column) {
            this.column = column;
        }

        /**
         * @param criterium
         *            the criterium to set
         */
        public void setCriterium(String criterium) {
            this.criterium = criterium;
        }

        /**
         * @param interactive
         *            the interactive to set
         */
        public void setInteractive(String interactive) {
            this.interactive = interactive;
        }

        /**
         * @param leftParenthesis
         *            the leftParenthesis to set
         */
        public void setLeftParenthesis(String leftParenthesis) {
            this.leftParenthesis = leftParenthesis;
        }

        /**
         * @param logOp
         *            the logOp to set
         */
        public void setLogOp(String logOp) {
            this.logOp = logOp;
        }

        /**
         * @param rightParenthesis
         *            the rightParenthesis to set
         */
        public void setRightParenthesis(String rightParenthesis) {
            this.rightParenthesis = rightParenthesis;
        }

        /**
         * @param value
         *            the value to set
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * @return the ignoreUppercase
         */
        public String getIgnoreUppercase() {
            return ignoreUppercase;
        }

        /**
         * @param ignoreUppercase
         *            the ignoreUppercase to set
         */
        public void setIgnoreUppercase(String ignoreUppercase) {
            this.ignoreUppercase = ignoreUppercase;
        }
    }

    /**
     * @return
     */
    public int getSelectedRule() {
        // One-based; 0 before any rule was created or selected, and saveFilterRule would then
        // address index -1.
        return selectedRule;
    }

    /**
     * @param i
     */
    public void setSelectedRule(int i) {
        // Callers pass a one-based index, which must match a rule in the current filter before
        // saveFilterRule runs.
        selectedRule = i;
    }

    public Filter getCurrFilter() {
        // May return null when the metadata holds no filter yet.
        return deskModel.getMetadataModel().getMetadata().getFilter();
    }

    /**
     * Save changes to filter rule
     * @param filterRule
     * @throws ValidationException
     */
    public void saveFilterRule(HtmlForm filterRule) throws ValidationException {
        // All checks run before anything is changed; the problems are gathered into one exception
        // and thrown together, so an invalid form leaves the rule untouched.
        boolean errors=false;
        ValidationException vex= new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0024"));
        // get the form values
        String leftParth=null;
        if ( filterRule.get("leftParenthesis") != null) leftParth= filterRule.get("leftParenthesis").value;
        String rightParth=null;
        if ( filterRule.get("rightParenthesis") != null) rightParth = filterRule.get("rightParenthesis").value;
        // Unlike the other fields, criterium is read without a null check, so the form must
        // contain it.
        String criterium=filterRule.get("criterium").value;
        String strValue=null;
        if ( filterRule.get("value") != null && filterRule.get("value").value != null) strValue = filterRule.get("value").value;
        String interactive=null;
        if (filterRule.get("interactive") != null) interactive = filterRule.get("interactive").value;
        String ignoreUppercase=null;
        if (filterRule.get("ignoreUppercase") != null) ignoreUppercase = filterRule.get("ignoreUppercase").value;
        String or=null;
        if (filterRule.get("or") != null) or= filterRule.get("or").value;

        Object val=null; // typed value

        MetadataModel metadataModel = deskModel.getMetadataModel();
        Metadata mtd = metadataModel.getMetadata();
        // The column is taken from the selected rule itself, so the value is parsed against that
        // rule's field type.
        Column col = mtd.getFilter().getRule(selectedRule - 1).getColumn();

        // check validity of values
        for ( int i=0 ; i < leftParth.length(); i++) {
            char c=leftParth.charAt(i);
            if (c != '(') {
                errors=true;
                vex.addField("leftParenthesis", ResourceBundleHelper.getString(bundle, "LeftParenthesis"), ResourceBundleHelper.getString(bundle, "Msg0050"), false);
                break;
            }
        }
        for ( int i=0 ; i < rightParth.length(); i++) {
            char c=rightParth.charAt(i);
            if (c != ')') {
                errors=true;
                vex.addField("rightParenthesis", ResourceBundleHelper.getString(bundle, "RightParenthesis"), ResourceBundleHelper.getString(bundle, "Msg0051"), false);
                break;
            }
        }
        // check validity of rule value
        if(col.getDbField().getType().equals(DbFieldType.BOOLEAN_TYPE)) {
            if(strValue == null) {
                // no value means false (checkbox is empty)
                val = new Boolean(false);
            } else {
                val = new Boolean(true);
            }
        } else { 
    		try {
                // Other types are parsed with the environment's locale and the shared formatter; a
                // FormattingException is recorded against this column instead of aborting at once.
                val = FilterHelper.parseFilterString(strValue, col.getDbField(), modelManager.getEnvironment().getLocale(), bundle, formatter);
            } catch (FormattingException e) {
                errors=true;
                vex.addField(col.getColumnName(), col.getDbField().toString(), e.getMessage(),false);
            }
        }
        if (errors) throw vex;

        // criterium
        int cndIdx=0;
        // The search starts at index 1, so an unknown criterion id leaves cndIdx at 0, the same
        // index a match at position 0 would give.
        for (int j=1; j<Filter.CRIT_NAMES_ID.length;j++ ) {
            if (Filter.CRIT_NAMES_ID[j].equals(criterium)) {
                cndIdx= j;
                break;
            }
        }
        // The index is narrowed to a byte for setCriterium, so ids must stay within byte range.
        byte bCndIdx = (byte) cndIdx;
        Filter currFilter = deskModel.getMetadataModel().getMetadata().getFilter();
        // Parenthesis strings are stored as counts, for example "((" becomes 2.
        currFilter.getRule(selectedRule-1).setLeftParenthesis(leftParth.length());
        currFilter.getRule(selectedRule-1).setRightParenthesis(rightParth.length());
        currFilter.getRule(selectedRule-1).setCriterium(bCndIdx);
        // Checkbox semantics again: any submitted value sets the flag and an absent field clears
        // it. ignoreUppercase below follows the same rule.
        if (interactive == null) {
            currFilter.getRule(selectedRule-1).setInteractive(false);
        } else {
            currFilter.getRule(selectedRule-1).setInteractive(true);
        }
        if (ignoreUppercase == null) {
            currFilter.getRule(selectedRule-1).setIgnoreUppercase(false);
        } else {
            currFilter.getRule(selectedRule-1).setIgnoreUppercase(true);
        }
        currFilter.getRule(selectedRule-1).setValue(val);
        // logical operator: 2 = OR, 1 = AND
        if (or != null && !or.equals("and")) {
            currFilter.getRule(selectedRule-1).setLogicalOp(Filter.OR_OP);
        } else {
            currFilter.getRule(selectedRule-1).setLogicalOp(Filter.AND_OP);
        }
    }

    /**
     * creates a new Filter.FilterRule
     * @param columnName
     * @throws ValidationException
     */
    public void createRule(String columnName,boolean simple) throws ValidationException{
        Column col = null;
        try {
            DbBrowser dbBrowser = deskModel.getModelManager().getEnvironment().getBrowser();
            // The record table's desk name is mapped to the desk's original name before the
            // database object is looked up.
            String deskName=PlaantUtilities.getDeskOriginalName(deskModel.getRecordTableModel().getDeskName());
            DbObject dbObject = dbBrowser.findObject(deskName);
            // create filter column
            col = new Column();
            col.setColumnName(columnName);
            // Resolves the database field behind the column name, which supplies the type and the
            // sort flag.
            DbField dbField = deskModel.getColumnsModel().getRealField(dbObject,
                columnName);
            // A non-sortable field is rejected before the filter is touched, consistent with
            // getFilterColumns offering only sortable fields.
            if (!dbField.isSortEnabled())
                    throw new ValidationException(bundle.getString("Msg0031"));
            col.setDbField(dbField);
        } catch (RemoteException ex) {
            // Remote lookup failures are wrapped as RuntimeException rather than declared.
            throw new RuntimeException(ex);
        }
        if (col == null) return;

        MetadataModel metadataModel = deskModel.getMetadataModel();
        Filter currFilter = metadataModel.getMetadata().getFilter();
        // A missing filter is created here and attached to the metadata after the rule is added.
        if (currFilter == null) {
            currFilter = new Filter();
       }
       // New rules always start with the AND operator, the EQUAL criterion and a null value; the
       // remaining arguments are zeros and false.
       currFilter.addRule(new FilterRule(Filter.AND_OP,0,col,Filter.EQUAL_CRIT,null,0,false,false));
       // The rule count after the append is the one-based index of the new rule, so saveFilterRule
       // edits it next.
       selectedRule=currFilter.getRulesCount();
       metadataModel.getMetadata().setFilter(currFilter);
    }


    /**
     * creates a new Filter.FilterRule for aggregated function
     * @param aggregatedFunction
     * @param aggregatedColumn
     * @param aggregatedGroupColumn
     * @throws ValidationException
     */
    public void createRuleAggregate(String aggregatedFunction, String aggregatedColumn, String aggregatedGroupColumn) throws ValidationException{
        
        AggregatedConditionColumn agc = new AggregatedConditionColumn();
       
        // set function
        int agcFunctionIndex = 0;
        // An unknown function id leaves index 0.
        for (int i = 0; i < AggregatedConditionColumn.FUNC_IDS.length; i++) {
            if (AggregatedConditionColumn.FUNC_IDS[i].equals(aggregatedFunction)) {
                agcFunctionIndex = i;
                break;
            }
        }
        
        Column aggregateCol = null;
        Column groupedCol = null;
        
        try {
            DbBrowser dbBrowser = deskModel.getModelManager().getEnvironment().getBrowser();
            String deskName = PlaantUtilities.getDeskOriginalName(deskModel.getRecordTableModel().getDeskName());
            DbObject dbObject = dbBrowser.findObject(deskName);
            // create aggregate column
            aggregateCol = new Column();
            aggregateCol.setColumnName(aggregatedColumn);
            
            // Both fields are resolved against the same database object, the desk's original
            // table.
            DbField dbField = deskModel.getColumnsModel().getRealField(dbObject, aggregatedColumn);
            aggregateCol.setDbField(dbField);
            
            // create grouping column
            groupedCol = new Column();
            groupedCol.setColumnName(aggregatedGroupColumn);
            
            DbField groupedDbField = deskModel.getColumnsModel().getRealField(dbObject, aggregatedGroupColumn);

            // Both fields must be sortable. The check
            // runs before the filter is touched.
            if (!dbField.isSortEnabled() || !groupedDbField.isSortEnabled())
                    throw new ValidationException(bundle.getString("Msg0031"));
            groupedCol.setDbField(groupedDbField);
        } catch (RemoteException ex) {
            throw new RuntimeException(ex);
        }
        
        // An IllegalStateException naming the missing column is thrown.
        if (aggregateCol == null) {
            throw new IllegalStateException("sloupec " + aggregatedColumn + " nenalezen");
        }
        
        if (groupedCol == null) {
            throw new IllegalStateException("sloupec " + aggregatedGroupColumn + " nenalezen");
        }
        
        MetadataModel metadataModel = deskModel.getMetadataModel();
        Filter currFilter = metadataModel.getMetadata().getFilter();
        // As in createRule, a missing filter is created locally and attached only after the rule
        // is appended.
        if (currFilter == null) {
            currFilter = new Filter();
       }
        
       agc.setAggregatedFunction(agcFunctionIndex);
       agc.setAggregatedColumn(aggregateCol);
       agc.setGroupingColumn(groupedCol);
       
       // functions other than the first one require a numeric column
       if (agc.getAggregatedFunction() != AggregatedConditionColumn.COUNT && aggregateCol != null && !aggregateCol.getDbField().isNumericType()) {
            throw new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0071"));
       }
       
       // The rule wraps the aggregated condition column instead of a plain column;
       // getFilterComplex therefore shows its value without the table renderer.
       currFilter.addRule(new FilterRule(Filter.AND_OP, 0, agc, Filter.EQUAL_CRIT, null, 0, false, false));
       // Points saveFilterRule at the new aggregate rule, one-based, exactly as createRule does.
       selectedRule = currFilter.getRulesCount();
       metadataModel.getMetadata().setFilter(currFilter);
    }
    
    /**
     * Deletes a Filter.FilterRule.
     *
     * @param ruleIdx one based rule index
     */
    public void deleteRule(int ruleIdx) {
        // Converts the one-based index to zero-based; the metadata must already hold a filter.
        deskModel.getMetadataModel().getMetadata().getFilter().removeRule(ruleIdx - 1);
    }
    
    public void deleteAllRules() {
        // Replaces the whole Filter object, so anything else held by the old filter goes with its
        // rules.
        Filter flt=new Filter();
        deskModel.getMetadataModel().getMetadata().setFilter(flt);
    }

    /**
     * Moves rule up/down.
     *
     * @param ruleIdx one based rule index
     * @param up Indicates move up direction
     */
    protected void moveRule(int ruleIdx, boolean up) {
        // Converts the one-based index to zero-based and leaves the move itself, including edge
        // positions, to Filter.moveRule.
        deskModel.getMetadataModel().getMetadata().getFilter().moveRule(ruleIdx - 1, up);
    }

    /**
     * Check the filter if is valid.
     * @throws ValidationException with the error message if the filter is not valid.
     */
    public void validateFilter() throws ValidationException {
        Filter currFilter = deskModel.getMetadataModel().getMetadata().getFilter();
        // A desk without a filter counts as valid.
        if (currFilter == null) return;
        // Any failure of Filter.isValid is reported against the leftParenthesis field, together
        // with a bundle message.
        if (!currFilter.isValid()) {
            ValidationException vex = new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0024"));
            vex.addField("leftParenthesis", ResourceBundleHelper.getString(bundle, "LeftParenthesis"), ResourceBundleHelper.getString(bundle, "Msg0049"), false);
            throw vex;
        }
    }
    /**
     * Sets sorting mode.
     * @param b Indicates sorting mode.
     */
    public void setSortMode(boolean b){
    	// Only stored here; getFilterComplex resets it to false.
    	this.sortMode=b;
    }
}
