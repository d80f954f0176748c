/*
 * Holds the sync index in disk-backed PTableCache tables under a temporary directory made for each
 * instance: packed image to Id, Id to image, id to cluster, and one table per domain from id to
 * image that backs DefaultSort. Keys become KeyImage through convert2Image, are packed against
 * this model and looked up in image2id. pack with generate true gives an unknown image the id
 * after lastid and registers it in the image tables. addImage loads entries from a stored index
 * and raises lastid so new ids follow them; getUk goes back from an id to a UniqueKey, and close
 * closes every table.
 */
package com.ixnovia.plaant.sync.impl.xml.v1;

import com.ixnovia.exchange.sync.ExchangeAbstractField;
import com.ixnovia.exchange.sync.ExchangeReferenceField;
import com.ixnovia.exchange.sync.ExchangeSimpleField;
import com.ixnovia.exchange.sync.ExchangeUniqueKey;
import com.ixnovia.exchange.sync.FieldSyncInfo;
import com.ixnovia.exchange.sync.implschema.MetaSchema;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.TransientKey;
import com.ixnovia.plaant.sync.impl.xml.LastClusterTrigger;
import com.ixnovia.plaant.sync.impl.xml.v1.image.FieldImage;
import com.ixnovia.plaant.sync.impl.xml.v1.image.KeyImage;
import com.ixnovia.plaant.sync.impl.xml.v1.image.ReferenceUnpackedImage;
import com.ixnovia.plaant.sync.impl.xml.v1.image.SimpleImage;
import com.ixnovia.util.io.FileUtils;
import com.ixnovia.util.ptable.Entry;
import com.ixnovia.util.ptable.PTable;
import com.ixnovia.util.ptable.PTableCache;
import com.ixnovia.util.ptable.PTableCacheConfig;
import com.ixnovia.util.ptable.PTableSet;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Sync index.
 */
public class IndexModel {
	/**
	 * One Id per thread, reused as a lookup key by getSafeId; its value is overwritten on each
	 * use.
	 */
	private static final ThreadLocal<Id> safeId = new ThreadLocal<Id>() {
		protected Id initialValue() {
			return new Id(-1);
		}
	};
	
	/**
	 * Equality and hash depend only on value, so an Id built from an int matches one built from an
	 * Integer; the boxed Integer is made lazily and is not serialized.
	 */
	public static final class Id implements Serializable {
		private static final long serialVersionUID = 3246276296896239612L;
		private transient Integer integer;

		private int value;

		/**
		 * @param integer
		 */
		public Id(Integer integer) {
			// A null Integer throws here on unboxing.
			this.integer = integer;
			this.value = integer.intValue();
		}
		
		/**
		 * @param i
		 */
		public Id(int i) {
			this.integer = null;
			this.value = i;
		}
		
		public int getValue() {
			return value;
		}
		
		public Integer getInteger() {
			if(integer == null) {
				integer = new Integer(value);
			}
			return integer;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			return value;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object obj) {
			if(!(obj instanceof Id)) return false;
			return this.value == ((Id)obj).value;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(value);
			return sb.toString();
		}
	}

	private final MetaSchema schema;
	private final File tmpDir;
	/**
	 * Creation time in milliseconds, given to every TransientKey this model builds, so transient
	 * keys of different models carry different sessions.
	 */
	private final long session;	

	private final PTableCache id2cluster;
	private final PTableCache image2id;
	private final PTableCache id2image;
	private final HashMap<String,PTableCache> domain2uk;
	/**
	 * Highest id known; it starts at -1, so the first generated id is 0. If loaded ids are 3 and
	 * 7, it ends at 7 and the next generated id is 8.
	 */
	private int lastid = -1;
	/**
	 * Attached as trigger to the id-to-cluster table; getLastCluster reads from it.
	 */
	private LastClusterTrigger lastClusterTrigger;

	/**
	 * @param schema
	 * @throws IOException
	 */
	public IndexModel(MetaSchema schema) throws IOException {
		super();
		this.schema = schema;
		this.tmpDir = FileUtils.createTmpDir();
		this.session = System.currentTimeMillis();
		this.lastClusterTrigger = new LastClusterTrigger();
		this.id2cluster = createId2ClusterCache(tmpDir, lastClusterTrigger);
		this.id2image = createId2ImageCache(tmpDir);
		this.image2id = createImage2IdCache(tmpDir);
		this.domain2uk = new HashMap<String,PTableCache>();  
	}
	
