/*
 * Lets an object hold and replace a RecordNavigator through get and set.
 */
package com.ixnovia.plaant.sync;

import com.ixnovia.plaant.businessFunctions.RecordNavigator;

public interface Navigatable {

    RecordNavigator getNavigator();

    void setNavigator(RecordNavigator navigator);
}
