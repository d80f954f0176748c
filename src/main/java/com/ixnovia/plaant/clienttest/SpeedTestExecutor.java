/*
 * Performs the speed test's timed data operations through an ExternalContext and DbBrowser,
 * records their durations in a Profiler, and stores them as one results record. init or login must
 * run first because every other method uses the context and browser they set. getIterator builds
 * an equality filter on ID_FIELD over TEST_DESK, and readRows, updateRows and deleteRows drain the
 * iterator they are given. Each operation is wrapped in startEvent/stopEvent for a named event,
 * and writeResults reads getEventTime for each event.
 */
package com.ixnovia.plaant.clienttest;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.businessFunctions.ExternalContext;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.businessFunctions.impl.ExternalContextServer;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Properties;

public class SpeedTestExecutor {
	
	/**
	 * A single profiler serves the whole run, so events from all rounds feed the values
	 * writeResults stores.
	 */
	private Profiler profiler = new Profiler();
	/**
	 * Replaced on every login; later calls always use the most recent context.
	 */
	private ExternalContext ctx;
	private DbBrowser browser;
	
	public static final String TEST_DESK = "com.ixnovia.speedtest.SpeedData"; //$NON-NLS-1$
	public static final String RESULTS_DESK = "com.ixnovia.speedtest.SpeedResults"; //$NON-NLS-1$
	public static final String ID_FIELD = "CreatorID"; //$NON-NLS-1$
	public static final String COMMENT_FIELD = "Comment"; //$NON-NLS-1$
	
	public SpeedTestExecutor() {}

	/**
	 * Opens the context and browser with the startup properties and runs one ID_FIELD = id query,
	 * reading only the first match's fields; all of this is timed as INIT.
	 */
	public void init(String id) throws Exception { 
		profiler.startEvent(Profiler.INIT);
		ctx = new ExternalContextServer( SpeedTest.startupProps );
		browser = PlaantUtilities.getDbBrowser( SpeedTest.startupProps );

		Metadata mtd = (Metadata)ctx.getFactory(Metadata.class).create(TEST_DESK);
		Filter flt = new Filter();
		Column col = new Column();
			col.setColumnName( ID_FIELD );	
			// The column is bound to the browser's metadata for TEST_DESK, so browser must be set
			// before this runs.
			col.setDbField(browser.findObject(TEST_DESK).getMember(ID_FIELD));
		FilterRule rule = new FilterRule(	Filter.AND_OP,
											0,
											col,
											Filter.EQUAL_CRIT,
											id,
											0,
											false,
											false
										);
		flt.addRule( rule );
		mtd.setFilter( flt );

		RecordsIterator rIt = ctx.applyMetadata(mtd);
		if (rIt.hasMoreRecords()){
			Record rec = rIt.nextRecord();
			rec.getFields();
		}
		profiler.stopEvent(Profiler.INIT);
	}
	
