package com.ixnovia.plaant.sync.impl.queue;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Synchronizer;
import com.ixnovia.plaant.sync.impl.DefaultMerger;
import com.ixnovia.plaant.sync.impl.DefaultSynchronizer;
import com.ixnovia.plaant.sync.impl.MonitorExporter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Factory to create QRIs monitoring an Exporter, which creates a queue used by
 * QRIs implementation.
 */
public class MonitorRecordIteratorFactory {

    /**
     * Bounds the queue: the synchronizing thread blocks once 100 records are waiting for the
     * consumer.
     */
    private static final int QUEUE_SIZE = 100;

    /**
     * Creates a queue for getting records from a queue RI.
     */
    protected BlockingQueue createBlockingQueue() {
        return new ArrayBlockingQueue(QUEUE_SIZE);
    }

    /**
     * Creates a merger used by the Synchronizer.
     */
    protected DefaultMerger createMerger() {
        return new DefaultMerger(null);
    }

    /**
     * Creates a Synchronizer to process Exporter.accept. 
     */
    protected Synchronizer createSynchronizer() {
        return DefaultSynchronizer.newInstance();
    }
    
    /**
     * Creates a QueueRecordIterator.
     */
    public QueueRecordIterator createQueueRecordIterator(Exporter exporter) {

        final DefaultMerger merger = createMerger();
        final BlockingQueue queue = createBlockingQueue();
        final QueueRIMonitor monitor = new QueueRIMonitor(queue);
        final Exporter monitorExporter = new MonitorExporter(exporter, monitor);
        final Synchronizer synchronizer = createSynchronizer();
                
        // The thread is not started here; QueueRecordIterator.start starts it.
        Thread t = new Thread() {
            public void run() {
                try {
                    // An interrupt before synchronizing skips the work, but the finally block
                    // still ends the iterator.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new ContainerException("Interrupted");
                    }
                    // Intercept records
                    synchronizer.synchronize(monitorExporter, merger);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Queued before the end mark, so the consumer's next() throws it instead of
                    // ending as if every record had come.
                    monitor.putFailure(e);
                } finally {
                    // Always queued, even after an exception, so the consumer's next() returns
                    // null instead of blocking forever.
                    monitor.putEndMark(); // Finish QueueRecordIterator
                }
            }
        };
        
        return new QueueRecordIterator(t, queue);
    }

}
