/*
 * Records the outcome of a merge into a journal folder at the given path. onStartMerge must run
 * first: it empties the folder, opens an XMLContainer there and creates empty merged.body and
 * merged.header documents, and until then the container, renderer and documents are null. doMerge
 * and doInsert append the new record's key to merged.body and return that record unchanged.
 * handleError stores each failed record in the container with its exception trace; a duplicate key
 * gets an extra generated key field so the stored copy does not collide. onEndMerge commits and
 * closes the container and then writes merged.header.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.DuplicateRecordException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.InsertException;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DefaultMerger;
import com.ixnovia.plaant.sync.impl.DefaultUniqueKey;
import com.ixnovia.plaant.sync.impl.MergeErrorHandler;
import com.ixnovia.plaant.sync.impl.MergeHandler;
import com.ixnovia.plaant.sync.impl.RecordImpl;
import com.ixnovia.plaant.sync.impl.SimpleFieldImpl;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Logger;

import org.dom4j.DocumentException;

/**
 * Extremely basic journal. <br/> 
 *
 * Failed records are stored in an XML container under the given path;
 * successfully merged keys are appended to a "merged.body" file and a
 * "merged.header" file is written when the merge ends.
 *
 */
public class XMLJournal implements MergeErrorHandler, MergeHandler, Serializable {
	/**
	 * Local name of the extra key field that is added to records rejected as duplicates.
	 */
	public static final String DUPLICATE_KEY_FIELD = "duplicate_recover";
	private final String path;

	/**
	 * java.util.logging is used here, not com.ixnovia.util.Log as in XMLContainer.
	 */
	static Logger Log = Logger.getLogger(XMLJournal.class.getName());
	/**
	 * Created in onStartMerge and closed in onEndMerge; handleError writes failed records into it.
	 */
	private XMLContainer xmlContainer;
	private Random random = new Random();
	/**
	 * Increased by one for each generated value, so two values made in the same millisecond with
	 * the same random number still differ.
	 */
	private int counter = 0;

	
	/**
	 * merged.body gets one rendered key per successful merge or insert; merged.header is left
	 * empty until onEndMerge writes the header.
	 */
	private RepositoryDocument mergedBody;
	private RepositoryDocument mergedHeader;
	private FieldArrayRenderer far;
	
	public XMLJournal(String path) {
		this.path = path;
	}
	
	/**
	 * @see MergeErrorHandler#handleError(Throwable, Record)
	 */
	public void handleError(Throwable throwable, Record rec) {
	
		try {
	
			// A duplicate is stored under a widened key and is not committed here; other failures
			// keep their key, get version 1 and are committed at once.
			if (throwable instanceof DuplicateRecordException) {
				/* Modify record. Add DUPLICATE_KEY_FIELD SimpleField which content is generated
				   in order to modify record's UniqueKey. */
				xmlContainer.insert(modifyRecord(throwable, rec));
			} else {
				HashMap hmap = new HashMap();
				copyFields(rec, hmap);
				RecordImpl newRec = new RecordImpl(rec.getKey(), rec.getLocalName(), hmap, 1);
				newRec.putProperty("exception", getExceptionStackTrace(throwable));
				xmlContainer.insert(newRec);
				xmlContainer.commit();
			}
			
		} catch (InsertException e) {
			// Insert and container failures are only logged, so a failure while journaling never
			// reaches the merger; a RuntimeException from modifyRecord is not caught.
			Log.throwing(XMLJournal.class.getName(), "handleError", e);
		} catch (ContainerException e) {
			Log.throwing(XMLJournal.class.getName(), "handleError", e);
		}
	}
	
	/** 
	 * Generate a random DUPLICATE_KEY_FIELD
	 * @param dom
	 * @return
	 */
	private SimpleField generateSField(Domain dom) {
		
		SimpleFieldImpl sfield = new SimpleFieldImpl();
		sfield.setDataType(Datatypes.TEXT);
		sfield.setLocalName(DUPLICATE_KEY_FIELD);
		sfield.setDomain(dom);
		// Joins the prefix, a random int, the current milliseconds and the counter; for example
		// random -42, time 1000 and counter 7 give "d_-4210007".
		String val = "d_" + random.nextInt() + System.currentTimeMillis() + counter++;
		sfield.setValue(val);
		
		return sfield;
	}
	
	private Record modifyRecord(Throwable t, Record rec) {
	
		UniqueKey prevUk = rec.getKey();
		
		// A key that already has the generated field cannot be widened again, so that record is
		// refused.
		if (prevUk.getField(DUPLICATE_KEY_FIELD) != null) {
			throw new RuntimeException("cannot create column '" + DUPLICATE_KEY_FIELD + "'");
		}
		
		SimpleField sfield = generateSField(rec.getDomain());
		// The new key holds all old key fields in their order plus the generated field last.
		Field[] flds = new Field[prevUk.getFields().length+1];
		Field[] prevFlds = prevUk.getFields();
		System.arraycopy(prevFlds, 0, flds, 0, prevFlds.length);
		flds[flds.length-1] = sfield;
		DefaultUniqueKey defUk = new DefaultUniqueKey(prevUk.getDomain(), flds);
		//Create new fields map.
		HashMap recFields = new HashMap();
		copyFields(rec, recFields);
		
		// Unlike the non-duplicate path, this copy keeps the record's original version.
		RecordImpl newRec = new RecordImpl(defUk, rec.getLocalName(), recFields, rec.getVersion());
		newRec.putProperty("exception", getExceptionStackTrace(t));
		
		return newRec;	
	}
	
