/*
 * Drives one synchronization: it opens the merger, lets the exporter visit every record with this
 * object as visitor, and hands each record to the merger. The exporter is also passed as the
 * visitor data, so visit can give it to merge for resolving references.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Merger;
import com.ixnovia.plaant.sync.MergerException;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.Synchronizer;

/** Default implementation of <code>Synchronizer</code>.
 *
 */
public class DefaultSynchronizer implements RecordVisitor, Synchronizer {

    private Merger merger;

    /*************************************************************************
     * Constructors
     *************************************************************************/

    private DefaultSynchronizer() {
    }

    public static Synchronizer newInstance() {
        return new DefaultSynchronizer();
    }

    /*************************************************************************
     * Synchronizer and RecordVisitor Interface Implementation
     *************************************************************************/

    public void synchronize(final Exporter e, final Merger m) throws ContainerException {
        merger = m;
        merger.startMerge();
        e.accept(this, e);
        // endMerge is reached only when accept returns normally.
        merger.endMerge();
    }

    public Object visit(final Record rc, final Object data) {
        try {
            merger.merge(rc, (Exporter)data);
            return data;
        } catch (final MergerException e) {
            // visit declares no checked exception, so a MergerException is rethrown unchecked and
            // stops the export.
            throw new RuntimeException(e);
        }
    }
}
