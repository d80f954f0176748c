package com.ixnovia.plaant.sync.impl.queue;

import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordIterator;

import java.util.concurrent.BlockingQueue;

/**
 * RecordIterator iterating over records from a queue which is fed by a thread.
 */
public class QueueRecordIterator implements RecordIterator {
    
    /**
     * Compared by identity, so producers must queue this very instance to end iteration.
     */
    public static final Object END = new Object();
    
    private final Thread thread;
    private final BlockingQueue queue;

    public QueueRecordIterator(Thread thread, BlockingQueue queue) {
        this.thread = thread;
        this.queue = queue;
    }
    
    /**
     * Blocks until a record or END arrives and returns null for END. A failure the feeding thread
     * queued before END is thrown, wrapped unchecked. The threads shown queue one END only, so
     * calling again after null blocks.
     */
    public Record next() {
        try {
            Object object = queue.take();
            if (object == END) {
                return null;
            } else if (object instanceof Exception) {
                throw new RuntimeException((Exception) object);
            } else {
                return (Record) object;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Must be called before next(), or next() waits on a queue nothing fills.
     */
    public void start() {
        thread.start();
    }
    
    public void interrupt() {
        thread.interrupt();
    }

    public void join(long millis) throws InterruptedException {
        thread.join(millis);
    }

}
