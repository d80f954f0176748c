package com.ixnovia.plaant.sync.impl.queue;

import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.impl.MonitorExporter;

import java.util.concurrent.BlockingQueue;

/**
 * Monitor used to process records pulled by a Synchronizer. The records are
 * stored in a queue, which is read by a QueueRecordIterator.
 */
public class QueueRIMonitor implements MonitorExporter.Monitor {
        
    private final BlockingQueue queue;         

    public QueueRIMonitor(BlockingQueue queue) {
        this.queue = queue;
    }

    /**
     * A BlockingQueue rejects null elements, so null records are reported and dropped instead of
     * queued.
     */
    public void recordPulled(Record rec) {
        try {
            if (rec != null) {
                queue.put(rec);
            } else {
                System.err.println("QueueRIMonitor:: Cannot insert 'Record == null'");
            }
        } catch (InterruptedException e) {
            // Rethrown unchecked because the monitor callback declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the producer's failure to the queue; the consumer's next() throws it.
     */
    public void putFailure(Exception failure) {
        try {
            queue.put(failure);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes END mark to the queue to release the consumer blocking on the
     * queue.  
     */ 
    public void putEndMark() {
        try {
            queue.put(QueueRecordIterator.END);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
