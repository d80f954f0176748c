/*
 * Composite field that reuses the reference-field key handling, reports COMPOSITE as its type and
 * reads its composite record through the query engine lookup by key.
 */
package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;

public class ExchangeCompositeField extends ExchangeReferenceField implements CompositeField {
	private static final long serialVersionUID = -8331747771762285346L;

	/**
	 * @param config
	 * @param fieldSchema
	 */
	public ExchangeCompositeField(ExchangeConfig config, FieldSyncInfo fieldSchema) {
		super(config,fieldSchema);
	}
	
    public ExchangeCompositeField(FieldSyncInfo fieldSchema) {
    	super(fieldSchema);
    }

    public int getType() {
    	return COMPOSITE;
    }

    /**
     * Overridden so that overload resolution on the visitor uses this class's static type, not
     * that of the reference field class.
     */
    public Object accept(FieldVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    public Record getCompositeRecord() {
    	return getReferencedRecord();
    }

}
