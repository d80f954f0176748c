/*
 * Stores records as XML in numbered cluster documents inside a repository folder, and hands ids,
 * cluster numbers, insertion, removal, commit and rollback to an index built from the
 * configuration's schema. Records not yet written sit in an in-memory buffer keyed by id. flush
 * serializes the whole buffer into one cluster document under a pe:export root that declares every
 * cached namespace. get checks the buffer first and otherwise streams the record's cluster
 * document through one shared SAX parser. update turns a change of key values into remove plus
 * insert, and otherwise replaces the record in the buffer or rewrites its element in the cluster
 * file.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.exchange.sync.implschema.MetaSchema;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.DomainFilter;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.InsertException;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RemoveException;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.sync.impl.xml.v1.IndexLoader;
import com.ixnovia.plaant.sync.impl.xml.v1.IndexModel;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLStreamException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML Container.
 * 
 * Records are kept in a buffer and written into numbered cluster files
 * ("[cluster].xml") in the project folder.
 * 
 */
public class XMLContainer implements Container, Flushable {
	
	/**
	 * Name of a system property that flush reads through Boolean.getBoolean, so only the text
	 * "true", in any case, turns on pretty-printed cluster files.
	 */
	public static final String FORMATTED_OUTPUT_KEY = "cluster_formated_output";	

	/** hold references to the cluster under construction */
	Map /* <id, Record> */ ws = new LinkedHashMap();
	
	/** the xml configuration */
	protected XMLPoolConfiguration xpConf;
	
	/** where to write the files */
	protected RepositoryFolder folder;

	/** the index structure */
	protected NewIndexImpl index;

	/**
	 * Set once in the constructor to the MetaSchema, which is also given to the index and to every
	 * RecordBuilder that get creates.
	 */
	private Schema schema;

	/**
	 * Namespace-to-prefix cache taken from the schema; flush, update and the field renderers all
	 * use it, so prefixes in the written XML match the declarations in the header.
	 */
	final NSCache nsCache;
	
	/**
	 * Both are created once in the constructor and reused by every call to get.
	 */
	private SAXParserFactory factory;
	private SAXParser parser;	
	
	public XMLContainer() throws 
		NoSuchRoleException,
		NoSuchUserException,
		IOException,
		DocumentException,
		ContainerException {
		// Uses the default configuration, whose project link points at the repository's current
		// folder.
		this(XMLPoolConfiguration.newDefault());
	}

