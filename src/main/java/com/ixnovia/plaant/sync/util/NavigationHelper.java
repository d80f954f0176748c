/*
 * Follows dot-separated paths of field names from a root record to reach a nested record or a
 * simple field's value. Each segment is matched against the current record's fields by local name.
 * A matching field must be a reference field, and its referenced record becomes the current
 * record. The static methods wrap a one-off instance around the given parent record.
 */
package com.ixnovia.plaant.sync.util;

import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.util.db.fsdb.StringTokenizer;

public class NavigationHelper {
	
	protected Record parentRecord;
	
	public NavigationHelper(
		Record parentRecord
	) {
		this.parentRecord = parentRecord;	
	}

	/**
	 * For example, "a.b" from the root goes through reference field a to record A, then through
	 * field b in A to record B. A segment that matches no field is skipped, and the current record
	 * stays the same.
	 */
	public Record getRecord(String pathToChild) {
		Record pRec = parentRecord;
		
		StringTokenizer tokenizer = 
			new StringTokenizer(pathToChild, ".");
		
		while (tokenizer.hasMoreTokens()) {
			// This catches a null parentRecord and a null referenced record from the previous
			// segment, so the walk stops with null instead of failing.
			if (pRec == null) {
				return null;
			}
				
			String fieldName = tokenizer.nextToken();
			Field[] flds = pRec.getFields();
			int ll = flds.length;
			for (int i = 0; i < ll; i++) {
				Field field = flds[i];
				if (field.getLocalName().equals(fieldName)) {
					// type 1 is a reference field
					if (field.getType() == Field.REFERENCE) {
						pRec = ((ReferenceField) field).getReferencedRecord();
					}
					else {
						// Only reference fields can be followed, so naming any other field
						// mid-path is an error that reports the field and its record's domain.
						throw new IllegalStateException(
							"field '" + field.getLocalName() + "'" +
							" in '" + pRec.getDomain().getQName() + "'" +
							" is not reference field");
					}
					break;
				}		
			}
							
		}
		
		return pRec;
	}

	/**
	 * Every segment except the last is followed as in getRecord. The last segment names a simple
	 * field on the reached record. For example, "a.b.c" follows a and b, then reads c.
	 */
	public Object getValue(String pathToValue) {
		Record pRec = parentRecord;
		
		StringTokenizer tokenizer = 
			new StringTokenizer(pathToValue, ".");
			
		// Tokens are counted before any are consumed, so the loop stops one short and leaves the
		// last token for the value lookup.
		int size = tokenizer.countTokens();
		for (int i = 0; i < size - 1; i++) {
			if (pRec == null) {
				return null;
			}
			
			String fieldName = tokenizer.nextToken();
			Field[] flds = pRec.getFields();
			for (int j = 0, lj = flds.length; j < lj; j++) {
				Field field = flds[j];
				if (field.getLocalName().equals(fieldName)) {
					// type 1 is a reference field
					if (field.getType() == Field.REFERENCE) {
						pRec = ((ReferenceField) field).getReferencedRecord();
						if (pRec == null) {
							return null;
						}
					}
					else {
						throw new IllegalStateException(
							"field '" + field.getLocalName() + "'" +
							" in '" + pRec.getDomain().getQName() + "'" +
							" is not reference field");
					}
					break;
				}		
			}
			
		}
		
		// The one remaining token is the simple field's name on the record reached.
		return pRec.getSimpleField(tokenizer.nextToken()).getValue();
	}
	
	public static Record getRecord(Record parentRec, String pathToChild) {
		NavigationHelper helper = new NavigationHelper(parentRec);
		return helper.getRecord(pathToChild);
	}
	
	public static Object getValue(Record parentRec, String pathToValue) {
		NavigationHelper helper = new NavigationHelper(parentRec);		
		return helper.getValue(pathToValue); 	
	}
}
