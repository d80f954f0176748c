/*
 * Fixed set of four container-kind constants (rows, columns, tabs and components), numbered 0 to 3
 * in declaration order.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class ItemsTypeHolding implements Serializable {
	static final long serialVersionUID=1001;
	
	private ItemsTypeHolding() {  
	}
	
	public static final ItemsTypeHolding ROWS_CONTAINER = new ItemsTypeHolding();	
	public static final ItemsTypeHolding COLUMNS_CONTAINER = new ItemsTypeHolding();
	public static final ItemsTypeHolding TABS_CONTAINER = new ItemsTypeHolding();
	public static final ItemsTypeHolding COMPONENTS_CONTAINER = new ItemsTypeHolding();
	
	public static final ItemsTypeHolding[] TYPES = {ROWS_CONTAINER, COLUMNS_CONTAINER, TABS_CONTAINER, COMPONENTS_CONTAINER}; 
	
	// keeps the constants unique after deserialization
	Object readResolve() throws ObjectStreamException {
		// The serialized ordinal picks the shared instance, so TYPES must list the constants in
		// declaration order.
		return TYPES[ordinal]; 
	}
	
	/**
	 * This initializer runs after all four constants exist, so resetting to 0 leaves their
	 * ordinals as they are.
	 */
	private static int nextOrdinal = 0;
	private final int ordinal = nextOrdinal++;
	
}
