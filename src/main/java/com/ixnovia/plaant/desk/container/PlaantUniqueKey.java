/*
 * Record key used by the desk containers, adding a deleted flag, a numeric primary key, a public
 * clone and a metastate map.
 */
package com.ixnovia.plaant.desk.container;

import com.ixnovia.plaant.sync.UniqueKey;

import java.util.Map;

public interface PlaantUniqueKey extends UniqueKey, Cloneable {
	
	public void setDeleted(boolean deleted);
	
	public boolean isDeleted();
	
	public Number getPrimaryKey();
	
	public Object clone();
			
	public Map getMetastate();
	
}
