/*
 * Tracks the value of one grouping column across successive records so a report can tell when a
 * group ends. check is called once per record: the first call only primes the last value, and
 * later calls compare the string form with the previous one and, on a change, move the previous
 * value into the group value fields that getGroupValue and getGroupValueRaw return.
 * forceChangeGroup makes the same shift without comparing, and clearChangeFlag resets the flag
 * that printGroupSummary reports.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.dbdef.DbField;

import java.io.Serializable;

/**
 * For Groupping support.
 **/
public class GroupInfo implements Serializable {

	static final long serialVersionUID = 1001L;

	String fGroupID;
    String fColID; // column name of group in result set
    String fLastValue;	// string representation of value
    Object fLastValueRaw; // last value as it comes from database
    String fLastGroupValue;
    boolean fWasChange;
    boolean fStarting;
    Object fLastGroupValueRaw;

    DbField fDbf;

    int count;

    public GroupInfo(String id, DbField dbf) {
        fGroupID = id;
        fColID = id;
        
        fLastValue = null;
        fLastValueRaw = null;
        fWasChange = false;
        fStarting = true;

        fDbf = dbf;
    }

    public String getGroupName() { return fGroupID; }

    public DbField getGroupDbField() { return fDbf; }

    public void clearChangeFlag() {
        fWasChange = false;
    }

    public void forceChangeGroup(RecordConnector rc) {
        Object o = null;
        if (rc != null) {
            o = rc.getFieldConnector(fColID).getValue();
        }
        if (o==null) o="";
        String data = o.toString();

        fLastGroupValue = fLastValue;
        fLastGroupValueRaw = fLastValueRaw;
        fLastValue = data;
        fLastValueRaw = o;
        fWasChange = true;
    }


    public boolean printGroupSummary() {
        return fWasChange;
    }

    public void check(RecordConnector rc) {
        Object o = null;
        if (rc != null) {
            o = rc.getFieldConnector(fColID).getValue();
        }
        // A null value or a null record becomes the empty string, so two missing values count as
        // the same group.
        if (o==null) o="";
        String data = o.toString();

        if (fStarting) {
            fLastValue = data;
            fLastValueRaw = o;
            fStarting = false;
            return;
        }
        // Values are compared as strings, so the Integer 1 and the String "1" count as the same
        // group.
        fWasChange = !fLastValue.equals(data);
        if (fWasChange) {
            fLastGroupValue = fLastValue;
            fLastGroupValueRaw = fLastValueRaw;
        }
        fLastValue = data;
        fLastValueRaw = o;
    }

    public String getGroupValue() {
        return fLastGroupValue;
    }

    public Object getGroupValueRaw() {
        return fLastGroupValueRaw;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
