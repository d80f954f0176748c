package com.ixnovia.plaant.sync.impl.queue;

import com.ixnovia.plaant.sync.Merger;
import com.ixnovia.plaant.sync.Synchronizer;
import com.ixnovia.plaant.sync.impl.DefaultSynchronizer;

/**
 * Factory creating a <code>QueueRecordExporter</code>, whose records are
 * processed by a Synchronizer running in its own thread.
 */
public class QueueRecordExporterFactory {

    /**
     * Creates the Synchronizer run by the QueueRecordExporter.
     */
    protected Synchronizer createSynchronizer() {
        return DefaultSynchronizer.newInstance();
    }

    public QueueRecordExporter createQueueRecordExporter(Merger merger) {

        final Synchronizer synchronizer = createSynchronizer();
        // The constructor has already started the consuming thread. The caller ends it with
        // putEndMark, or the thread stays blocked on take.
        final QueueRecordExporter exporter =
                new QueueRecordExporter(synchronizer, merger);

        return exporter;
    }
        
}
