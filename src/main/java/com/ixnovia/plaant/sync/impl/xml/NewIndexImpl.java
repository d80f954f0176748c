/*
 * Maintains a project folder's record index: an IndexModel assigns ids and clusters, records are
 * buffered in the Flushable's buffer keyed by Integer id, and each flush appends pe:entry elements
 * to index.xml and rewrites index-header.xml with the namespace declarations. insert flushes when
 * the buffer size reaches the configured step, while commit always flushes and then also flushes
 * the schema. Each flush uses cluster number one past the model's last cluster, and ids that the
 * model creates during a flush get deferred entries. A PTableSet records removed ids of buffered
 * records and is replaced after every flush and rollback.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RemoveException;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.xml.v1.IndexModel;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.util.ptable.PTableSet;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.DocumentException;

/*
 * This version is based on index-model-v1.
 */
public class NewIndexImpl implements Index {

	private final IndexModel model;

	private final Flushable flushable;

	protected RepositoryDocument indexDoc;
	protected RepositoryDocument indexHeaderDoc;

	private Schema instanceSchema;
	private PTableSet removedSet;

	/**
	 * Opens a repository session with null credentials, treats its current document as the project
	 * folder, and creates index.xml and index-header.xml there if either is missing.
	 */
	public NewIndexImpl(Flushable flushable, IndexModel model, Schema schema) throws NoSuchUserException, NoSuchRoleException, IOException, ContainerException, DocumentException {
		this.model = model;
		this.flushable = flushable;
		this.instanceSchema = schema;
		RepositoryHandler session = this.flushable.getConfig().getProjectLink().createSession(null, null);
		RepositoryFolder pfolder = (RepositoryFolder)session.getCurrentDocument();
		indexDoc = pfolder.getDocument("index.xml");
		indexHeaderDoc = pfolder.getDocument("index-header.xml");
		createRemovedSet();
		if (indexHeaderDoc==null) {
			indexHeaderDoc = pfolder.createDocument("index-header.xml");
		}
		if (indexDoc==null) {
			indexDoc = pfolder.createDocument("index.xml");
		}
	}

	private Schema getInstanceSchema() {
		return instanceSchema;
	}