	public XMLContainer(XMLPoolConfiguration xpConf) 
		throws NoSuchRoleException,
		NoSuchUserException,
		IOException,
		DocumentException, 
		ContainerException {

		// The order below matters: the folder and schema must exist before the index is built,
		// because NewIndexImpl is given this container and the schema.
		this.xpConf = xpConf;
		
		//start repository
		folder = (RepositoryFolder) xpConf.getProjectLink().createSession(null, null).getCurrentDocument();
		
		// A stream error while reading the schema is turned into an IOException that keeps only
		// the message and drops the original exception.
		MetaSchema metaSchema;
		try {
			metaSchema = new MetaSchema(xpConf);
		} catch (XMLStreamException e) {
			throw new IOException(e.getMessage());
		}
		this.schema = metaSchema;
		
		// The namespace cache comes from the schema, so it must be read after the schema is
		// assigned.
		this.nsCache = schema.getNSCache();
		IndexLoader loader = new IndexLoader(metaSchema);
		IndexModel model;
		try {
			model = loader.parse(xpConf);
		} catch (XMLStreamException e) {
			throw new RuntimeException(e);
		}
		index = new NewIndexImpl(this, model, schema);
		try {
			//initialize sax parser
			factory = SAXParserFactory.newInstance();
			// Namespace awareness is needed because cluster files use prefixed names such as
			// pe:export; the two features switch off loading of external entities.
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Return the configuration in use.
	 * 
	 * @return the configuration used to create this container
	 */
	public XMLPoolConfiguration getConfig() {
		return xpConf;
	}

	public NSCache getNSCache() {
		return nsCache;
	}

	/**
	 * Returns the live buffer map, not a copy, so changes made through it are what flush writes
	 * and what get returns.
	 */
	public Map getBuffer() {
		return ws;
	}	
	
	/**
	 * Synchronized so that only one thread at a time uses the shared parser and the buffer through
	 * this method.
	 */
	public synchronized Record get(UniqueKey uk) throws ContainerException {
		try {
			int id = index.getId(uk);
			// A buffered record wins over the file copy, so records that are not yet flushed can
			// still be read.
			if (ws.containsKey(new Integer(id))) {
				return (Record) ws.get(new Integer(id));
			}
			
			int cluster = index.getCluster(id);
			// Cluster documents are named after their number, for example cluster 3 is read from
			// "3.xml".
			RepositoryDocument doc = folder.getDocument("" + cluster + ".xml");
			
			if (doc == null) {
				Log.err("cannot find cluster for '" + uk + "' (" + uk.getDomain() + ")");
				throw new ContainerException("cluster '" + cluster + "' not found '");
			}
			
			Record toReturn;
			
			try {
				// RecordBuilder is expected to end the parse by throwing SAXControlException that
				// carries the record for this id; a parse that reaches the end without it falls
				// through to the IllegalStateException.
				parser.parse(new InputSource(new InputStreamReader(doc.getInputStream(), "UTF-8")), new RecordBuilder(id, index, schema));
				throw new IllegalStateException("shouldn't be there");
			} catch (SAXControlException e) {
				toReturn = e.getRecord();
			}
	
			return toReturn;
		} catch (IOException e) {
			throw new ContainerException(e);
		} catch (SAXException e) {
			// Logs the wrapped exception and each cause in its chain, then rethrows an unchecked
			// or ContainerException cause unchanged so callers see the original type.
			for (Throwable f = e.getException();f != null; f = f.getCause()) {
				Log.err(f);
			}
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof ContainerException) {
				throw (ContainerException) e.getCause();
			}
			throw new ContainerException(e);
		} 
	}

	public void flush(int cluster) throws Exception {
		// Builds every buffered record, in the buffer's insertion order, into one string, and only
		// then puts the XML declaration and root element in front of it.
		StringBuffer buffer = new StringBuffer();
		FieldRenderer renderer = new FieldRenderer(nsCache, buffer, index);
		RepositoryDocument rdoc = folder.createDocument(""+cluster+".xml", true);
		for (Iterator iter = ws.entrySet().iterator();iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			Integer id = (Integer) entry.getKey();
			Record record = (Record) entry.getValue();			
			String nsPrefix = nsCache.getPrefix(record.getDomain().getQName());
			String tagName = record.getLocalName();
			// Each record element is tagged with its index id in pe:id; update later uses that
			// attribute to find the element again.
			buffer.append("<").append(nsPrefix).append(":").append(tagName).append(" pe:id='").append(id).append("'").append(">");
			
			Field[] flds = record.getFields();
			for (int i=0;i < flds.length;i++) {
				Field field = flds[i];
				field.accept(renderer, null);
			}
			
			//properties
			buffer.append("<pe:meta>");
			String[] keys = record.getPropertyKeys();
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				// The name goes into a single-quoted attribute, so "&" is escaped first to keep
				// later entities from being escaped twice; for example a&b'c becomes
				// a&amp;b&apos;c.
				buffer.append("<pe:property name='")
					.append(key.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("'", "&apos;"))
					.append("'><![CDATA[")
					.append(String.valueOf(record.getProperty(key)).replaceAll("\\]\\]>", "]]]]><![CDATA[>"))
					.append("]]></pe:property>");
			}
			buffer.append("</pe:meta>");
			
			buffer.append("</").append(nsPrefix).append(":").append(tagName).append(">");
		}
		StringBuffer header = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>");
		header.append("<pe:export xmlns:pe='http://www.ixnovia.com/plaant/exporter/2003' ");
		// Declares every namespace in the cache on the root, so every prefix used by any record
		// resolves.
		String[] namespaces = nsCache.getAllNamespaces();
		for (int i = 0; i < namespaces.length; i++) {
			header.append("xmlns:").append(nsCache.getPrefix(namespaces[i]))
				.append("='").append(namespaces[i]).append("' ");
		}
		header.append(">");
				
		buffer.insert(0, header);
		buffer.append("</pe:export>");
		String content = buffer.toString();
		
		//here we use formated output
		if (Boolean.getBoolean(FORMATTED_OUTPUT_KEY)) {
			Log.deb("using formated output");
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document dom4jDocument = reader.read(new ByteArrayInputStream(content.getBytes("UTF-8")));
			XMLWriter writer = new XMLWriter(rdoc.getOutputStream(), OutputFormat.createPrettyPrint());
			writer.write(dom4jDocument);
			writer.close();
		} else {
			RepositoryUtils.setContent(rdoc, content);
		}
	}

