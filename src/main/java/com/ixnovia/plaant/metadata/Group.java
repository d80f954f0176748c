/*
 * Holds the grouping settings of a view. It keeps flags for a page-level group and a report-level
 * group, whether each of them is counted, and two maps from group id to Boolean that record which
 * named groups are enabled and counted. Summary functions are numbered from NO_SUM to MAX, and the
 * three string arrays are indexed by that number, with index 0 left null. Both lookups fall back
 * to NO_SUM, and clone gives the copy its own maps.
 */
package com.ixnovia.plaant.metadata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Group implements Serializable, Cloneable {
	
    static final long serialVersionUID = 1001;
    
    boolean groupPage = false;

    boolean countForPage = false;
    
    boolean groupReport = false;
    
    boolean countForReport = false;
    
    /**
     * Ids that are missing read as false in isGroupEnabled and isCountForGroup, so an id that was
     * never set behaves like one set to false.
     */
    Map groupInfo = new HashMap(); // group-id -> Boolean
    Map countForGroup = new HashMap(); // group-id -> Boolean
    
    public static final byte NO_SUM = 1;
    public static final byte ADD = 2;
    public static final byte AVERAGE = 3;
    public static final byte MIN = 4;
    public static final byte MAX  = 5;
    
    /**
     * Highest function number. Each array below has FUNC_COUNT + 1 entries so the byte constants
     * can index it directly, e.g. FUNC_IDS[AVERAGE] is "average".
     */
    public static final int FUNC_COUNT = 5;
    
    public static final String[] FUNC_NAMES = {
									null,
    								"-",
									"Total",
    								"Average",
									"Minimum",
    								"Maximum"
    };
    
    public static final String[] FUNC_NAMES_SHORT = {
									null,
    								"-",
									"Tot",
    								"Avg",
									"Min",
    								"Max"
    };
    
    public static final String[] FUNC_IDS = {
									null,
    								"_none_",
									"add",
    								"average",
									"min",
    								"max"
    };
    
    public static final String PAGE_GROUP_ID = "__pageGroup__";
    
    public static final String REPORT_GROUP_ID = "__reportGroup__";
    
    public static final String PAGE_GROUP_NAME = "<Page>";
    
    public static final String REPORT_GROUP_NAME = "<Document>";
    
    /**
     * Scans indices 1 to FUNC_COUNT for an exact, case-sensitive match, so the result always lies
     * between 1 and 5; e.g. "average" gives 3, while "Average" or null gives NO_SUM (1).
     */
    public static int getFuncIdxByID(String funcID) {
        if (funcID == null) {
            return NO_SUM;
        }
        
        for (int i=1; i <= FUNC_COUNT; i++) {
        	if (funcID.equals(FUNC_IDS[i])) {
        		return i;
        	}
        }
        
        return NO_SUM;
    }
    
    /**
     * Same scan against the display names in FUNC_NAMES: "Total" gives ADD, but a short name such
     * as "Tot" falls back to NO_SUM.
     */
    public static int getFuncIdxByName(String funcName) {
        if (funcName == null) {
            return NO_SUM;
        }
        
        for (int i=1; i <= FUNC_COUNT; i++) {
        	if (funcName.equals(FUNC_NAMES[i])) {
        		return i;
        	}
        }
        
        return NO_SUM;
    }
    
    public boolean isGroupPage() {
        return groupPage;
    }
    public boolean isGroupReport() {
        return groupReport;
    }
    
    public void setGroupPage(boolean flag) {
        groupPage = flag;
    }
    public void setGroupReport(boolean flag) {
        groupReport = flag;
    }   

    /**
     * Replaces any earlier entry for groupID; setCountForGroup works the same way on the second
     * map.
     */
    public void setGroupEnabled(String groupID, boolean flag) {
        if (groupInfo.containsKey(groupID))
            groupInfo.remove(groupID);
        groupInfo.put(groupID, new Boolean(flag));
    }
    
    public void setCountForGroup(String groupID, boolean flag) {
        if (countForGroup.containsKey(groupID))
            countForGroup.remove(groupID);
        countForGroup.put(groupID, new Boolean(flag));
    }
    
    public boolean isGroupEnabled(String groupID) {
        if (groupInfo.containsKey(groupID))
            return ((Boolean)groupInfo.get(groupID)).booleanValue();
        else
            return false;
    }
    
    public boolean isCountForGroup(String groupID) {
        if (countForGroup.containsKey(groupID))
            return ((Boolean)countForGroup.get(groupID)).booleanValue();
        else
            return false;
    }
    
    /**
     * Clears the id from both maps; an id that is in neither map is ignored.
     */
    public void removeGroup(String groupID) {
        if (groupInfo.containsKey(groupID)) {
            groupInfo.remove(groupID);
        }
        if (countForGroup.containsKey(groupID)) {
            countForGroup.remove(groupID);
        }
    }
    
	/**
	 * super.clone copies the four flags but would leave both maps shared, so each map is rebuilt
	 * entry by entry. The Boolean values stay shared, which does no harm because a Boolean cannot
	 * change.
	 */
	public Object clone() throws CloneNotSupportedException {
		Group retVal = (Group)super.clone();
		
		Map newGrpInfo = new HashMap();
		Iterator it = groupInfo.keySet().iterator();
		while (it.hasNext()) {
			String groupId = (String)it.next();
			Boolean enable = (Boolean)groupInfo.get(groupId);
			newGrpInfo.put(groupId, enable);
		}
		retVal.groupInfo = newGrpInfo;
        
        Map newCountForGroup = new HashMap();
        it = countForGroup.keySet().iterator();
        while (it.hasNext()) {
            String groupId = (String)it.next();
            Boolean enable = (Boolean)countForGroup.get(groupId);
            newCountForGroup.put(groupId, enable);
        }
        retVal.countForGroup = newCountForGroup;

		return retVal;
	}

    /**
     * Returns the live map rather than a copy, so changes made through it alter this group.
     */
    public Map getGroupInfo() {
        return groupInfo;
    }

    public Map getCountForGroup() {
        return countForGroup;
    }

    public boolean isCountForPage() {
        return countForPage;
    }

    public void setCountForPage(boolean countForPage) {
        this.countForPage = countForPage;
    }

    public boolean isCountForReport() {
        return countForReport;
    }

    public void setCountForReport(boolean countForReport) {
        this.countForReport = countForReport;
    }

}