	/**
	 * Times only the construction of each new context; just the last one is kept. The browser is
	 * then fetched with null properties, outside the timing.
	 */
	public void login(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			profiler.startEvent(Profiler.LOGIN);
			ctx = new ExternalContextServer();
			profiler.stopEvent(Profiler.LOGIN);
		}
		browser = PlaantUtilities.getDbBrowser((Properties)null);
	}

	/**
	 * Only applyMetadata is timed; building the filter and column lookup are not.
	 */
	public RecordsIterator getIterator(String id) throws Exception{
		Metadata mtd = (Metadata)ctx.getFactory(Metadata.class).create(TEST_DESK);
		Filter flt = new Filter();
		Column col = new Column();
			col.setColumnName( ID_FIELD );	
			col.setDbField(browser.findObject(TEST_DESK).getMember(ID_FIELD));
		FilterRule rule = new FilterRule(	Filter.AND_OP,
											0,
											col,
											Filter.EQUAL_CRIT,
											id,
											0,
											false,
											false
										);
		flt.addRule( rule );
		mtd.setFilter( flt );
	
		profiler.startEvent(Profiler.APPLY_METADATA);
		RecordsIterator rIt = ctx.applyMetadata(mtd);
		profiler.stopEvent(Profiler.APPLY_METADATA);
	
		return rIt;
	} 
	
	public void readRows(RecordsIterator rIt) throws Exception {

		// Drains the iterator, timing each record fetch and field read as one READ event.
		while (rIt.hasMoreRecords()) {

			profiler.startEvent(Profiler.READ);
			Record rec = rIt.nextRecord();
			rec.getFields();
			profiler.stopEvent(Profiler.READ);
		}
	} 

	/* Add new entries to TEST_DESK */
	public void addRows(int howMuch, String id, String comment) throws Exception {

		// The same domain object is registered with the context before each row, and each row is
		// committed on its own.
		Domain domain = new DomainImpl(TEST_DESK);
		for (int x = 0; x < howMuch; x++) {
			profiler.startEvent(Profiler.ADD);
			ctx.addRootDomain(domain);
			Record rec = null;
			rec = ctx.create(domain);
			// The ADD timing covers registration and creation only; setting the two fields falls
			// between the timed events.
			profiler.stopEvent(Profiler.ADD);
			rec.getSimpleField(SpeedTestExecutor.ID_FIELD).setValue(id);
			rec.getSimpleField(SpeedTestExecutor.COMMENT_FIELD).setValue(comment);
			profiler.startEvent(Profiler.ADD_COMMIT);
			ctx.commit();
			profiler.stopEvent(Profiler.ADD_COMMIT);
		}
	}
	
	/* Update rows from the iterator */
	public void updateRows(RecordsIterator rIt, String id, String comment) throws Exception {

		Domain domain = new DomainImpl(TEST_DESK);
		// Consumes the iterator. The UPDATE timing includes fetching the next record and setting
		// its fields, and each record gets its own commit.
		while (rIt.hasMoreRecords()) {
			profiler.startEvent(Profiler.UPDATE);
			ctx.addRootDomain(domain);
			Record rec = null;
			rec = rIt.nextRecord();
			rec.getSimpleField(SpeedTestExecutor.ID_FIELD).setValue(id);
			rec.getSimpleField(SpeedTestExecutor.COMMENT_FIELD).setValue(comment);
			profiler.stopEvent(Profiler.UPDATE);
			profiler.startEvent(Profiler.UPDATE_COMMIT);
			ctx.commit();
			profiler.stopEvent(Profiler.UPDATE_COMMIT);
		}
	}

	/* Delete rows from the iterator */
	public void deleteRows(RecordsIterator rIt) throws Exception {
		
		Domain domain = new DomainImpl(TEST_DESK);
		// Consumes the iterator; each removal is committed separately and timed as DELETE_COMMIT.
		while (rIt.hasMoreRecords()) {
			profiler.startEvent(Profiler.DELETE);
			ctx.addRootDomain(domain);
			Record rec = rIt.nextRecord();
			ctx.remove(rec);
			profiler.stopEvent(Profiler.DELETE);
			profiler.startEvent(Profiler.DELETE_COMMIT);
			ctx.commit();
			profiler.stopEvent(Profiler.DELETE_COMMIT);
		}
	}

	/**
	 * Creates one RESULTS_DESK record with the client ID, the current Date in both date and time
	 * fields, one value per profiled event and the comment, then commits it; this write is not
	 * profiled.
	 */
	public void writeResults(String id, String comment) throws Exception {
		Domain domain = new DomainImpl(RESULTS_DESK);
		ctx.addRootDomain(domain);
		Record rec = null;
		rec = ctx.create(domain);
		rec.getSimpleField("ClientID").setValue(id); //$NON-NLS-1$
		rec.getSimpleField("MeasurementDate").setValue(new Date()); //$NON-NLS-1$
		rec.getSimpleField("MeasurementTime").setValue(new Date()); //$NON-NLS-1$
		rec.getSimpleField("Login").setValue(new BigDecimal(profiler.getEventTime(Profiler.LOGIN))); //$NON-NLS-1$
		rec.getSimpleField("ApplyMetadata").setValue(new BigDecimal(profiler.getEventTime(Profiler.APPLY_METADATA))); //$NON-NLS-1$
		rec.getSimpleField("Read").setValue(new BigDecimal(profiler.getEventTime(Profiler.READ))); //$NON-NLS-1$
		rec.getSimpleField("Add").setValue(new BigDecimal(profiler.getEventTime(Profiler.ADD))); //$NON-NLS-1$
		rec.getSimpleField("AddCommit").setValue(new BigDecimal(profiler.getEventTime(Profiler.ADD_COMMIT))); //$NON-NLS-1$
		rec.getSimpleField("Update").setValue(new BigDecimal(profiler.getEventTime(Profiler.UPDATE))); //$NON-NLS-1$
		rec.getSimpleField("UpdateCommit").setValue(new BigDecimal(profiler.getEventTime(Profiler.UPDATE_COMMIT))); //$NON-NLS-1$
		rec.getSimpleField("Delete").setValue(new BigDecimal(profiler.getEventTime(Profiler.DELETE))); //$NON-NLS-1$
		rec.getSimpleField("DeleteCommit").setValue(new BigDecimal(profiler.getEventTime(Profiler.DELETE_COMMIT))); //$NON-NLS-1$
		rec.getSimpleField("Init").setValue(new BigDecimal(profiler.getEventTime(Profiler.INIT))); //$NON-NLS-1$
		rec.getSimpleField("Comment").setValue(comment); //$NON-NLS-1$
		ctx.commit();
	}
	
}
