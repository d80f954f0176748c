package com.ixnovia.exchange.getters;

import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.TableField;

/**
 * This class asks the fields themselves for their referenced records.<br>
 * Use this getter if you know for sure that fields are resolved.
 */
public class FieldReferenceGetter implements ReferenceGetter {

	/**
	 * Holds no state, so one shared instance is enough.
	 */
	public final static FieldReferenceGetter INSTANCE = new FieldReferenceGetter();

	protected FieldReferenceGetter() {
	}

	public Record getReferencedRecord(ReferenceField field) {
		// Performs no lookup of its own; the field must already hold its resolved record.
		return field.getReferencedRecord();
	}

    public RecordsArray getTableRecords(TableField field) {
        return field.getTableRecordsArray();
    }
}
