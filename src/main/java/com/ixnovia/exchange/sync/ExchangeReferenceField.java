/*
 * Reference field whose value is the unique key of another record; the referenced record itself is
 * fetched, created or removed through the query engine of the field's config.
 */
package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.UniqueKey;

public class ExchangeReferenceField extends ExchangeAbstractReferenceField implements ReferenceField {
	
	private static final long serialVersionUID = 3529842467693589039L;
	private UniqueKey value;

	public ExchangeReferenceField(FieldSyncInfo fieldSchema) {
		this(null,fieldSchema);
	}
	
	public ExchangeReferenceField(ExchangeConfig config, FieldSyncInfo fieldSchema) {
		super(config,fieldSchema);
	}

	public UniqueKey getValue() {
		return getKey();
	}

	public int getType() {
		return REFERENCE;
	}

	public Object accept(FieldVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	public UniqueKey getKey() {
		return value;
	}

	public void setKey(UniqueKey key) {
		this.value = key;
	}

	/**
	 * Fetched from the query engine on every call; nothing is cached in the field.
	 */
	public Record getReferencedRecord() {
		return getQueryEngine().getRecord(getKey());
	}

	/**
	 * Creates a record in the namespace named by the referenced domain's qualified name and points
	 * this field at the new record's key.
	 */
	public Record createReferencedRecord() {
		String name = getReferencedDomain().getQName();
		ExchangeRecord record = getQueryEngine().createRecord(name);
		UniqueKey key = record.getKey();
		this.setKey(key);
		return record;
	}
	
	public void removeReferencedRecord() {
		UniqueKey key = getKey();
	    // Does nothing when no key is set; otherwise it removes the record and clears the key so
	    // the field no longer points at it.
	    if (key != null) {
	      getQueryEngine().removeRecord(key);
	      this.setKey(null);
	    }
	}
}
