/*
 * Server-side context that adds the old record, the parent record, the referrer and the call
 * sequence as DeskOwnerInfo entries.
 */
package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.desk.DeskOwnerInfo;
import com.ixnovia.plaant.sync.Record;

/**
 * The context for TriggerExtensions.
 */
public interface TriggerContext extends ServerSideContext
{

    Record getOldRecord();

    DeskOwnerInfo[] getCallSequence();

    DeskOwnerInfo getReferrer();

    Record getParentRecord();


}
