/*
 * Logs each failed record and its throwable, and answers every criticality question with one flag:
 * when true every exception aborts the merge, when false the merger logs it and continues.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.Record;

import java.io.Serializable;
import java.util.logging.Logger;

/** Default merge error handler
 *
 */
public class DefaultMergeErrorHandler implements MergeErrorHandler, Serializable {
    private static Logger Log = Logger.getLogger(DefaultMergeErrorHandler.class.getName());

    private boolean critical;

    public DefaultMergeErrorHandler(final boolean critical) {
        this.critical = critical;
    }

    public void handleError(final Throwable throwable, final Record rec) {
        Log.severe("Problem with record " + rec);
        // Logger.throwing records at FINER level, so the stack trace appears only when that level
        // is enabled.
        Log.throwing(getClass().getName(), "handleError", throwable);
    }

    public boolean isCriticalException(final Exception e, final Record rec) {
        return critical;
    }

    public void setCritical(final boolean critical) {
    	this.critical = critical;
    }
}