	private int getLastCluster() {
		return model.getLastCluster();
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.Index#getId(com.ixnovia.plaant.sync.UniqueKey)
	 */
	public int getId(UniqueKey uk) throws ContainerException {
		// Passing false makes this a pure lookup: an unknown key gets no new id.
		IndexModel.Id id = model.getId(uk, false);
		/* id can be null if the key is not on file */
		if (id==null) {
			throw new ContainerException("Record id='"+uk+"' does not exist");
		}
		return id.getValue();
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.Index#getCluster(int)
	 */
	public int getCluster(int id) {
		int cluster = model.getCluster(id);
		return cluster;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.Index#exists(com.ixnovia.plaant.sync.UniqueKey)
	 */
	public boolean exists(UniqueKey uk) {
		// A key whose id has a negative cluster is reported as absent.
		IndexModel.Id id = model.getId(uk, false);
		if (id!=null) {
			if (getCluster(id.getValue())<0) {
				return false;
			}
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.Index#insert(com.ixnovia.plaant.sync.Record)
	 */
	public void insert(Record rec) throws Exception {
		// The id is fetched or generated before buffering, so the buffer key and the model agree.
		UniqueKey key = rec.getKey();
		Integer id = getRecordIdOrGenerate(key);
		getInstanceSchema().addElement(rec);
		flushable.getBuffer().put(id, rec);
		// The test is for equality, so with a step of 100 the 100th buffered id triggers the
		// flush.
		if (flushable.getBuffer().size()==flushable.getConfig().getStep()) {
			int cluster = getLastCluster() + 1;
			// Ids above this saved value were created by the model during the two flushes; for
			// example, if it is 41 and the last id becomes 44 afterwards, ids 42, 43 and 44 get
			// deferred entries.
			int savedLastId = model.getLastid();
			flushable.flush(cluster);
			flush(cluster);
			for (int i=savedLastId+1;i<=model.getLastid();i++) {
				flushDeferred(i);
			}
			// The buffer is cleared only after both flushes, because each of them iterates over
			// the buffered records.
			flushable.getBuffer().clear();
		}
	}

	/*
	 * Appends a deferred entry for the given id to the index.xml file.
	 */
	private void flushDeferred(int defId) throws Exception {
		// A deferred entry has no cluster attribute, carries deferred='true', and uses the plain
		// entry element name.
		UniqueKey rkey = model.getUk(defId);
		StringBuffer buffer = new StringBuffer();
		FieldRenderer renderer = new FieldRenderer(flushable.getNSCache(), buffer, this);
		buffer.append("<entry domain='").append(rkey.getDomain().getQName()).append("' id='").append(defId).append("' deferred='true'>");
		Field[] flds = rkey.getFields();
		for (int i = 0; i < flds.length; i++) {
			Field fld = flds[i];
			fld.accept(renderer, null);
		}
		buffer.append("</entry>\n");
		RepositoryUtils.appendContent(indexDoc, buffer.toString());
	}

	/**
	 * Stamps each buffered id with the cluster in the model, writes one entry per record, marking
	 * those in removedSet, and appends all entries in a single append.
	 */
	private void flush(int cluster) throws Exception {

		StringBuffer buffer = new StringBuffer();
		FieldRenderer renderer = new FieldRenderer(flushable.getNSCache(), buffer, this);

		for (Iterator iterator = flushable.getBuffer().entrySet().iterator();iterator.hasNext();) {
			Map.Entry entry = (Map.Entry)iterator.next();
			Integer id = (Integer)entry.getKey();
			Record rec = (Record)entry.getValue();
			UniqueKey rkey = rec.getKey();
			model.setCluster(id, cluster);
			boolean removed = removedSet.contains(id);
			if (removed) {
				buffer.append("<pe:entry domain='").append(rkey.getDomain().getQName()).append("' id='").append(id).append("' removed='true' cluster='").append(cluster).append("'>");
			} else {
				buffer.append("<pe:entry domain='").append(rkey.getDomain().getQName()).append("' id='").append(id).append("' cluster='").append(cluster).append("'>");				
			}
			Field[] flds = rkey.getFields();
			for (int i = 0; i < flds.length; i++) {
				Field fld = flds[i];
				fld.accept(renderer, null);
			}
			buffer.append("</pe:entry>\n");
		}
		RepositoryUtils.appendContent(indexDoc, buffer.toString());

		// Pending removals are now on file, so a new empty set replaces the old one.
		createRemovedSet();

		// index-header writing
		String indexHeader = "<pe:index xmlns:pe='http://www.ixnovia.com/plaant/exporter/2003'";
		// Each namespace already has a prefix, so getPrefix only looks it up here; setContent then
		// replaces the whole header rather than appending to it.
		String[] nss = flushable.getNSCache().getAllNamespaces();
		for (int i = 0; i < nss.length; i++) {
			String ns = nss[i];
			String prefix = flushable.getNSCache().getPrefix(ns);
			indexHeader = indexHeader + " xmlns:"+prefix+"='"+ns+"'";
		}
		indexHeader+=">";
		RepositoryUtils.setContent(indexHeaderDoc, indexHeader);
	}

	private void createRemovedSet() {
		// The previous set is closed before it is replaced.
		if (removedSet!=null) {
			removedSet.close();
		}
		removedSet = model.createRemovedTableSet();
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.Index#remove(com.ixnovia.plaant.sync.UniqueKey)
	 */
	public void remove(UniqueKey uk) throws Exception {

		// Throws RemoveException for an unknown key. A record still in the buffer is only marked,
		// and flush writes its removed entry; otherwise a removed entry with the stored cluster is
		// appended at once. The model forgets the key and its cluster, so that entry takes the given
		// key and the cluster read before.
		int cluster = exists(uk) ? getCluster(getId(uk)) : -1;
		IndexModel.Id id = model.remove(uk);
		if (id==null) {
			throw new RemoveException(uk);
		}
		Integer i_id = id.getInteger();
		if (flushable.getBuffer().containsKey(i_id)) {
			removedSet.add(i_id);
		} else {
			UniqueKey rkey = uk;
			StringBuffer buffer = new StringBuffer();
			FieldRenderer renderer = new FieldRenderer(flushable.getNSCache(), buffer, this);
			buffer.append("<entry domain='").append(rkey.getDomain().getQName()).append("' id='").append(i_id).append("' removed='true' cluster='").append(cluster).append("'>");
			Field[] flds = rkey.getFields();
			for (int i = 0; i < flds.length; i++) {
				Field fld = flds[i];
				fld.accept(renderer, null);
			}
			buffer.append("</entry>\n");

			RepositoryUtils.appendContent(indexDoc, buffer.toString());
		}
	}

	/**
	 * The key is registered with the schema, and passing true asks the model to create an id when
	 * the key has none.
	 */
	public Integer getRecordIdOrGenerate(UniqueKey key) {
		getInstanceSchema().addElement(key);
		IndexModel.Id id = model.getId(key, true);
		return new Integer(id.getValue());
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.Index#commit()
	 */
	public void commit() throws IOException {
		// Runs the same flush sequence as insert, whatever the buffer size, and then flushes the
		// schema.
		try {
			int cluster = getLastCluster() + 1;
			int savedLastId = model.getLastid();
			flushable.flush(cluster);
			flush(cluster);
			for (int i=savedLastId+1;i<=model.getLastid();i++) {
				flushDeferred(i);
			}
			getInstanceSchema().flush();
			flushable.getBuffer().clear();
		} catch(IOException e) {
			throw e;
		} catch(RuntimeException e) {
			throw e;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.Index#rollback()
	 */
	public void rollback() throws IOException {
		// The buffered records and their ids are dropped; a removal of a flushed record is written
		// at once and stays.
		for (Iterator iterator = flushable.getBuffer().values().iterator();iterator.hasNext();) {
			// Removing each buffered key from the model releases the ids that insert assigned to
			// it.
			model.remove(((Record)iterator.next()).getKey());
		}
		flushable.getBuffer().clear();
		// Removal marks for buffered records are discarded along with the records.
		createRemovedSet();
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.Index#getUniqueKey(int)
	 */
	public UniqueKey getUniqueKey(int id) {
		return model.getUk(id);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.Index#getDefaultSort(com.ixnovia.plaant.sync.Domain)
	 */
	public Sort getDefaultSort(Domain domain) {
		return model.getDefaultSort(domain);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.Index#close()
	 */
	public void close() {
		model.close();
	}

}
