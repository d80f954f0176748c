/*
 * Wraps an optional MergeHandler to time a merge and log the target container's insert, update and
 * exists statistics when the merge ends. Merge and insert decisions go to the delegate, and
 * without one the incoming record is returned.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.impl.DefaultMerger;
import com.ixnovia.plaant.sync.impl.MergeHandler;
import com.ixnovia.plaant.sync.impl.plaant.PlaantContainer;

import java.io.Serializable;
import java.util.logging.Logger;

public class PlaantMergeHandler implements MergeHandler, Serializable{

	private static final Logger Log = Logger.getLogger(PlaantMergeHandler.class.getName());
	
	private MergeHandler delegate;
	
	private long startTime;
	
	public PlaantMergeHandler(MergeHandler delegate){
		this.delegate = delegate;
	}
	
	
	public void onStartMerge(DefaultMerger merger) {
		// The start time is taken before the delegate runs, so the logged total includes the
		// delegate's own start work.
		startTime = System.currentTimeMillis();
		if (delegate != null){
			delegate.onStartMerge(merger);
		}
	}
	
	public void onEndMerge(DefaultMerger merger) {
		
		// The target container is cast to PlaantContainer, and its public counters and timings
		// feed the statistics.
		PlaantContainer pc = (PlaantContainer)merger.getTargetContainer();
		// The averages use float division, so zero insert/update or exists counts give NaN or
		// Infinity rather than an exception.
		Log.info("PLAANT IMPORT PROCESS PERFORMANCE "+
					"STATISTICS: "+
					"updates " + pc.updateCount+", "+
					"inserts " + pc.insertCount+", " +
					"exists " + pc.existsCount+", " +
					"updates+inserts " + (pc.insertCount+pc.updateCount)+", " +
					"u/i total time " + (pc.insertTime+pc.updateTime) + ", " +
					"exists time " + (pc.existsTime)+", " +
					"avrg u/i time " + (((float)pc.insertTime+pc.updateTime)/(pc.insertCount+pc.updateCount))+", " +
					"avg exists time " + ((float)pc.existsTime/pc.existsCount));
		// Milliseconds since onStartMerge.
		Log.info("TOTAL PROCESS TIME " + (System.currentTimeMillis()- startTime));
		
		if (delegate != null){
			delegate.onEndMerge(merger);
		}
	}
	
	public Record doMerge(DefaultMerger merger, 
						Record oldr, 
						Record newr, 
						Exporter exporter) {
		if (delegate != null){
			return delegate.doMerge(merger, oldr, newr, exporter);
		}
		
		// Without a delegate the new record replaces the old one.
		return newr; 
	}

	public Record doInsert(DefaultMerger merger, 
						 Record newr, 
						 Exporter exporter) {
		if (delegate != null){
			return delegate.doInsert(merger, newr, exporter);
		}
		
		return newr;
	}
}