	/**
	 * @return the last cluster reported by the cluster trigger.
	 */
	public int getLastCluster() {
		return lastClusterTrigger.getLastCluster();
	}

	
	/**
	 * Closes the three fixed tables and every per-domain table created so far.
	 */
	public void close() {
		id2cluster.close();
		id2image.close();
		image2id.close();
		for(PTableCache cache : this.domain2uk.values()) {
			cache.close();
		}
	}

	private static PTableCacheConfig createCacheConfig(File dir, String local) {
		File file = new File(dir, local);
		String path = file.getPath();
		PTableCacheConfig cacheSetConfig = new PTableCacheConfig().setAbsName(path);
		return cacheSetConfig;
	}

	private static PTableCache createId2ClusterCache(File dir, LastClusterTrigger lastClusterTrigger) {
		PTableCacheConfig config = createCacheConfig(dir, "xmlcont-id2cluster.ptable");
		config.setTrigger(lastClusterTrigger);
		return new PTableCache(config);
	}
	
	private static PTableCache createId2ImageCache(File dir) {
		return new PTableCache(createCacheConfig(dir, "xmlcont-id2image.ptable"));
	}
	
	private static PTableCache createImage2IdCache(File dir) {
		return new PTableCache(createCacheConfig(dir, "xmlcont-image2id.ptable"));
	}
	
	public PTableSet createRemovedTableSet() {
		File dir = this.getTmpDir();
		return new PTableSet(createCacheConfig(dir, "xmlcont-removedSet.ptable"));
	}

	public int getLastid() {
		return lastid;
	}

	public File getTmpDir() {
		return tmpDir;
	}

	private PTableCache createDomainKeysTable(String domain) {
		// Dots in the domain become underscores: com.test.Item gives
		// xmlcont-domainKeys-com_test_Item.ptable.
		String fileName = "xmlcont-domainKeys-"+domain.replace('.', '_')+".ptable";
		PTableCacheConfig createCacheConfig = createCacheConfig(this.tmpDir, fileName);
		return new PTableCache(createCacheConfig);
	}

	/**
	 * @param recordSchemaName
	 * @param fieldSchemaName
	 * @return sync info of the field.
	 */
	public FieldSyncInfo getFieldSyncInfo(String recordSchemaName, String fieldSchemaName) {
		return schema.getFieldSyncInfo(recordSchemaName, fieldSchemaName);
	}

	/**
	 * @return session ID which identifies the run.
	 */
	public long getSession() {
		return this.session;
	}

	/**
	 * @param value
	 * @return a per-thread reused id set to the given value.
	 */
	private Id getSafeId(int value) {
		// The returned object is shared by the thread and must not be kept: the next getSafeId
		// call on the same thread changes its value.
		Id id = (Id) safeId.get();
		id.value = value;
		return id;
	}

	
	private void addSort(Integer uid, KeyImage packedImage) {
		PTableCache domainCache = this.getDomainCache(packedImage.getDomainName());
		domainCache.put(uid, packedImage);
	}

	private void removeFromSort(String domainName, Integer id) {
		PTableCache domainCache = this.getDomainCache(domainName);
	    domainCache.remove(id);
	}

	
	/**
	 * image2id and id2image are kept as inverse maps, and the id also goes into its domain's
	 * table; remove undoes all three.
	 */
	private void registerImageIdPair(KeyImage packedImage, Id id) {
		this.image2id.put(packedImage, id);
		this.id2image.put(id, packedImage);
		addSort(id.getInteger(), packedImage);
	}

	public Id remove(UniqueKey key) {
		// Looks the key up without generating; when it packs to null or has no id, nothing changes
		// and null is returned.
		KeyImage image = convert2Image(key);
        KeyImage packedImage = image.pack(IndexModel.this, false);
        Id id = packedImage == null ? null : pack(packedImage, false); 
        if(id != null) {
			this.image2id.remove(packedImage);
			this.id2image.remove(id);
			// The cluster entry goes too, so getCluster gives -1 for this id afterwards.
			this.id2cluster.remove(id.getInteger());
	        String domainName = packedImage.getDomainName();
	        removeFromSort(domainName, id.getInteger());
        }
        return id;
	}
	
