package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Record;

/**
 * Controller which controls merge of records by doing usefull actions
 * before and after merge, creates insert or merge operation.
 *  
 */
public interface MergeHandler {
	/**
	 * this is invoked when merge starts
	 * @param merger the DefaultMerger that will use this handler. 
	 * This can be used to invoke insert and delete into container of source record 
	 */
	public void onStartMerge( DefaultMerger merger );
	/**
	 * this is invoked when merge ends - this is useful to supply any action needed toafter merge 
	 * @param merger the DefaultMerger that will use this handler. 
	 * This can be used to invoke insert and delete into container of source record 
	 */
	public void onEndMerge( DefaultMerger merger );
	/**
	 * Performs merge of source record into target record
	 * @param merger the DefaultMerger that will use this handler. 
	 * This can be used to invoke insert and delete into container of source record 
	 * @param target the destination record
	 * @param source the source record
	 * @param toUpload exporter of records to upload
	 * @return merged record
	 */
	public Record doMerge( DefaultMerger merger, Record target, Record source, Exporter toUpload );
	/**
	 * performs insert of a new record source record into target container
	 * @param merger merger instance that controls and manages this handler
	 * @param source record to upload
	 * @param toUpload exporter of records to upload
	 * @return created record instancce
	 */
	public Record doInsert( DefaultMerger merger, Record source, Exporter toUpload );
}
