/*
 * Holds an integer id with a removed flag; only the flag can change after construction, and
 * instances are Serializable.
 */
package com.ixnovia.plaant.sync.impl.xml;

import java.io.Serializable;

public class IdWrapper implements Serializable {

	private static final long serialVersionUID = 4718333928615925118L;

	private boolean removed;
	private int id;
	
	public IdWrapper (boolean removed, int id) {
		this.removed = removed;
		this.id = id;
	}
	
	public boolean isRemoved () {
		return removed;
	}

	public int getId () {
		return id;
	}

	public void setRemoved (boolean removed) {
		this.removed = removed;
	}
}