	/**
	 * @see com.ixnovia.plaant.sync.Container#insert(com.ixnovia.plaant.sync.Record)
	 */
	public void insert(Record rc) throws InsertException {
		try {
			// An InsertException from the index passes through unchanged; any other exception is
			// wrapped with the record's key.
			index.insert(rc);
		} catch (InsertException e) {
			throw e;
		} catch (Exception e) {
			throw new InsertException(e, rc.getKey());
		}
	}

	/**
	 * @see com.ixnovia.plaant.sync.Container#remove(com.ixnovia.plaant.sync.UniqueKey)
	 */
	public void remove(UniqueKey uk) throws RemoveException {
		try {
			index.remove(uk);
		} catch (RemoveException re) {
			throw re;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void removeAll(String desk) {
		// not supported
	}	
	
	/**
	 * @see com.ixnovia.plaant.sync.Container#update(com.ixnovia.plaant.sync.Record)
	 */
	public void update(Record rc) throws ContainerException {
		//a key is consistent if values in the record are contained in the key
		if (!checkConsistency(rc)) {
			//remove last version
			remove(rc.getKey());
			// The key fields take the record's new values between remove and insert, so the record
			// is inserted again under its new key.
			synchrnoizeKey(rc);
			//insert new version
			insert(rc);
			return;
		}

		//id is safe here
		int id = index.getId(rc.getKey());
		
		//we have to replace 
		int clusterNumber = index.getCluster(id);
		
		// A negative cluster number means the record has not been flushed yet, so replacing the
		// buffer entry is enough.
		if (clusterNumber < 0) { //in buffer 
			ws.put(new Integer(id), rc); 
		} else { //write in the file
			try {
				String prefix = nsCache.getPrefix(rc.getDomain().getQName());
				String name = rc.getLocalName();
				
				RepositoryDocument rdoc = folder.getDocument(""+clusterNumber+".xml");
				SAXReader saxReader = new SAXReader();
				saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document document = saxReader.read(rdoc.getInputStream());
				// Finds the record's element by prefix, local name and its pe:id attribute; zero
				// or several matches mean the file and the index disagree.
				List list = document.selectNodes("//" + prefix + ":" + name + "[@pe:id='" + id + "']");
				if (list.size() != 1) {
					throw new ContainerException("i cannot find cluster for record '" + rc + "'");
				}
				// The replacement gets pe:id, its fields and a pe:meta block, as in flush.
				Element elm = DocumentHelper.createElement(prefix + ":" + name);
				elm.addAttribute("pe:id", new Integer(id).toString());
				Dom4JFieldRenderer renderer = new Dom4JFieldRenderer(nsCache, elm, index);
				Field[] flds = rc.getFields();
				for (int i=0;i < flds.length;i++) {
					Field field = flds[i];
					field.accept(renderer, null);
				}
				
				//properties
				Element meta = elm.addElement("pe:meta");
				String[] keys = rc.getPropertyKeys();
				for (int i = 0; i < keys.length; i++) {
					// dom4j escapes the name and the text itself, so this path needs none of the
					// manual escaping or CDATA splitting that flush does.
					meta.addElement("pe:property").addAttribute("name", keys[i])
						.addText(String.valueOf(rc.getProperty(keys[i])));
				}

				//replace the old element with the new one
				document.getRootElement().remove((Element)list.get(0));
				// The new element is added at the end of the root, so an updated record moves
				// after the other records of its cluster file.
				document.getRootElement().add(elm);
				// The whole document is written back to the same cluster document, without pretty
				// printing.
				XMLWriter xmlWriter = new XMLWriter(rdoc.getOutputStream());
				xmlWriter.write(document);
				xmlWriter.close();
			} catch (IllegalArgumentException e) {
				throw new ContainerException(e);
			} catch (IOException e) {
				throw new ContainerException(e);
			} catch (DocumentException e) {
				throw new ContainerException(e);
			} catch (Exception e) {
				throw new ContainerException(e);
			}
		}
	}
	
	
	
	/**
	 * Copies each key field's value from the record field with the same local name. Every key
	 * field and its matching record field must be a SimpleField, and the record must have a field
	 * for each key field.
	 */
	void synchrnoizeKey(Record rc) {
		UniqueKey key = rc.getKey();
		Field[] flds = key.getFields();
		for (int i = 0; i < flds.length; i++) {
			SimpleField keyFld = (SimpleField) flds[i];
			SimpleField recordFld = (SimpleField) rc.getField(keyFld.getLocalName());
			keyFld.setValue(recordFld.getValue());
		}
	}	
	
	/**
	 * A key is consistent when each key field equals the same-named record field, with two nulls
	 * counting as equal. Transient keys always pass. For example, key id=5 with record id=6
	 * returns false, and update then removes and inserts again.
	 */
	boolean checkConsistency(Record rc) {
		UniqueKey key = rc.getKey();
		if (key.isTransient()) {
			return true;
		}
		Field[] flds = key.getFields();
		for (int i=0;i < flds.length;i++) {
			Field keyFld = flds[i];
			Field recordFld = rc.getField(keyFld.getLocalName());
			if (keyFld.getValue() == null) {
				if (recordFld.getValue() != null) {
					return false;
				}
			} else {
				if (recordFld.getValue() == null){
					return false;
				}
				if (!recordFld.getValue().equals(keyFld.getValue())) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * @see com.ixnovia.plaant.sync.Container#remove(com.ixnovia.plaant.sync.Record)
	 */
	public void remove(Record rec) throws RemoveException {
		remove(rec.getKey());
	}

	/**
	 * @see com.ixnovia.plaant.sync.Container#exists(com.ixnovia.plaant.sync.UniqueKey)
	 */
	public boolean exists(UniqueKey key) {
		return index.exists(key);
	}

	/**
	 * @see com.ixnovia.plaant.sync.Container#commit()
	 */
	public void commit() throws ContainerException {
		try {
			index.commit();
		} catch (IOException e) {
			throw new ContainerException(e);
		}
	}

	/**
	 * @see com.ixnovia.plaant.sync.Container#rollback()
	 */
	public void rollback() throws ContainerException {
		try {
			index.rollback();
		} catch (IOException e) {
			throw new ContainerException(e);
		}
	}

	/**
	 * @see com.ixnovia.plaant.sync.Container#getSort(java.lang.String, com.ixnovia.plaant.sync.Domain)
	 */
	public Sort getSort(String name, Domain domain) {
		// Only the default sort is available, so any named sort is rejected.
		if (name != null) {
			throw new UnsupportedOperationException();
		}
		return index.getDefaultSort(domain);
	}

	/**
	 * @see com.ixnovia.plaant.sync.Container#getDomains()
	 */
	public Domain[] getDomains() {
		// Builds a new DomainImpl for each domain name in the namespace cache, in the cache's
		// order.
		String[] sdomains = nsCache.getAllDomains();
		Domain[] domains = new Domain[sdomains.length];
		for (int i = 0; i < domains.length; i++) {
			domains[i] = new DomainImpl(sdomains[i]);
		}
		return domains;
	}

	/**
	 * @see com.ixnovia.plaant.sync.Container#getDomains(com.ixnovia.plaant.sync.DomainFilter)
	 */
	public Domain[] getDomains(DomainFilter filter) {
		// Keeps the domains the filter accepts, in the order getDomains returns them.
		Domain[] domains = getDomains();
		List list = new ArrayList();
		for (int i = 0; i < domains.length; i++) {
			if (filter.accept(domains[i])) {
				list.add(domains[i]);
			}
		}
		return (Domain[]) list.toArray(new Domain[list.size()]);
	}

	/**
	 * @see com.ixnovia.plaant.sync.Container#close()
	 */
	public void close() {
		index.close();		
	}
}
