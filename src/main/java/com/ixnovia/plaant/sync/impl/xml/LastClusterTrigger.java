/*
 * A PTable trigger that remembers the highest Integer value ever put into the table, -1 before any
 * put, and stores each value unchanged.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.util.ptable.DefaultTrigger;
import com.ixnovia.util.ptable.PTable;

public class LastClusterTrigger extends DefaultTrigger {

	private int lastCluster = -1;

	public Object entryPut(PTable table, Object key, Object value) {
		// Values must be Integers; any other value fails with ClassCastException.
		int clust = ((Integer)value).intValue();
		if (clust>lastCluster) lastCluster = clust;
		return value;
	}

	public int getLastCluster() {
		return lastCluster;
	}

}