	/**
	 * Copy Fields.
	 * @param src
	 * @param dest
	 */
	private void copyFields(Record src, HashMap dest) {
		
		Field[] flds = src.getFields();
		for (int i=0;i < flds.length;i++) {
			Field fld = flds[i];
			dest.put(fld.getLocalName(), fld);
		}
	}	
	
	/**
	 * Returns exception stacktrace.
	 * @param t
	 * @return stack trace
	 */
	public String getExceptionStackTrace(Throwable t) {
		
		StringBuffer buff = new StringBuffer();
		
		// Walks the cause chain; each throwable adds a "class:message" line and then one
		// tab-indented "at" line per stack frame.
		while (t != null) {
			buff.append(t.getClass().getName() + ":" + t.getMessage() + "\n");
			StackTraceElement[] elms = t.getStackTrace();
			for (int i=0;i < elms.length; i++) {
				buff.append("\tat ").append(elms[i].toString() + "\n");
			}
			
			t = t.getCause();
		}
		return buff.toString();
	}
	
	/**
	 * @see MergeErrorHandler#isCriticalException(Exception, Record)
	 */
	public boolean isCriticalException(Exception e, Record rec) {
		return false;
	}

	/**
	 * @see MergeHandler#doMerge(DefaultMerger, Record, Record, Exporter)
	 */
	public Record doMerge(DefaultMerger merger, Record oldr, Record newr, Exporter exporter) {
		// The record is journaled and returned unchanged, so the merge result is the new record as
		// given.
		logSuccess(newr);
		return newr;
	}
	
	/**
	 * write success message to merged.body file
	 * @param record
	 */
	private void logSuccess(Record record) {
		try {
			StringBuffer sb = new StringBuffer();
			// Renders only the record's key, under the name "key", and appends it to merged.body;
			// an IOException is logged under the name doMerge even when doInsert made the call.
			far.renderBody(record.getKey(), "key", sb);
			RepositoryUtils.appendContent(mergedBody, sb.toString());
		} catch (IOException e) {
			Log.throwing(XMLJournal.class.getName(), "doMerge", e);
		}
	}

	/**
	 * @see MergeHandler#doInsert(DefaultMerger, Record, Exporter)
	 */
	public Record doInsert(DefaultMerger merger, Record newr, Exporter exporter) {
		logSuccess(newr);
		return newr;
	}
	
	/**
	 * @see MergeHandler#onStartMerge(DefaultMerger)
	 */
	public void onStartMerge(DefaultMerger merger) {
		
		try {
				
			//Create xml properties.
			XMLPoolConfiguration xmlPoolConfiguration = XMLPoolConfiguration.newDefault();
			// Cleared first so that the IOException handler below closes only a container made
			// during this call.
			xmlContainer = null;
			
			Log.fine("Creating xml pool config " + path);
			xmlPoolConfiguration.setProjectLink(path);
			
			//clear folder
			RepositoryFolder workingFolder = (RepositoryFolder) xmlPoolConfiguration.getProjectLink().createSession(null, null).getCurrentDocument();
			
			RepositoryFolder projectFolder = workingFolder;
			
			// Deletes every document already in the journal folder, so each merge starts with an
			// empty journal.
			projectFolder.deleteDocuments();
			
			xmlContainer = new XMLContainer(xmlPoolConfiguration);
			far = new FieldArrayRenderer(new NSCacheImpl(null));			
			mergedBody = projectFolder.createDocument("merged.body", true);
			// Both documents are set to empty content, so nothing from an earlier run remains in
			// them.
			RepositoryUtils.setContent(mergedBody, new byte[0]);
			mergedHeader = projectFolder.createDocument("merged.header", true);
			RepositoryUtils.setContent(mergedHeader, new byte[0]);
		} catch (NoSuchRoleException e) {
			Log.throwing(XMLJournal.class.getName(), "<init>", e);
			throw new RuntimeException(e);
		} catch (NoSuchUserException e) {
			Log.throwing(XMLJournal.class.getName(), "<init>", e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			Log.throwing(XMLJournal.class.getName(), "<init>", e);
			if (xmlContainer != null) {
				try {
					xmlContainer.close();
				} catch (Exception ce) {
					Log.throwing(XMLJournal.class.getName(), "<init>", ce);
				}
			}
			throw new RuntimeException(e);
		} catch (DocumentException e) {
			Log.throwing(XMLJournal.class.getName(), "<init>", e);
			throw new RuntimeException(e);
		} catch (ContainerException e) {
			Log.throwing(XMLJournal.class.getName(), "<init>", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see MergeHandler#onEndMerge(DefaultMerger)
	 */
	public void onEndMerge(DefaultMerger merger) {
		try {
			try {
				// The finally closes the container even when commit fails; in that case the
				// ContainerException is only logged and merged.header is not written.
				xmlContainer.commit();
			} finally {
				xmlContainer.close();
			}
			//Write properties on exit stage
			StringBuffer nss = new StringBuffer();
			far.renderHeader(nss, "success");
			RepositoryUtils.setContent(mergedHeader, nss.toString());
		} catch (ContainerException e) {
			Log.throwing(getClass().getName(), "onEndMerge", e);
		} catch (IOException e) {
			Log.throwing(getClass().getName(), "onEndMerge", e);
		}
	}
}
