package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.Record;

/**
 * Controller interface which defines handler for merge
 * exceptions occurred during merge.
 */
public interface MergeErrorHandler {
	/**
	 * Decides whether the exception is critical for the merge.
	 * @param ex	the exception
	 * @param rec	record being synchronized
	 * @return	<code>true</code> if the exception is critical
	 */
	public boolean isCriticalException( Exception ex, Record rec );
	/**
	 * handles error and does appropriate actions
	 * @param ex	exception that has occured during merging
	 * @param rec	record being synchronized
	 */
	public void handleError( Throwable ex, Record rec );
}
