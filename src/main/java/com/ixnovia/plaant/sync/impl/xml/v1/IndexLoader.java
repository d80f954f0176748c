/*
 * Reads the XML sync index with a StAX reader and fills an IndexModel with one key image per entry
 * element. parse(XMLPoolConfiguration) gets the stream from IndexInputStream and returns an empty
 * model when that gives null. parse(InputStream) builds a fresh model and walks readIndex,
 * readPeEntry, readKeyImage and readFieldImage; each step leaves the reader on the end element it
 * consumed, so the caller's loop can move on. Field types and value converters come from the
 * MetaSchema given to the constructor.
 */
package com.ixnovia.plaant.sync.impl.xml.v1;

import com.ixnovia.exchange.DatatypeConverter;
import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.MetaToExchangeHelper;
import com.ixnovia.exchange.sync.ExchangeRecord;
import com.ixnovia.exchange.sync.ExchangeReferenceField;
import com.ixnovia.exchange.sync.ExchangeSimpleField;
import com.ixnovia.exchange.sync.ExchangeUniqueKey;
import com.ixnovia.exchange.sync.FieldSyncInfo;
import com.ixnovia.exchange.sync.implschema.MetaSchema;
import com.ixnovia.exchange.uitls.XmlStreamLS;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.xml.XMLPoolConfiguration;
import com.ixnovia.plaant.sync.impl.xml.v1.image.FieldImage;
import com.ixnovia.plaant.sync.impl.xml.v1.image.KeyImage;
import com.ixnovia.plaant.sync.impl.xml.v1.image.ReferencePackedImage;
import com.ixnovia.plaant.sync.impl.xml.v1.image.SimpleImage;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.util.ptable.Entry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Load XMLPool index as is.
 * 
 * 
 */
public class IndexLoader {
	private final MetaSchema schema;
	/**
	 * Set anew by each parse(InputStream) call; the reader methods add entries to whichever model
	 * is current.
	 */
	private IndexModel model;

	/**
	 * @param schema
	 */
	public IndexLoader(MetaSchema schema) {
		super();
		this.schema = schema;
	}
	
	/**
	 * Returns the refid of the field's one child element as an Integer, or null if the field has
	 * no child element; text events are skipped. A second child start element throws, and a
	 * missing refid attribute makes new Integer throw NumberFormatException. The loop stops at the
	 * first end element, which is the child's end when a child was read and the field's own end
	 * otherwise.
	 */
	private Integer readReferenceRefId(XMLStreamReader reader) throws XMLStreamException {
		Integer uid = null;

		for(;;) {
			reader.next();
				
			if(reader.isStartElement()) {
				if(uid != null) 
					throw new RuntimeException("Syntax error.");
				final String attributeValue = reader.getAttributeValue("http://www.ixnovia.com/plaant/exporter/2003", "refid");
				uid = new Integer(attributeValue);
				continue;
			}
			
			if(reader.isEndElement()) break;
		}
		
		return uid;
	}

	/**
	 * The field element's namespace URI is the domain name and its local name is the field name;
	 * both are looked up in the schema. getElementText leaves the reader on the field's end
	 * element.
	 */
	private FieldImage readFieldImage(XMLStreamReader reader) throws XMLStreamException {
		final String domainName = reader.getNamespaceURI();
		final String fieldName = reader.getLocalName();
		FieldSyncInfo fieldSyncInfo = schema.getFieldSyncInfo(domainName, fieldName);
		final int type = fieldSyncInfo.getType();
		FieldImage fieldImage;
		switch(type) {
		case Field.SIMPLE: {
			Datatypes.Datatype datatype = fieldSyncInfo.getDataType();
			DatatypeConverterManager converterManager = DatatypeConverterManager.getDefault();
			DatatypeConverter converter = converterManager.getConverter(datatype);
			final String str = reader.getElementText();
			final Object value = converter.fromString(str);
			fieldImage = new SimpleImage(domainName, fieldName, value);
			break;
		}
		case Field.REFERENCE: 
		case Field.COMPOSITE: {
			Integer uid = readReferenceRefId(reader);
			fieldImage = new ReferencePackedImage(domainName, fieldName, uid);
			// With a refid read, the reader sits on the child's end element, so nextTag moves it
			// to the field's end element; without one it is already there. Either way
			// readKeyImage's loop resumes after the field.
			if(uid != null) reader.nextTag();
			break;
		}
		default: throw new RuntimeException("Unsupported type='"+type+"'");
		}
		return fieldImage;
	}

	/**
	 * Gathers one FieldImage per child element until the entry's end element; an entry with no
	 * children gives an image of size zero.
	 */
	private KeyImage readKeyImage(String domainName, XMLStreamReader reader) throws XMLStreamException {
		List<FieldImage> list = new ArrayList<FieldImage>();
		
		for(;;) {
			reader.next();
			if(reader.isStartElement()) {
				FieldImage fieldImage = readFieldImage(reader);
				list.add(fieldImage);
				continue;
			}
			if(reader.isEndElement()) break;
		}
		
		FieldImage[] fields = list.toArray(new FieldImage[list.size()]);
		KeyImage keyImage = new KeyImage(domainName, fields, true);
		return keyImage;
	}

