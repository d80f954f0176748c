/*
 * Resolves reference and table fields by asking an Exporter for each record by its unique key,
 * instead of using a record already held by the field. Table fields yield a lazy array that keeps
 * only the keys and calls the exporter again each time a record is requested.
 */
package com.ixnovia.exchange.getters;

import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

/**
 * A reference getter that uses an {@link Exporter} to retrieve {@link Record}s
 * referenced by a field.
 */
public class ExporterReferenceGetter implements ReferenceGetter {

	/**
	 * The exporter to be used
	 */
    private final Exporter exporter;
	
    /**
     * Default constructor
     * @param exporter The given exporter
     */
	public ExporterReferenceGetter(Exporter exporter) {
		this.exporter = exporter;
	}
	
	public Record getReferencedRecord(final ReferenceField field) {
		try {
            UniqueKey key = field.getKey();
            // A field without a key resolves to null without calling the exporter; the checked
            // ContainerException is wrapped unchecked because the interface method declares none.
            return key == null ? null : exporter.get(key);
        } catch (ContainerException e) {
            throw new RuntimeException(e);
        }
	}

	public RecordsArray getTableRecords(final TableField field) {
		UniqueKey[] keys = field.getKeys();
		return new MyRecordsArray(keys);
	}

    private class MyRecordsArray implements RecordsArray {
		
		private UniqueKey[] keys;

		public MyRecordsArray(UniqueKey[] keys) {
			this.keys = keys;
		}
		
		public int getSize() {
			return keys.length;
		}

		public Record getRecord(int index) {
			try {
                return exporter.get(keys[index]);
            } catch (ContainerException e) {
                throw new RuntimeException(e);
            }
		}
	}
}
