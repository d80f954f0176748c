/*
 * A health-check endpoint that runs a full create, update and delete cycle against the monitor
 * desk and reports the outcome as plain text. One request first queries records whose ID field
 * equals "init", then creates ten records sharing a freshly generated ID and commits, then reloads
 * them by that ID, rewrites their comment and commits, and finally reloads and removes them and
 * commits again. Each phase needs its own query because the next phase finds its records only
 * through the ID committed before it. On success the response is "OK" followed by filler lines,
 * and any Throwable instead produces an "ERROR:" line.
 */
package com.ixnovia.plaant.www.monitor;

import com.ixnovia.plaant.DbBrowser;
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

import java.io.IOException;
import java.util.Random;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that checks the application by creating, updating and removing monitor records.
 */
public class MonitorServlet extends HttpServlet {
	
	public static final String TEST_DESK = "com.ixnovia.plaant.monitor.Monitor";
	public static final String ID_FIELD = "monitorID";
	public static final String COMMENT_FIELD = "monitorText";

	
	/**
	 * Synchronized, so on one servlet instance only one monitor cycle runs at a time and two
	 * cycles never interleave their commits.
	 */
	public synchronized void doGet (HttpServletRequest request, HttpServletResponse response ) throws IOException {	
		Metadata mtd = null;
		try {
			// Every record of this run carries this value, so the update and delete queries touch
			// only rows made by this request.
			String uuid = generateUUID();
			ExternalContextServer ctx = new ExternalContextServer();
			DbBrowser browser = PlaantUtilities.getDbBrowser(null);
			mtd = (Metadata) ctx.getFactory(Metadata.class).create(TEST_DESK);
			Filter flt = new Filter();
			Column col = new Column();
			col.setColumnName(ID_FIELD);
			// The column is bound to the database member of the ID field, which the filter rule
			// needs to compare against stored values.
			col.setDbField(browser.findObject(TEST_DESK).getMember(ID_FIELD));
			FilterRule rule  = new FilterRule(Filter.AND_OP, 0, col, Filter.EQUAL_CRIT, "init", 0, false, false);
			flt.addRule(rule);
			mtd.setFilter(flt);
			// The first matching record's fields are fetched and then discarded; nothing from this
			// query feeds the later phases.
			RecordsIterator rIt = ctx.applyMetadata(mtd);			
			if (rIt.hasMoreRecords()) {
				Record rec = rIt.nextRecord();
				rec.getFields();
			}
			Domain domain = new DomainImpl(TEST_DESK);
			// CREATE
			for (int x = 0; x < 10; x++) {
				// The domain is registered with the context before each create so the new record
				// belongs to the monitor desk.
				ctx.addRootDomain(domain);
				Record rec = null;      
				rec = ctx.create(domain);      
				rec.getSimpleField(ID_FIELD).setValue(uuid);
				rec.getSimpleField(COMMENT_FIELD).setValue("MONITORcreated");
			}
			// Nothing reaches the store until this commit, so the update query below can find the
			// ten new records only because of it.
			ctx.commit();

			// UPDATE
			mtd = (Metadata) ctx.getFactory(Metadata.class).create(TEST_DESK);
			flt = new Filter();
			col = new Column();
			col.setColumnName(ID_FIELD);
			col.setDbField(browser.findObject(TEST_DESK).getMember(ID_FIELD));
			// Matches the records made above by comparing the ID field for equality with this
			// run's generated value.
			rule  = new FilterRule(Filter.AND_OP, 0, col, Filter.EQUAL_CRIT, uuid, 0, false, false);
			flt.addRule(rule);
			mtd.setFilter(flt);
			rIt = ctx.applyMetadata(mtd);			
			while (rIt.hasMoreRecords()) {
				ctx.addRootDomain(domain);
				Record rec = null;      
				rec =  rIt.nextRecord();      
				rec.getSimpleField(ID_FIELD).setValue(uuid);
				rec.getSimpleField(COMMENT_FIELD).setValue("MONITORupdated");
			}
			// This commit must come before the delete phase so that the delete query sees the
			// committed "MONITORupdated" state.
			ctx.commit();
			
			// DELETE
			mtd = (Metadata) ctx.getFactory(Metadata.class).create(TEST_DESK);
			flt = new Filter();
			col = new Column();
			col.setColumnName(ID_FIELD);
			col.setDbField(browser.findObject(TEST_DESK).getMember(ID_FIELD));
			rule  = new FilterRule(Filter.AND_OP, 0, col, Filter.EQUAL_CRIT, uuid, 0, false, false);
			flt.addRule(rule);
			mtd.setFilter(flt);
			rIt = ctx.applyMetadata(mtd);			
			while (rIt.hasMoreRecords()) {
				ctx.addRootDomain(domain);
				Record rec = null;      
				rec =  rIt.nextRecord();      
				ctx.remove(rec);
			}

			// If any earlier step throws, this commit and the "OK" output are skipped and only the
			// error line is written.
			ctx.commit();
			response.getWriter().write("OK\n");
			// After "OK" the response gets 20 lines of 100 digits each, a fixed body of about 2000
			// characters.
			for (int i = 0; i < 20; i++) {
	    		response.getWriter().write("1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890\n");
			}
		}  catch (Throwable th) {
			// Any failure, checked or not, is reported in the response body rather than as an HTTP
			// error status.
			response.getWriter().write("ERROR:" + th);
		}
	}
	
	private void init(String id) throws Exception {
		
	}
	
	/**
	 * Joins the current time in milliseconds with a random long as decimal text; the random part
	 * may be negative, so millis 123 and random -45 give "123-45".
	 */
	private String generateUUID() {
		long currentTimeMillis = System.currentTimeMillis();
		long randomNumber = new Random().nextLong();
		return ""+currentTimeMillis + "" + randomNumber; 
	}
}
