/*
 * Holds the data a trigger runs with: the chain of desk owners that led to the call, the referrer,
 * the record as it was before the change, and a navigator for that old record. Each value stays
 * null until its setter is called. getParentRecord always returns null.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.businessFunctions.RecordNavigator;
import com.ixnovia.plaant.businessFunctions.TriggerContext;
import com.ixnovia.plaant.desk.DeskOwnerInfo;
import com.ixnovia.plaant.sync.Record;

public class TriggerContextImpl extends AbstractServerContext implements TriggerContext {

	DeskOwnerInfo[] callSequence;
	DeskOwnerInfo referrer;
	
	
	public DeskOwnerInfo[] getCallSequence() {
		return callSequence;
	}

	public void setCallSequence(DeskOwnerInfo[] seq) {
		callSequence = seq;
	}

	public DeskOwnerInfo getReferrer() {
		return referrer;
	}
	
	public void setReferrer(DeskOwnerInfo ref) {
		referrer = ref;
	}




Record oldRecord;

public Record getOldRecord()
{
	return oldRecord;
	
}

public void setOldRecord(Record oldRecord)
{
	this.oldRecord = oldRecord;
}

public Record getParentRecord() {
	return null;
} 

RecordNavigator navigatorForOldRecord;

public RecordNavigator getNavigatorForOldRecord()
{
	return navigatorForOldRecord;
}

public void setNavigatorForOldRecord(RecordNavigator navigatorForOldRecord)
{
	this.navigatorForOldRecord	= navigatorForOldRecord;
}


}
