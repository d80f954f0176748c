/*
 * Keeps the index of a record container. It maps each unique key to an integer id and each id back
 * to its key. It also maps each flushed id to the cluster it was written in, and each domain to
 * its keys in insertion order. Records go into the buffer of the Flushable and are written out as
 * one new cluster when the buffer reaches the configured step or on commit; each record adds one
 * entry to an XML body document, whose opening tag is kept in a separate header document. On
 * construction an existing index is parsed back into the lookup tables, which live as PTable files
 * in a temporary directory.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.DuplicateRecordException;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RemoveException;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DefaultUniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.sync.impl.TransientKey;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.util.Log;
import com.ixnovia.util.io.FileUtils;
import com.ixnovia.util.ptable.PTableCache;
import com.ixnovia.util.ptable.PTableCacheConfig;
import com.ixnovia.util.ptable.PTableSet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.DocumentException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IndexImpl implements Index {
	private final Flushable flushable;
	/**
	 * Maps the wrapped unique key to an IdWrapper holding the id and its removed flag; a removed
	 * key stays here so getId can report it as removed rather than missing.
	 */
	private final PTableCache p_uk2id;
	/**
	 * Reverse map from id to wrapped key, used to render deferred and removal entries and by
	 * getUniqueKey.
	 */
	private final PTableCache p_id2uk;	
	/**
	 * Holds a cluster only for ids written by a flush or read from a non-deferred entry, so a
	 * missing entry means the record has not been flushed; the trigger attached to this table is
	 * what getLastCluster reads.
	 */
	private final PTableCache p_id2cluster;
	/**
	 * Domain qualified name to a table of position to wrapped key; positions run from 0 to size
	 * minus 1 without gaps, giving the default sort order.
	 */
	private final HashMap p_domain2uk;
	/**
	 * Highest id handed out so far; -1 means none, so the first generated id is 0.
	 */
	private int lastId = -1;
	protected RepositoryDocument indexDoc;
	protected RepositoryDocument indexHeaderDoc;
	private Schema instanceSchema;
	/**
	 * Ids of records removed while still in the buffer; flush writes them with removed='true' and
	 * then starts a new empty set.
	 */
	private PTableSet removedSet;
	/**
	 * Construction time, passed to TransientKey for entries read without fields.
	 */
	final long session;
	private final LastClusterTrigger lastClusterTrigger;
	/**
	 * Every PTable file of this index is created in this directory by createCacheConfig.
	 */
	private final File tmpDir = FileUtils.createTmpDir();
	
	/**
	 * Each table gets a fixed file name inside tmpDir, so createRemovedSet reuses the same file
	 * name every time it replaces the set.
	 */
	private PTableCacheConfig createCacheConfig(String localName){
		return new PTableCacheConfig().setAbsName(
				new File (tmpDir,localName).getPath()
				);
	}

	
	public IndexImpl(Flushable flushable, Schema schema) throws 
		NoSuchUserException, 
		NoSuchRoleException, 
		IOException, 
		ContainerException, 
		DocumentException
	{
		// Assigns the long field; the local RepositoryHandler named session declared below shadows
		// it for the rest of the constructor.
		session = System.currentTimeMillis();
		this.flushable = flushable;
		this.instanceSchema = schema;
		RepositoryHandler session = this.flushable.getConfig().getProjectLink().createSession(null, null);
		
		RepositoryFolder pfolder = (RepositoryFolder)session.getCurrentDocument();
		indexDoc = pfolder.getDocument("index.xml");
		indexHeaderDoc = pfolder.getDocument("index-header.xml");
		
		lastClusterTrigger = new LastClusterTrigger();
		
		p_uk2id = new PTableCache(createCacheConfig("xmlcont-uk2id.ptable"));
		p_id2uk = new PTableCache(createCacheConfig("xmlcont-id2pk.ptable"));
		p_id2cluster = new PTableCache(createCacheConfig("xmlcont-id2cluster.ptable").setTrigger(lastClusterTrigger));
		p_domain2uk = new HashMap();
		
		createRemovedSet();
		
		// The header document must exist before flush overwrites it; a new index starts with both
		// documents created and nothing parsed.
		if (indexHeaderDoc==null) {
			indexHeaderDoc = pfolder.createDocument("index-header.xml");
		}
		if (indexDoc==null) {
			indexDoc = pfolder.createDocument("index.xml");
		} else {
			try {
				// Rebuilds the tables and lastId from the stored entries.
				parseIndex();
			} catch (SAXException e) {
				// Each nested cause under the wrapped exception is logged, then the cause is
				// unwrapped: a RuntimeException or ContainerException is rethrown as is, anything
				// else is wrapped in a ContainerException.
				for (Throwable t = e.getException(); t != null; t = t.getCause()) {
					Log.err(t);
				}
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException)e.getCause();
				} else if (e.getCause() instanceof ContainerException) {
					throw (ContainerException)e.getCause();
				} else {
					throw new ContainerException(e);
				}
			} catch (ParserConfigurationException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	protected void parseIndex() throws IOException, ParserConfigurationException, SAXException {
		indexHeaderDoc.getInputStream().close();
		// header, body and a closing tag are parsed as one document
		SequenceInputStream sis = new SequenceInputStream(indexHeaderDoc.getInputStream(), indexDoc.getInputStream());
		// The stored body never holds the closing tag because flush only appends entries to it, so
		// the tag is supplied here to make the stream well formed.
		sis = new SequenceInputStream(sis, new ByteArrayInputStream("</pe:index>".getBytes()));
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// Namespace awareness is needed because IndexBuilder recognises entries by namespace URI
		// and local name, not by prefix.
		saxParserFactory.setNamespaceAware(true);
		SAXParser  parser = saxParserFactory.newSAXParser();
		parser.parse(sis, new IndexBuilder());
	}

	private int getLastCluster(){
		return lastClusterTrigger.getLastCluster();
	}
	
	/**
	 * Throws both for an unknown key and for a key whose IdWrapper is flagged removed; a removed
	 * key inserted again gets a new id through getRecordIdOrGenerate, which replaces this mapping.
	 */
	public int getId(UniqueKey uk) throws ContainerException {
		KeyWrapper internalKey = new KeyWrapper(uk);
		if (p_uk2id.containsKey(internalKey)) {
			IdWrapper idw = (IdWrapper)p_uk2id.get(internalKey);
			if (idw.isRemoved()) {
				throw new ContainerException("Record id='"+ internalKey.toString()+"' is removed");
			}
			return idw.getId();
		} else {
			throw new ContainerException("Record id='"+internalKey.toString()+"' does not exist");
		}
	}

	/**
	 * True only for a key with a live id that already has a cluster; a record still only in the
	 * buffer, or an id generated but never flushed, counts as absent.
	 */
	public boolean exists(UniqueKey uk) {
		KeyWrapper internalKey = new KeyWrapper(uk);
		if (p_uk2id.containsKey(internalKey)) {
			IdWrapper idw = (IdWrapper)p_uk2id.get(internalKey);
			if (idw.isRemoved()) {
				return false;
			}
			return p_id2cluster.containsKey(new Integer(idw.getId()));
		} else {
			return false;
		}
	}
	
	/**
	 * Returns -1 instead of throwing when the id has no cluster, as for buffered or deferred ids.
	 */
	public int getCluster(int id) throws ContainerException {
		Integer integer = (Integer)p_id2cluster.get(new Integer(id));
		if (integer==null) {
			return -1;
		} else {
			return integer.intValue();
		}
	}

	/**
	 * Flushes exactly when the buffer size reaches the step: with a step of 100, the 100th
	 * buffered insert writes all 100 records as cluster getLastCluster()+1 and empties the buffer.
	 */
	public void insert(Record rec) throws Exception {
		UniqueKey key = rec.getKey();
		Integer id = getRecordIdOrGenerate(key);
		// An id may already exist from getRecordIdOrGenerate without an insert; only an id that is
		// clustered or buffered counts as a duplicate.
		if (
				p_id2cluster.containsKey(id) ||
				flushable.getBuffer().containsKey(id)
		) {
			throw new DuplicateRecordException("Cannot insert duplicate record.", rec.getKey());
		}
		instanceSchema.addElement(rec);
		updateSort(new KeyWrapper(rec.getKey()));
		flushable.getBuffer().put(id, rec);
		if (flushable.getBuffer().size() == flushable.getConfig().getStep())
		{
			int cluster = getLastCluster()+1;
			// Ids generated during the two flush calls below each get a deferred entry afterwards,
			// so a parsed index can map them back to their keys.
			int savedLastId = lastId;
			// The buffer is cleared only after both flushes, since flush(cluster) iterates over it
			// to write the entries.
			flushable.flush(cluster);
			flush(cluster);
			for (int i = savedLastId+1; i<=lastId; i++) {
				flushDeferred(i);
			}
			flushable.getBuffer().clear();
		}
	}
		
	/**
	 * Appends the key at position size, so each domain's positions stay 0 to n-1 in insertion
	 * order; remove closes the gap it leaves.
	 */
	private void updateSort(UniqueKey key){
		PTableCache dk = (PTableCache)p_domain2uk.get(key.getDomain().getQName());
		if (dk == null){
			dk= createDomainKeysTable(key.getDomain().getQName());
			p_domain2uk.put(key.getDomain().getQName(), dk);
		}
		int dkSize = (int)dk.size();
		dk.put(new Integer(dkSize), key);		
	}
	
	/**
	 * Dots in the domain name become underscores in the file name, so domain a.b uses
	 * xmlcont-domainKeys-a_b.ptable.
	 */
	private PTableCache createDomainKeysTable(String domain){
		PTableCache dk = new PTableCache(
				createCacheConfig("xmlcont-domainKeys-"+domain.replace('.', '_') + ".ptable"));
		return dk	;
	}
	
	private KeyWrapper id2ukGet(Integer id){
		return (KeyWrapper)p_id2uk.get(id);
	}
	
	private void id2ukPut(Integer id, KeyWrapper keyWrapper){
		p_id2uk.put(id, keyWrapper	);		
	}
	
	/**
	 * A deferred entry carries id, domain and key fields but no cluster; when parsed it restores
	 * the key and id mappings without adding a cluster or a sort position.
	 */
	private void flushDeferred(int defId) throws Exception{
		Integer i_id = new Integer(defId);
		UniqueKey rkey = id2ukGet(i_id);
		StringBuffer buffer = new StringBuffer();
		FieldRenderer renderer = new FieldRenderer(flushable.getNSCache(), buffer, this);
		buffer.append("<pe:entry domain='").append(rkey.getDomain().getQName()).append("' id='").append(i_id).append("' deferred='true'>");
		Field[] flds = rkey.getFields();
		for (int i = 0; i < flds.length; i++) {
			Field fld = flds[i];
			fld.accept(renderer, null);
		}
		buffer.append("</pe:entry>\n");
		
		RepositoryUtils.appendContent(indexDoc, buffer.toString());
	}
	
	/**
	 * Writes one entry per buffered record, tagged with the cluster and with removed='true' when
	 * the id was removed while buffered, and records each id's cluster; all entries are appended
	 * in one call.
	 */
	private void flush(int cluster) throws Exception {
		StringBuffer buffer = new StringBuffer();
		FieldRenderer renderer = new FieldRenderer(flushable.getNSCache(), buffer, this);
		for (Iterator iterator = flushable.getBuffer().entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Integer id = (Integer) entry.getKey();
			Record rec = (Record)entry.getValue();
			UniqueKey rkey = rec.getKey();
			p_id2cluster.put(id, new Integer(cluster));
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
		// Removal marks concern only the records just written, so the set starts empty for the
		// next batch.
		createRemovedSet();		
		// The header is rebuilt and overwritten on every flush because rendering fields may add
		// namespaces to the cache, and every prefix the body uses must be declared in the opening
		// tag.
		String indexHeader = "<pe:index xmlns:pe='http://www.ixnovia.com/plaant/exporter/2003'";
		String[] nss = flushable.getNSCache().getAllNamespaces();
		for (int i = 0; i < nss.length; i++) {
			String ns = nss[i];
			String prefix = flushable.getNSCache().getPrefix(ns);
			indexHeader += " xmlns:" + prefix + "='" + ns + "'";
		}
		indexHeader += ">";
		RepositoryUtils.setContent(indexHeaderDoc, indexHeader);
		long freeMem = Runtime.getRuntime().freeMemory();
		long maxMem = Runtime.getRuntime().maxMemory();
		long totalMem = Runtime.getRuntime().totalMemory();
		System.out.println("free mem ["+freeMem+"]");
		System.out.println("max mem ["+maxMem+"]");
		System.out.println("total mem ["+totalMem+"]");
	}
	
	private void createRemovedSet(){
		if (removedSet!=null){
			removedSet.close();
		}
		removedSet = new PTableSet(createCacheConfig("xmlcont-removedSet.ptable"));
	}
		
	/**
	 * Throws RemoveException only when the key never received an id. Drops the key from its domain
	 * order by shifting later positions down: removing position 1 of three moves position 2 to 1
	 * and deletes position 2.
	 */
	public void remove(UniqueKey uk) throws Exception {
		KeyWrapper ik = new KeyWrapper(uk);
		IdWrapper idw = (IdWrapper)p_uk2id.get(ik);
		if (idw == null) {
			throw new RemoveException(uk);
		}
		idw.setRemoved(true);
		
		Integer i_id=new Integer(idw.getId() ); 
		PTableCache dk = (PTableCache)p_domain2uk.get(uk.getDomain().getQName());
		int dkSize = (int)dk.size();
		for (int pos = 0; pos < dkSize; pos++) {
			if (ik.equals(dk.get(new Integer(pos)))) {
				for (int next = pos + 1; next < dkSize; next++) {
					dk.put(new Integer(next - 1), dk.get(new Integer(next)));
				}
				dk.remove(new Integer(dkSize - 1));
				break;
			}
		}
		
		// A buffered record is only marked, so its single entry is written with removed='true' at
		// the next flush; an already flushed record gets a removal entry appended now, naming its
		// existing cluster.
		if (flushable.getBuffer().containsKey(i_id)) {
			removedSet.add(i_id);
		} else {
			UniqueKey rkey = id2ukGet(i_id); 
			Integer cluster = (Integer)p_id2cluster.get(i_id);
			StringBuffer buffer = new StringBuffer();
			FieldRenderer renderer = new FieldRenderer(flushable.getNSCache(), buffer, this);
			buffer.append("<pe:entry domain='").append(rkey.getDomain().getQName()).append("' id='").append(i_id).append("' removed='true' cluster='").append(cluster).append("'>");
			Field[] flds = rkey.getFields();
			for (int i = 0; i < flds.length; i++) {
				Field fld = flds[i];
				fld.accept(renderer, null);
			}
			buffer.append("</pe:entry>\n");
			RepositoryUtils.appendContent(indexDoc, buffer.toString());
		}		
	}

	/**
	 * A removed key is treated like an unknown one and gets a fresh id: with lastId 4 the new id
	 * is 5. Both directions of the mapping and the schema are updated before the id is returned.
	 */
	public Integer getRecordIdOrGenerate(UniqueKey key) {
		KeyWrapper internalKey = new KeyWrapper(key);
		IdWrapper idw = (IdWrapper)p_uk2id.get(internalKey);
		if (idw != null && !idw.isRemoved()) {
			return new Integer(idw.getId());
		}
		Integer id= new Integer(++lastId); 
		id2ukPut(id, internalKey);
		p_uk2id.put(internalKey, new IdWrapper(false, id));
		instanceSchema.addElement(key);
		return id;
	}

	/**
	 * Writes whatever is buffered as a new cluster regardless of the step, adds deferred entries
	 * for ids generated during that flush, then flushes the schema; checked exceptions other than
	 * IOException are wrapped in RuntimeException.
	 */
	public void commit() throws IOException {
		try {
			int cluster = getLastCluster()+1;
			int savedLastId = lastId;
			flushable.flush(cluster);
			flush(cluster);
			for (int i = savedLastId+1; i<=lastId; i++) {
				flushDeferred(i);
			}
			instanceSchema.flush();
			flushable.getBuffer().clear();
		} catch (IOException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
	}
	
	public void rollback() throws IOException {
		// Buffered records are discarded: each one not removed yet is removed, which marks its id
		// removed and drops it from the sort, and the buffer and its removal marks are then dropped.
		try {
			for (Iterator iterator = flushable.getBuffer().entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				if (!removedSet.contains(entry.getKey())) {
					remove(((Record)entry.getValue()).getKey());
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		flushable.getBuffer().clear();
		// Removal marks for the discarded records go with them, since none of these records will
		// be flushed.
		createRemovedSet();
	}

	/**
	 * Returns null for an id never handed out nor read from the index.
	 */
	public UniqueKey getUniqueKey(int id) {
		Integer integer = new Integer(id);
		KeyWrapper keyWrapper = id2ukGet(integer);
		if (keyWrapper!=null) {
			return keyWrapper.getDelegate();
		}
		return null;
	}

	public Sort getDefaultSort(Domain domain) {
		return new DefaultSort(domain);
	}
	
	/**
	 * Closes every table, including each per-domain sort table.
	 */
	public void close(){
		p_uk2id.close();
		p_id2uk.close();
		p_id2cluster.close();
		removedSet.close();
		for (Iterator iterator = p_domain2uk.values().iterator(); iterator.hasNext();) {
			PTableCache dk = (PTableCache) iterator.next();
			dk.close();
		}
	}
	
	/**
	 * Used by #parseIndex()
	 *
	 */
	class IndexBuilder extends DefaultHandler {

		FieldBuilder fbuilder;
		/**
		 * Nesting depth inside the current entry: -1 outside any entry, 0 directly inside one,
		 * above 0 while a field element and its children are forwarded to fbuilder.
		 */
		int divert = -1;
		private Integer id;
		private boolean removed;
		private Domain domain;
		/**
		 * Fields of the current entry, one per direct child element, in document order.
		 */
		List fields = new ArrayList();
		private boolean deferred;
		
		public IndexBuilder() {
			this.fbuilder = new FieldBuilder(instanceSchema, IndexImpl.this);
		}

		private boolean isPeEntry(String uri, String localName) {
			return "http://www.ixnovia.com/plaant/exporter/2003".equals(uri) && localName.equals("entry");
		}

		/**
		 * Elements inside an entry go to fbuilder and deepen divert; a pe:entry start reads its
		 * attributes and sets divert to 0; any other element outside an entry is ignored.
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (divert >= 0) {
				fbuilder.startElement(uri, localName, qName, attributes);
				divert++;
			} else if (isPeEntry(uri, localName)) {
				// lastId advances once per entry read, so ids generated after parsing continue
				// from the count of entries.
				++lastId;
				this.id = Integer.valueOf(attributes.getValue("id"));
				String removedValue = attributes.getValue("removed");
				this.removed = "true".equalsIgnoreCase(removedValue);
				this.domain = new DomainImpl(attributes.getValue("domain"));
				this.deferred = "true".equals(attributes.getValue("deferred"));
				String cluster = attributes.getValue("cluster");
				// Deferred entries carry no cluster attribute, so only the other entries get a
				// cluster.
				if (!this.deferred) {
					p_id2cluster.put(this.id, Integer.valueOf(cluster));
				}
				divert = 0;
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			if (divert >= 0) {
				fbuilder.characters(ch, start, length);
			}
		}

		/**
		 * Ending a pe:entry builds and registers its key. Ending another element inside an entry
		 * closes one field level, and when divert falls back to 0 the finished field is collected
		 * and a fresh FieldBuilder takes the next one.
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (isPeEntry(uri, localName)) {
				divert = -1;
				UniqueKey uk;
				// An entry without field children is keyed by a TransientKey built from domain, id
				// and session.
				if (fields.isEmpty()) {
					uk = new TransientKey(domain, id, session);
				} else {
					uk = new DefaultUniqueKey(domain, (Field[])fields.toArray(new Field[fields.size()]));
				}
				KeyWrapper internalKey = new KeyWrapper(uk);
				// A later entry for the same key replaces the earlier mapping, so a removal entry
				// appended after the original leaves the key marked removed.
				p_uk2id.put(internalKey, new IdWrapper(removed, id));
				id2ukPut(id, internalKey);
				// Only live, non-deferred entries join the domain order, which then follows their
				// order in the index.
				if (!this.deferred && !removed) {
					updateSort(internalKey);			
				}
				fields.clear();
			} else {
				if (divert > 0) {
					fbuilder.endElement(uri, localName, qName);
					divert--;
					if (divert == 0) {
						Field field = fbuilder.getResult();
						fields.add(field);
						fbuilder = new FieldBuilder(instanceSchema, IndexImpl.this);
					}
				} else if (divert != -1) {
					throw new IllegalStateException("Asserion failed: " + divert + "!=" + -1);
				}
			}
		}
	}
	
	/**
	 * Used by #getDefaultSort(Domain domain)
	 *
	 */
	class DefaultSort implements Sort {
		final Domain domain;
		
		public DefaultSort(Domain domain) {
			this.domain = domain;
		}

		/**
		 * Creates and registers an empty table for a domain with no keys yet, so the size is 0
		 * instead of a failure.
		 */
		public int getSize() {
			PTableCache dk = (PTableCache)p_domain2uk.get(this.domain.getQName());
			if (dk == null){
				dk = createDomainKeysTable(domain.getQName());
				p_domain2uk.put(this.domain.getQName(), dk);
			}
			return (int)dk.size();
		}

		/**
		 * pos must lie between 0 and getSize()-1; positions follow the order kept by updateSort
		 * and remove.
		 */
		public UniqueKey getKey(int pos) {
			PTableCache dk = (PTableCache)p_domain2uk.get(this.domain.getQName());
			if (dk == null){
				dk = createDomainKeysTable(domain.getQName());
				p_domain2uk.put(this.domain.getQName(), dk);
			}
			return ((KeyWrapper)dk.get(new Integer(pos))).delegate;                       
		}

		public Domain getDomain() {
			return this.domain;
		}
	}
	
}
