/*
 * Streams a report's rows one call at a time, mixing detail rows with group subtotal rows and an
 * optional report total. The constructor collects the aggregated columns, and init builds one
 * GroupInfo per grouped sort column. next keeps one row of look-ahead in rc and runs each
 * GroupInfo's check against it. When a group reports a break, next returns summary rows that
 * createGroupRecordConnector builds from the Groupper accumulators filled by aggregate. Once rows
 * and pending summaries run out, next returns null and calls init, so the same instance can be
 * iterated again.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.reports.devices.DeskIterator;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeskRowIterator implements DeskIterator, Serializable {

    private Metadata mtd;
    /**
     * Groups in sort-rule order, outermost first; groupsA holds the same sequence as an array so
     * summaries can be walked backwards from the innermost.
     */
    private Collection groups;
    private Object[] groupsA;
    /**
     * In table view the list holds RecordConnector objects that are cloned directly; otherwise it
     * holds PlaantUniqueKey values resolved through desk.
     */
    private List primaryKeys;
    /**
     * Look-ahead row: the row next returns on its following detail step; null once the last row
     * has been consumed.
     */
    private RecordConnector rc;
    /**
     * Index into groupsA of the next group to check for a pending summary; -1 means no summaries
     * are pending.
     */
    private int grpPos = -1;
    private boolean subtotalsOnly;
    private Collection aggCols;
    /**
     * Accumulators keyed by group name for row counts, and by group name joined with column name
     * for column aggregates, e.g. "region" and "amount" give key "regionamount".
     */
    private Map grouppers;
    /**
     * Index in primaryKeys of the row held in rc; -1 before the first row is loaded.
     */
    private int rowNum;
    private int rowCount;
    /**
     * Set after the report total row is returned, so the next call ends the iteration instead of
     * repeating the total.
     */
    private boolean sendReportTotal;
    /**
     * True until the first call loads row 0 into rc and primes each group with it.
     */
    private boolean firstRow;
    private Desk desk;
    private boolean tableView;

    /**
     * Creates new iterator for specified primaryKeys and metadata
     * @param primaryKeys the keys to fetch
     * @param metadata the metadata to apply
     * @param desk used as a callback to get new PRC objects
     * @param tableView if true take profit from RCs arrived from DB layer
     */
    public DeskRowIterator(List primaryKeys, Metadata metadata, Desk desk, boolean tableView) {
        mtd = metadata;
        this.primaryKeys = primaryKeys;
        this.desk = desk;
        this.tableView = tableView;
        if (mtd == null) throw new IllegalArgumentException("Metadata is null");
        if (primaryKeys == null) throw new IllegalArgumentException("primaryKeys is null");
        if (desk == null) throw new IllegalArgumentException("desk is null");

        // Without a layout subtotalsOnly stays false, so detail rows are returned.
        if (mtd.getLayout() != null)
            subtotalsOnly = mtd.getLayout().isPrintSubtotalsOnly();

        // Only columns marked as grouped get aggregated values in summary rows.
        aggCols = new ArrayList();
        Columns cols = mtd.getColumns();
        if (cols != null) {
            for (int i = 0; i < cols.getColumnCount(); i++) {
                Column col = cols.getColumn(i);
                if (col.isGrouped())
                    aggCols.add(col);
            }
        }

        init();
    }

    /**
     * Resets all iteration state; it runs at construction and again when next reaches the end, so
     * grouppers start empty for each pass.
     */
    private void init() {
        rowCount = primaryKeys.size();
        grouppers = new HashMap();
        rowNum = -1;
        groups = new ArrayList();
        setupGroups();
        // Starting at the last (innermost) group lets the first scan in next check every group for
        // a pending summary.
        if (groupsA != null)
            grpPos = groupsA.length-1;
        firstRow = true;
    }

    public RecordConnector next() {
        // First call only: loads row 0 into rc and lets each group record its starting value
        // before any row is returned.
        if(firstRow) {
            if(rowCount > 0) {
                rowNum++;
                if(!tableView) {
                    PlaantUniqueKey pk = (PlaantUniqueKey) primaryKeys.get(rowNum);
                    try {
                        rc = (RecordConnector) desk.getRecordConnector(pk).clone();
                    }
                    catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    try {
                        // In table view the list element itself is the row, so it is cloned rather
                        // than fetched by key.
                        rc = (RecordConnector) ((RecordConnector)primaryKeys.get(rowNum)).clone();
                        // A true result means a binary column could not be filled on this row, so
                        // the whole record is fetched again from desk by its primary key.
                        if(populateBinaryFields((RecordConnectorImpl)rc, mtd)) {
                            PlaantUniqueKey pk = rc.getPrimaryKey();
                            try {
                                rc = (RecordConnector) desk.getRecordConnector(pk).clone();
                            }
                            catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    } catch (CloneNotSupportedException e) {
                        throw new RuntimeException(e);
                    }
                }

                Iterator it = groups.iterator();
                GroupInfo gi;
                while (it.hasNext()) {
                    gi = (GroupInfo) it.next();
                    gi.check(rc);
                }
            }
            firstRow = false;
        }

        RecordConnector retVal;
        // Each pass emits a pending summary, emits the current row, or ends the data; with
        // subtotalsOnly the detail row is dropped and the loop repeats until a summary or the end
        // is reached.
        while(true) {
            retVal = null;
            // No row left and no summaries pending: return the report total once if the metadata
            // asks for a group report, otherwise reset and return null.
            if (rc == null && grpPos == -1) {
                if(mtd.getGroup() != null && mtd.getGroup().isGroupReport()) {
                    if(!sendReportTotal) {
                        retVal = createReportGroupRecordConnector();
                        sendReportTotal = true;
                        break;
                    } else
                        sendReportTotal = false;
                }

                init();
                break;
            }

            // Summaries are returned innermost group first, one per call; grpPos keeps the
            // position so the next call continues with the outer groups.
            while (grpPos != -1) {
                GroupInfo gi = (GroupInfo) groupsA[grpPos];
                grpPos--;
                if (gi.printGroupSummary()) {
                    // Clearing the flag stops the same break from producing a second summary on a
                    // later pass.
                    gi.clearChangeFlag();
                    retVal = createGroupRecordConnector(gi);
                    return retVal;
                }
            }

            // All summaries after the last row have been returned; loop back to the end handling.
            if (rc == null)
                continue;

            // Re-arms the summary scan for any group breaks the next row may cause.
            if (groupsA != null)
                grpPos = groupsA.length-1;

            // The row is added to the accumulators before it is returned, so its values count
            // toward the summary that follows it.
            aggregate();
            try {
                // The caller gets a copy, while rc is replaced by the next row below.
                retVal = (RecordConnector) rc.clone();
            }
            catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }

            // After the last row rc becomes null, and every group is forced to break so its final
            // summary is returned.
            if(rowNum + 1 == rowCount)
                rc = null;
            else {
                rowNum++;

                if(!tableView) {
                    PlaantUniqueKey pk = (PlaantUniqueKey) primaryKeys.get(rowNum);
                    try {
                        rc = (RecordConnector) desk.getRecordConnector(pk).clone();
                    }
                    catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    try {
                        rc = (RecordConnector) ((RecordConnector)primaryKeys.get(rowNum)).clone();
                        if(populateBinaryFields((RecordConnectorImpl)rc, mtd)) {
                            PlaantUniqueKey pk = rc.getPrimaryKey();
                            try {
                                rc = (RecordConnector) desk.getRecordConnector(pk).clone();
                            }
                            catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    } catch (CloneNotSupportedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            Iterator it = groups.iterator();

            GroupInfo gi;
            // Groups are checked outermost first; once one breaks, every inner group after it is
            // forced to break as well, even if its own value did not change.
            while (it.hasNext()) {
                gi = (GroupInfo) it.next();
                if(rc == null)
                    gi.forceChangeGroup(rc);
                else
                    gi.check(rc);

                if (gi.printGroupSummary()) {
                    while (it.hasNext()) {
                        gi = (GroupInfo) it.next();
                        gi.forceChangeGroup(rc);
                    }
                }
            }

            if(!subtotalsOnly)
                break;
        }
        return retVal;
    }

    /**
     * Fills the binary columns of a table-view row by loading each value through desk. Returns
     * true at the first binary column whose name contains '.', telling the caller to reload the
     * full record instead, and false when there are no columns. A RemoteException is logged and
     * leaves that field as it was.
     */
    private boolean populateBinaryFields(RecordConnectorImpl rc, Metadata mtd) {
        Columns cols = mtd.getColumns();
        boolean reloadAll = false;
        if(cols == null)
               return reloadAll;
        for(int i = 0; i < cols.getColumnCount(); i++) {
            Column col = cols.getColumn(i);
            if(DbFieldType.BINARY_TYPE.equals(col.getDbField().getType())) {
                if(col.getColumnName().indexOf('.') != -1) {
                    reloadAll = true;
                    return reloadAll;
                }
                FieldConnector fc = rc.getFieldConnector(col.getColumnName());
                try {
                    BinaryData bd = desk.loadBinaryData(rc, col.getColumnName());
                    fc.setValue(bd);
                } catch(RemoteException e) {
                    Log.err(e);
                }
            }
        }
        return reloadAll;
    }

    /**
     * Builds a summary row for one group: the count comes from the group's count accumulator, and
     * each aggregated column's result is wrapped as a Double, or null when no accumulator exists
     * for that group and column. Each value is added under both the DB field name and the column
     * name, so it can be looked up by either.
     */
    private RecordConnector createGroupRecordConnector(GroupInfo gi) {
        RecordConnector rc = new GroupRecordConnectorImpl();
        rc.setGroupInfo(gi);

        Groupper grpForCount = (Groupper) grouppers.get(gi.getGroupName());
        if (grpForCount != null) {
            int count = grpForCount.count();
            gi.setCount(count);
        }

        Iterator it = aggCols.iterator();
        while (it.hasNext()) {
            Column col = (Column) it.next();
            String groupName = gi.getGroupName();

            String fldName = col.getColumnName();
            Groupper grp = (Groupper) grouppers.get(groupName + fldName);
            Object val;
            if (grp == null)
                val = null;
            else
                val = new Double(grp.result());
            FieldConnector fc = new FieldConnectorImpl(col.getDbField().getName(), val);
            rc.addFieldConnector(fc);
            rc.addFieldConnector(new FieldConnectorImpl(col.getColumnName(), val));
        }
        return rc;
    }

    private RecordConnector createReportGroupRecordConnector() {
        // Uses the fixed group name "__reportGroup__" with the total row count; column values
        // exist only if some column's group info lists that name, since aggregate creates
        // accumulators only from those names.
        GroupInfo gi = new GroupInfo("__reportGroup__", null);
        gi.setCount(rowCount);

        RecordConnector rc = new GroupRecordConnectorImpl();
        rc.setGroupInfo(gi);
        Iterator it = aggCols.iterator();

        while (it.hasNext()) {
            Column col = (Column) it.next();
            String groupName = gi.getGroupName();

            String fldName = col.getColumnName();
            Groupper grp = (Groupper) grouppers.get("__reportGroup__" + fldName);
            Object val;
            if (grp == null)
                val = null;
            else
                val = new Double(grp.result());
            FieldConnector fc = new FieldConnectorImpl(col.getDbField().getName(), val);
            rc.addFieldConnector(fc);
            rc.addFieldConnector(new FieldConnectorImpl(col.getColumnName(), val));
        }
        return rc;
    }

    /**
     * Adds one to each group's count accumulator, then feeds the current row's value of every
     * grouped column into one accumulator per group named in that column's group info, creating
     * each accumulator on first use with that group's function.
     */
    private void aggregate() {
        Iterator itGrp = groups.iterator();
        while (itGrp.hasNext()) {
            GroupInfo gi = (GroupInfo) itGrp.next();

            Groupper grp = (Groupper) grouppers.get(gi.getGroupName());
            if (grp == null) {
                grp = new Groupper(null);
                grouppers.put(gi.getGroupName(), grp);
            }
            grp.add(null);
        }

        Iterator it = aggCols.iterator();
        while (it.hasNext()) {
            Column col = (Column) it.next();
            Map groupInfo = col.getGroupInfo();
            Set gi = groupInfo.keySet();
            Iterator it1 = gi.iterator();
            while (it1.hasNext()) {
                String groupName = (String) it1.next();
                String groupFunc = col.getGroupFunction(groupName);
                String fldName = col.getColumnName();
                Object val = null;
                val = rc.getFieldConnector(fldName).getValue();

                Groupper grp = (Groupper) grouppers.get(groupName + fldName);
                if (grp == null) {
                    grp = new Groupper(groupFunc);
                    grouppers.put(groupName + fldName, grp);
                }
                grp.add(val);
            }
        }
    }
    
    /**
     * Creates one GroupInfo per sort rule whose column is enabled for grouping, in sort order;
     * with no group definition groupsA is left unset.
     */
    private void setupGroups() {
        GroupInfo gi;
        if (mtd.getGroup() == null)
            return;

        if (mtd.hasSort()) {
            Sort sorts = mtd.getSort();
            for (int i = 0; i < sorts.getRulesCount(); i++) {
                Column col = sorts.getRule(i).getColumn();
                if (mtd.getGroup().isGroupEnabled(col.getColumnName())) {
                    gi = new GroupInfo(col.getColumnName(), col.getDbField());
                    groups.add(gi);
                }
            }
        }
        groupsA = groups.toArray();
    }
}