	/**
	 * @param id
	 * @return cluster of the id, or -1 if none is set.
	 */
	public int getCluster(int id) {
		Integer cluster = (Integer) id2cluster.get(new Integer(id));
		// -1 when no cluster was set, as for entries read as deferred.
		return cluster == null ? -1 : cluster.intValue();
	}

	private KeyImage getPackedImage(int uid) {
		Id id = getSafeId(uid);
		return (KeyImage) this.id2image.get(id);
	}

	public Id pack(KeyImage keyImage, boolean generate) {
        // When KeyImage.pack gives null, no id is looked up or created.
        KeyImage packedImage = keyImage.pack(IndexModel.this, generate);
		if(packedImage == null) return null;
		Id id = (Id) image2id.get(packedImage); 
		if(id == null) {
			// An unknown image gets lastid+1 only when generate is true; otherwise null is
			// returned and nothing is registered.
			if(!generate) return null;
			id = new Id(++lastid);
			registerImageIdPair(packedImage, id);
		}
		return id;
	}

	private PTableCache getDomainCache(String qname) {
		// Per-domain tables are created on first use and kept until close.
		PTableCache dk = (PTableCache) this.domain2uk.get(qname);
		if(dk == null) {
			dk = this.createDomainKeysTable(qname);
			domain2uk.put(qname, dk);
		}
		return dk;
	}
	
	private PTableCache getDomainCache(Domain domain) {
		return getDomainCache(domain.getQName());
	}
	
	/**
	 * @param domain
	 * @return
	 */
	public Sort getDefaultSort(Domain domain) {
		return new DefaultSort(domain);
	}

	private KeyImage convert2Image(UniqueKey key) {
		Field[] fields = key.getFields();
		Domain domain = key.getDomain();
		String domainName = domain.getQName();
		// A TransientKey is its own image: it equals only a key of the same session and id.
		if(key instanceof TransientKey) return new KeyImage(domainName, new FieldImage[] { new SimpleImage(domainName, "ID", key) }, false);
		// Each field becomes an image; a reference or composite field carries the image of its
		// target key, built recursively, or null when it has no target.
		FieldImage[] images = new FieldImage[fields.length];
		for(int i=0; i<fields.length; i++) {
			Field f = fields[i];
			switch(f.getType()) {
			case Field.SIMPLE: {
				images[i] = new SimpleImage((SimpleField) f);
				break;
			}
			case Field.REFERENCE: 
			case Field.COMPOSITE: {
				ReferenceField referenceField = (ReferenceField) f;
				UniqueKey referenceKey = referenceField.getKey(); 
				KeyImage image = referenceKey == null ? null : convert2Image(referenceKey);
				images[i] = new ReferenceUnpackedImage(referenceField, image);
				break;
			}
			default: throw new RuntimeException("Unsupported type");
			}
		}
		return new KeyImage(domainName, images, false);
	}
	
	public KeyImage unpack(int uid) {
		// uid must have a registered image, because the looked-up image is used directly.
		KeyImage packedImage = getPackedImage(uid);
		KeyImage image = packedImage.unpack(this);
		return image;
	}

	private UniqueKey image2Key(KeyImage image) {
		if(image == null) return null;
		// Transient keys stored by convert2Image come back as the same key object instead of being
		// rebuilt from the schema.
		if(image.size() == 1 && image.get(0).getValue() instanceof TransientKey) return (UniqueKey) image.get(0).getValue();
		KeyImage unpackedImage = image.unpack(IndexModel.this);
		String domainName = unpackedImage.getDomainName();
		Domain domain;
		try {
			domain = schema.getDomain(domainName);
		} catch (ContainerException e) {
			throw new RuntimeException(e);
		}
		int size = unpackedImage.size();
		ExchangeAbstractField[] fields = new ExchangeAbstractField[size];
		for(int i=0; i<size; i++) {
			FieldImage fieldImage = unpackedImage.get(i);
			String fieldDomainName = fieldImage.getDomainName();
			String fieldName = fieldImage.getName();
			FieldSyncInfo fieldSyncInfo = schema.getFieldSyncInfo(fieldDomainName, fieldName);
			// Each field image becomes an exchange field of the type given by the schema;
			// reference fields recurse into their target image.
			ExchangeAbstractField field = ExchangeAbstractField.createField(fieldSyncInfo);
			fields[i] = field;
			int type = field.getType();
			switch(type) {
			case Field.SIMPLE: {
				((ExchangeSimpleField)field).setValue(fieldImage.getValue());
				break;
			}
			case Field.REFERENCE:
			case Field.COMPOSITE: {
				KeyImage referenceImage = (KeyImage) fieldImage.getValue();
				UniqueKey uniqueKey = image2Key(referenceImage);
				((ExchangeReferenceField)field).setKey(uniqueKey);
				break;
			}
			default: throw new RuntimeException("Unsupported field type");
			}
		}
		return new ExchangeUniqueKey(domain, fields);
	}