	/**
	 * The id must parse as an int; when it does not, the raw value is printed and the exception
	 * goes on. A cluster is read only for entries not marked deferred (attribute spelled defered),
	 * so deferred entries get no cluster.
	 */
	private void readPeEntry(XMLStreamReader reader) throws XMLStreamException {
		final String domainName = reader.getAttributeValue(null, "domain");
		String idStr = reader.getAttributeValue(null, "id");
		int uid;
		try{
			uid = Integer.parseInt(idStr);
		} catch(NumberFormatException e) {
			System.err.println("idStr="+idStr);
			throw e;
		}
		boolean removed = "true".equals(reader.getAttributeValue(null, "removed"));
		boolean deferred = "true".equals(reader.getAttributeValue(null, "defered"));
		String cluster = null;
		if(!deferred) 	cluster = reader.getAttributeValue(null, "cluster");
		KeyImage image = readKeyImage(domainName, reader);
		// An entry with no key fields is stored under a transient image built from its domain and
		// id, so separate entries don't share one empty image.
		if(image.size() == 0) image = model.transientImage(domainName, uid);
		model.addImage(uid, cluster, image, removed);
	}
	
	private void readIndex(XMLStreamReader reader) throws XMLStreamException {
		XmlStreamLS.toStartTag(reader);
		for(;;) {
			reader.next();

			if(reader.isStartElement()) {
				readPeEntry(reader);
				continue;
			}
			
			if(reader.isEndElement()) break;
		}
	}

	/**
	 * Each call makes a new IndexModel with its own temporary tables; the stream is not closed
	 * here.
	 */
	public IndexModel parse(InputStream is) throws XMLStreamException, IOException {
		this.model = new IndexModel(schema);
		XMLStreamReader reader = XmlStreamLS.createXMLInputStreamReader(is);
		readIndex(reader);
		return model;
	}
	
	/**
	 * Returns an empty model when the index or its header document is missing; otherwise the
	 * stream is closed even when parsing throws.
	 */
	public IndexModel parse(XMLPoolConfiguration xpConf) throws NoSuchRoleException, NoSuchUserException, IOException, XMLStreamException {
		InputStream is = IndexInputStream.createInputStream(xpConf);
		
		if(is != null) {
			try {
				return parse(is);
			} finally {
				is.close();
			}
		} else {
			return new IndexModel(schema);
		}
	}
	
	/**
	 * Manual run: parses index-temp.xml, prints every entry twice with the key and id got back
	 * through getUk and getId, then builds an item key with a product reference and looks up its
	 * id.
	 */
	public static void main(String[] args) throws IOException, NoSuchRoleException, NoSuchUserException, XMLStreamException, ContainerException {
		final String path = "/d:/temp/sample/containers/xml-dest/";
		XMLPoolConfiguration xpConf = new XMLPoolConfiguration();
		xpConf.setRootPath(path);
		MetaSchema schema = new MetaSchema(xpConf);
		IndexLoader loader = new IndexLoader(schema);
		
		RepositoryHandler session = xpConf.getProjectLink().createSession(null, null);
		RepositoryFolder pfolder = (RepositoryFolder) session.getCurrentDocument();
		
		RepositoryDocument document =  pfolder.getDocument("index-temp.xml");
		
		InputStream is = document.getInputStream();
		loader.parse(is);
		is.close();
		System.out.println("parser done.");
		IndexModel indexModel = loader.model;
		
		for(int i=0; i<2; i++) {
		Iterator<Entry> it = indexModel.entryIterator();
		while(it.hasNext()) {
			Entry entry = it.next();
			KeyImage image = (KeyImage) entry.getKey();
			IndexModel.Id id = (IndexModel.Id) entry.getValue();
			System.out.println("----");
			System.out.println(" id="+id+" image="+image);
			UniqueKey key = indexModel.getUk(id.getValue());
			// With generate false the lookup never adds an id, so id2 shows whether the rebuilt
			// key maps back to the same entry.
			IndexModel.Id id2 = indexModel.getId(key, false);
			System.out.println(" id="+id2+" key="+key);
			System.out.println();
		}
		
		}
		System.out.println("end");
		
		ContainerMeta meta = schema.getContainerMeta();
		
		MetaToExchangeHelper helper = new MetaToExchangeHelper(meta);
		ExchangeRecord itemRecord = helper.createRecord("com.test.Item");
		
		
		ExchangeUniqueKey productKey = helper.createKey("com.test.Product");
		ExchangeSimpleField productId = (ExchangeSimpleField) productKey.getField("product-id");
		productId.setValue("product-1");
		
		ExchangeUniqueKey invoiceKey = helper.createKey("com.test.Invoice");
		ExchangeSimpleField invoiceId = (ExchangeSimpleField) invoiceKey.getField("invoice-id");
		invoiceId.setValue("invoice-1");
		
		
		ExchangeUniqueKey itemKey = itemRecord.getKey();
		
		ExchangeReferenceField productRef = (ExchangeReferenceField) itemKey.getField("product");
		productRef.setKey(productKey);
		
		ExchangeReferenceField invoiceRef = (ExchangeReferenceField) itemKey.getField("invoice");
		
		IndexModel.Id id = indexModel.getId(itemKey, false);
		System.out.println("key="+itemKey+" id="+id);
		
		id = indexModel.getId(itemKey, false);
		System.out.println("key="+itemKey+" id="+id);
		
		// This third lookup may generate, so an unknown key gets a new id that the fourth lookup
		// then finds.
		id = indexModel.getId(itemKey, true);
		System.out.println("key="+itemKey+" id="+id);
		
		id = indexModel.getId(itemKey, false);
		System.out.println("key="+itemKey+" id="+id);
		
		System.out.println("cluster = "+indexModel.getCluster(6));
	}
}
