package com.ixnovia.exchange.io;

import com.ixnovia.exchange.getters.ReferenceGetter;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Merger;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.UniqueKeyMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * An abstract class to implement {@link TableField} and {@link ReferenceField}
 * resolution in a streaming friendly way. It uses a {@link ReferenceAnalyser}
 * to build a closure cache, resetted each time a new closure or root record is
 * accepted.
 */

public abstract class AbstractClosureMerger implements Merger {

	private final ClosureReferenceGetter closureCache = new ClosureReferenceGetter(); 
	
	public abstract void notifyStartMerge(); 
	
	public abstract void notifyEndMerge();
	
	/**
	 * The getter is cleared as soon as this returns, so its records, root and used domains must
	 * not be kept past the call.
	 */
	public abstract void mergeClosure(ClosureReferenceGetter closureCache);
	
	public void startMerge() {
		notifyStartMerge();
	}
	
	public void endMerge() {
		// After any merge() the cache holds at least a root, so the last closure is only merged
		// here; skipping endMerge loses it.
		if (!closureCache.isEmpty()) {
			mergeClosure(closureCache);
			closureCache.clear();
		}
		
		notifyEndMerge();
	}

	/**
	 * accepts() makes the record the root when the cache is empty. Otherwise a record outside the
	 * closure first flushes the current closure; clear must come before setRoot, which throws if
	 * the cache still holds records.
	 */
	public void merge(Record record, Exporter exporter) {
		
		// if record does not belong to closure cache => resolve closure cache
		if(!closureCache.accepts(record)) {
			
			// resolve closure cache
			mergeClosure(closureCache);
			closureCache.clear();
			
			// new closure cache
			closureCache.setRoot(record);				
		}
	}
	
	
	public static class ClosureReferenceGetter implements ReferenceGetter {
		private final ClosureCache closureCache = new ClosureCache();
		
		private boolean  isEmpty() {
			return closureCache.isEmpty();
		}
		
		private boolean accepts(Record record) {
			return closureCache.accepts(record);
		}
		
		private void setRoot(Record root) {
			closureCache.setRoot(root);
		}
		
		private void clear() {
			closureCache.clear();
		}
		
		private Record getRecordFromCache(UniqueKey key) {
			return closureCache.getRecord(key);
		}
		
		public Collection<Domain> getUsedDomains() {
			// This is a live read-only view of the set, emptied by clear(); copy it if it must
			// outlive mergeClosure.
			return closureCache.unmodifiableUsedDomains;
		}
        public Record getRoot() {
            return closureCache.getRoot();
        }

		public Record getReferencedRecord(ReferenceField field) {
			UniqueKey key = field.getKey();
			// Gives null for a key outside the closure and for a key reached by reference whose
			// record has not arrived yet.
			return getRecordFromCache(key);
		}
		
		public RecordsArray getTableRecords(TableField field) {
			return new TableRecordsArray(field.getKeys());
		}
		
		class TableRecordsArray implements RecordsArray {
			private final UniqueKey[] keys;
			
			public TableRecordsArray(UniqueKey[] keys) {
				this.keys = keys;
			}

			public int getSize() {
				// A null key array is treated as an empty table.
				return keys == null ? 0 : keys.length;
			}

			public Record getRecord(int index) {
				UniqueKey key = keys[index];
				return getRecordFromCache(key);
			}
			
		}
	}
	
	
	/**
	 * In closure cache, records are populated according their references.<br>
	 * 
	 */
	static class ClosureCache {
		private final ReferenceAnalyser referenceAnalyser = new ReferenceAnalyser();
		private final UniqueKeyMap<Record> cache = new UniqueKeyMap<Record>();
		
		// collect used domains
		private final Set<Domain> usedDomains = new HashSet<Domain>();
		private final Collection<Domain> unmodifiableUsedDomains = Collections.unmodifiableCollection(usedDomains);
		
		private Record main;
		
		
		/**
		 * Add record to cache. The method should be used for referenced record
		 * @param key
		 * @param record
		 */
		private void set(UniqueKey key, Record record) {
			// Storing the entry before analysing it means a reference back to this key finds it
			// present and is not added again.
			cache.put(key, record);
			// build the closure
			referenceAnalyser.analyse(key);
			if (record != null)
				referenceAnalyser.analyse(record);
		}
		
		/**
		 * Only fills a null placeholder; when a record for the key is already cached, the first
		 * one is kept.
		 */
		private void replaceNull(UniqueKey key, Record record) {
			Record old = cache.get(key);
			if (old == null)
				set(key, record);
		}
		
		private void assertCacheIsEmpty() {
			if (!cache.isEmpty())
				throw new RuntimeException("Cache contains records!");
		}
		
		/**
		 * Set root of cache
		 * @param main
		 */
		private void setRoot(Record main) {
			assertCacheIsEmpty();
			this.main = main;
			UniqueKey key = main.getKey();
			set(key, main);
		}
		
        private boolean addDomain(Domain domain) {
            return usedDomains.add(domain);
        }
        
		public void clear() {
			main = null;
			cache.clear();
			usedDomains.clear();
		}

        public Record getRoot() {
            return main;
        }
        
        public Record getRecord(UniqueKey key) {
            return cache.get(key);
        }
        
		public boolean isEmpty() {
			return cache.isEmpty();
		}

		/**
		 * A record belongs to the closure only if its key was reached from the root or from a
		 * record already accepted.
		 */
		public boolean accepts(Record record) {
			
			if (isEmpty()) {
				setRoot(record);
				return true;
			}
			
			UniqueKey key = record.getKey();
			if (cache.containsKey(key)) {
				// replaceNull is required here if the record is a composite(in origin) but is referenced first as a reference(in other table). 
				//Ex: LienComptable[LienFamille] as Composite  (created_if_not_exist) referenced by Entite[LienFamille]...
				replaceNull(key, record);
				return true;
			}

			return false;
		}
		
		/**
		 * all fields except composite lead to new leaf. While composite lead to new node.
		 */
		class ReferenceAnalyser implements FieldVisitor {

			public void analyse(UniqueKey key) {
				key.acceptFields(this, null);
			}

			public void analyse(Record record) {
				record.acceptFields(this, null);
			}

			/**
			 * Only unseen keys are stored and analysed, which ends the recursion on reference
			 * cycles; null keys are ignored.
			 */
			private void addNewKeyOnly(UniqueKey key) {
				if (key != null && !cache.containsKey(key)) {
                    // add a null record to registry for sub closure
                    set(key, null);
                }
			}
			
			public Object visit(SimpleField sf, Object data) {
				// The set drops duplicate domains.
				addDomain(sf.getDomain());
				return data;
			}

			public Object visit(BinaryField bf, Object data) {
				addDomain(bf.getDomain());
				return data;
			}

			public Object visit(ReferenceField rf, Object data) {
				addDomain(rf.getDomain());
                UniqueKey key = rf.getKey();
                addNewKeyOnly(key);
				return data;
			}

			public Object visit(CompositeField cf, Object data) {
				addDomain(cf.getDomain());
                UniqueKey key = cf.getKey();
				addNewKeyOnly(key);
                // stop visiting since we already added the key of given record
				return null;
			}

			public Object visit(TableField tf, Object data) {
				addDomain(tf.getDomain());
				UniqueKey[] keys = tf.getKeys();
				for (int i = 0; keys != null && i < keys.length; i++) {
					UniqueKey key = keys[i];
                    addNewKeyOnly(key);
				}
				return data;
			}

			
		}
		
		
	}

}
