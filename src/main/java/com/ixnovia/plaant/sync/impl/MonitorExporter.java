/*
 * Wraps another Exporter and tells each registered monitor about every record it hands out, from a
 * visiting pass or a keyed lookup, in the order the monitors were added; the wrapped exporter does
 * the real work and its results pass through unchanged.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Exporter that will fire <code>fireRecordPulled</code> for all exported records. <code>Monitor</code>s will be notified
 */
public class MonitorExporter implements Exporter {
	private final Exporter monitored;
	private final List monitors = new ArrayList();
	
	public MonitorExporter( Exporter monitored, Monitor monitor ){
		this.monitored = monitored;
		this.monitors.add( monitor );
	}
	
	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.Exporter#accept(com.ixnovia.plaant.sync.RecordVisitor, java.lang.Object)
	 */
	public Object accept( final RecordVisitor rv, Object data ) throws ContainerException {
		// The caller's visitor is wrapped, so monitors hear of each record before that visitor
		// sees it, and the visitor's return value flows back through the wrapped exporter.
		return monitored.accept( new RecordVisitor() {

			public Object visit(Record rc, Object data) {
				fireRecordPulled( rc );
				return rv.visit( rc, data );
			}} , data );
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.Exporter#get(com.ixnovia.plaant.sync.UniqueKey)
	 */
	public Record get(UniqueKey uk) throws ContainerException {
		// Monitors are told after the lookup, with whatever record it returned.
		Record rec = monitored.get( uk );
		fireRecordPulled( rec );
		return rec;
	}

	public void addMonitor( Monitor mon ){
		monitors.add( mon );
	}
	
	public void removeMonitor( Monitor mon ){
		monitors.remove( mon );
	}
	
	private void fireRecordPulled(Record rec) {
		for( Iterator it = monitors.iterator(); it.hasNext(); ){
			Monitor monitor = (Monitor)it.next();
			monitor.recordPulled( rec );
		}
	}

	public interface Monitor {
		public void recordPulled( Record rec );
	}

}
