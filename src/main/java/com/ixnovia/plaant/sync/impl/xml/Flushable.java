package com.ixnovia.plaant.sync.impl.xml;

import java.util.Map;

/**
 * Specifies that this object has data which may be written to disk
 */
public interface Flushable {

	/**
	 * Flushs the data of this pool
	 * 
	 * @param maxRecords	the maximum number of records to write
	 */
	public void flush (int maxRecords) throws Exception;

	/**
	 * Returns the xml pool configuration
	 * 
	 * @return the xml pool configuration
	 */	
	public XMLPoolConfiguration getConfig ();

	/**
	 * Returns the namespace cache for this pool
	 * 
	 * @return the namespace cache
	 */	
	public NSCache getNSCache ();

	/**
	 * Returns the collection of buffered records to flush to disk
	 * 
	 * @return a map of buffered records
	 */	
	public Map getBuffer ();
}
