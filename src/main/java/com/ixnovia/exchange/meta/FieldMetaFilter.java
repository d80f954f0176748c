/*
 * Predicate over FieldMeta; ACCEPT_ALL returns true for every input.
 */
package com.ixnovia.exchange.meta;

public interface FieldMetaFilter {
	boolean accept(FieldMeta fieldMeta);
	FieldMetaFilter ACCEPT_ALL = new FieldMetaFilter() {
		public boolean accept(FieldMeta fieldMeta) {
			return true;
		}		
	};
}