	public UniqueKey getUk(int id) {
		KeyImage image = unpack(id);
		return image2Key(image);
	}

	/**
	 * An entry without key fields (a desk without unique fields) is known by its id alone, as a
	 * TransientKey of this session, as IndexImpl does; so each entry keeps its own image.
	 */
	KeyImage transientImage(String domainName, int uid) {
		try {
			// The key uses this model's session, so its image equals only one built for the same
			// uid in this model.
			return convert2Image(new TransientKey(schema.getDomain(domainName), new Integer(uid), session));
		} catch (ContainerException e) {
			throw new RuntimeException(e);
		}
	}
	
	public Id getId(UniqueKey uniqueKey, boolean generate) {
		if(uniqueKey == null) return null;
		KeyImage keyImage = convert2Image(uniqueKey);
		return pack(keyImage, generate);
	}

	/**
	 * @param id
	 * @param cluster
	 */
	public void setCluster(Integer id, int cluster) {
		this.id2cluster.put(id, new Integer(cluster));
	}

	/**
	 * @param uid
	 * @param cluster
	 * @param packedImage
	 * @param removed 
	 */
	public Id addImage(int uid, String cluster, KeyImage packedImage, boolean removed) {
		// Ids from the stored index are used as given, and lastid grows to cover them.
		this.lastid = Math.max(this.lastid, uid);
		Id id = new Id(uid);
		if(removed) {
			// A removed entry deletes what was registered earlier for uid, found through its key;
			// the image read for this entry is not used, so uid must already have an image.
			UniqueKey uk = this.getUk(uid);
			this.remove(uk);
		} else {
			// The cluster text must be numeric; null leaves no cluster recorded.
			if(cluster != null) 	this.setCluster(id.getInteger(), Integer.parseInt(cluster));
			registerImageIdPair(packedImage, id);
		}
		return id;
	}
	
	public Iterator<Entry> entryIterator() throws IOException {
		// Each entry has a KeyImage as key and an Id as value, in the table's own order.
		return image2id.getPtable().entryIterator();
	}

	private class DefaultSort implements Sort {
		private static final long serialVersionUID = -1309858305076885431L;
		private final Domain domain;
		private final List<UniqueKey> list;

		/**
		 * @param domain
		 */
		public DefaultSort(Domain domain) {
			this.domain = domain;
			// The list is built once here from the ids in the domain's table, in table key order,
			// each turned into a key by getUk; later adds or removes are not seen.
			PTableCache dk = getDomainCache(domain);
			PTable ptable = dk.getPtable();
			try {
				long size = ptable.size();
				// The long size is cast to int only for the initial capacity.
				this.list = new ArrayList<UniqueKey>((int)size);
				Iterator it = ptable.keyIterator();
				for(;it.hasNext();) {
					Integer uid = (Integer) it.next();
					UniqueKey uk = getUk(uid);
					list.add(uk);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ixnovia.plaant.sync.Sort#getDomain()
		 */
		public Domain getDomain() {
			return this.domain;
		}

		/* (non-Javadoc)
		 * @see com.ixnovia.plaant.sync.Sort#getSize()
		 */
		public int getSize() {
			return list.size();
		}

		/* (non-Javadoc)
		 * @see com.ixnovia.plaant.sync.Sort#getKey(int)
		 */
		public UniqueKey getKey(int pos) {
			return (UniqueKey) list.get(pos);
		}
	}
}
