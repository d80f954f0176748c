/*
 * Exporter whose records arrive through a bounded blocking queue. The constructor starts a thread
 * that runs the Synchronizer over this exporter, so accept and get take from the queue on that
 * thread. Meanwhile a producer calls putRecordToQueue and, at the end, putEndMark. END closes the
 * stream, after which putEndMark waits for the thread and rethrows any synchronizer failure as
 * IllegalStateException.
 */
package com.ixnovia.plaant.sync.impl.queue;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Merger;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.Synchronizer;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Exporter fed through a queue; a Synchronizer consumes it in its own thread.
 */
public class QueueRecordExporter implements Exporter {

    private static final int QUEUE_SIZE = 100;
    /**
     * Compared by identity; every other object taken from the queue is cast to Record.
     */
    public static final Object END = new Object();
  
    private final Synchronizer synchronizer;
    private final Merger merger;
    
    private final BlockingQueue queue;
    private Thread thread;
    private boolean closed;
    /**
     * Written by the synchronizer thread and read by the producer in checkFailure, hence volatile.
     */
    private volatile ContainerException failure;
    
    
    public QueueRecordExporter(Synchronizer synchronizer, Merger merger) {
        this(new ArrayBlockingQueue(QUEUE_SIZE), synchronizer, merger);
    }

    public QueueRecordExporter(BlockingQueue queue, Synchronizer synchronizer, Merger merger) {
        this.queue = queue;
        this.synchronizer = synchronizer;
        this.merger = merger;
        
        // The thread starts inside the constructor, so the synchronizer may call accept before
        // construction finishes.
        start();
    }

    private void start() {
        thread = new Thread() {
            public void run() {
                try {
                    synchronizer.synchronize(QueueRecordExporter.this, merger);
                } catch (ContainerException e) {
                    failure = e;
                    // Clearing frees room, so a producer blocked in queue.put returns, and its
                    // next putRecordToQueue then throws.
                    queue.clear();
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
    
    public void interrupt() {
        this.thread.interrupt();
    }
    
    public void join(long millis) throws InterruptedException {
        this.thread.join(millis);
    }
    
    public void putRecordToQueue(Record record) throws InterruptedException {
        checkFailure();
        queue.put(record);
    }

    private void checkFailure() {
        if (failure != null) {
            throw new IllegalStateException("Synchronizer failed", failure);
        }
    }
        
    public Object accept(RecordVisitor rv, Object data) throws ContainerException {
        try {
        
            // The loop ends only on END, returning the data from the last visit.
            this.closed = false;
            
            while (!closed) {
                
                Object object = queue.take();
                
                if (object == END) {
                    closed = true;
                    return data;
                }
                
                Record record = (Record) object;

                // Each visit's result is passed to the next visit; with a counting visitor, three
                // records turn 0 into 3.
                data = rv.visit(record, data);
                
            }

            return data;
            
        } catch (InterruptedException e) {
            throw new ContainerException(e);
        }
    }

    public Record get(UniqueKey uk) throws ContainerException {

        // The key is ignored and the next queued record is returned in arrival order; after END,
        // get returns null without blocking.
        if (!closed) {
            try {
                Object object = queue.take();

                if (object == END) {
                    closed = true;
                    return null; 
                }
                
                return (Record) object;
                
            } catch (InterruptedException e) {
                throw new ContainerException(e);
            }
        }
        
        return null;
    }

    
    /**
     * Sends END Object to notify the consuming thread to finish processing,
     * then waits for that thread to finish.
     */
    public void putEndMark() throws InterruptedException {
        // END goes in after every earlier record, so the thread visits them all before stopping;
        // join(0) waits with no time limit.
        queue.put(END);
        join(0); // Wait for the thread, which can be waiting on queue.take     
        // Checked only after the thread has ended, so a failure raised while draining is reported.
        checkFailure();
    }
    
}
