package com.ixnovia.reports.persistence;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.job.Block;

/**
 * Receives the blocks of a finished report and stores them.
 */
public interface Destination {

    public void onInitialize() throws ReportException;

    public void onData(Block block) throws ReportException;

    public void onFinished() throws ReportException;

    public void cancel() throws ReportException;
}
