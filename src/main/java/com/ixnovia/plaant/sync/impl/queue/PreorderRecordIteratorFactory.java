package com.ixnovia.plaant.sync.impl.queue;

import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.UniqueKeyMap;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Factory to create a QRI operating over an Exporter. The QRI is iterating over
 * records from the Exporter. The records are processed in preorder. The created
 * Thread appends records to the queue, also fetching referenced records from
 * the Exporter.
 */
public class PreorderRecordIteratorFactory {

    /**
     * The appender thread blocks once 100 records are waiting for the consumer.
     */
    private static final int QUEUE_SIZE = 100;

    /**
     * Creates a queue for getting records from a queue RI.
     */
    protected BlockingQueue createBlockingQueue() {
        return new ArrayBlockingQueue(QUEUE_SIZE);
    }

    /**
     * Creates a QueueRecordIterator.
     */
    public QueueRecordIterator createQueueRecordIterator(Exporter exporter) {

        final BlockingQueue queue = createBlockingQueue();
        final QueueAppender queueAppender = new QueueAppender(exporter, queue);
        
        // Not started here; QueueRecordIterator.start runs the appender.
        Thread t = new Thread(queueAppender);
        
        return new QueueRecordIterator(t, queue);
    }

    
    
    /**
     * Pulls records from an Exporter and process the records in preorder. 
     * Appends all records to a queue, also from related records connected by 
     * references or keys, going from root record. Does not handle visiting
     * cycles of records. 
     */
    private static class QueueAppender implements Runnable, RecordVisitor, FieldVisitor {
        
        /**
         * While false, processed stays empty and a record reached through several references is
         * queued once per path.
         */
        public static final boolean SKIP_PROCESSED = false;
        
        private final Exporter exporter;
        private final BlockingQueue queue;
        private final UniqueKeyMap processed = new UniqueKeyMap(); 
        
        public QueueAppender(Exporter exporter, BlockingQueue queue) {
            this.exporter = exporter;
            this.queue = queue;
        }
        
        /**
         * END is put in finally so the consumer stops even if accept throws; a failure is queued
         * before it, so the consumer's next() throws it. If a put is interrupted, it is not queued.
         */
        public void run() {
        	try {
        		exporter.accept(this, null);
        	} catch (Exception e) {
        		e.printStackTrace();
        		try {
        			queue.put(e);
        		} catch (InterruptedException e1) {
        			e1.printStackTrace();
        		}
        	} finally {
        		try {
        			queue.put(QueueRecordIterator.END);
        		} catch (InterruptedException e1) {
        			e1.printStackTrace();
        		}
        	}
        }

        public Object visit(Record rc, Object data) {
            appendRecord(rc);
            return data;
        }

        private void appendRecord(Record record) {
            
            if (SKIP_PROCESSED) { // Skip subgraph if record has been processed   
                if (processed.containsKey(record.getKey())) { 
                    return;
                } else {
                    processed.put(record.getKey(), null);
                }            
            }
            
            try {
                // The record is queued before its fields are visited, so a record always precedes
                // the records it references. The put blocks while the queue is full.
                queue.put(record);
                record.acceptFields(this, null);
            } catch (InterruptedException e) {
                // The wrapped interrupt escapes accept unchecked; run does not catch it, but its
                // finally block still runs.
                throw new RuntimeException(e);
            }
        }
        
        /**
         * Null keys and keys the exporter does not resolve are skipped. Lookup failures are
         * rethrown unchecked and abort the whole traversal.
         */
        private void addReference(UniqueKey key) {
            try {
                if (key != null) {
                    Record r = exporter.get(key);
                    if (r != null) {
                        appendRecord(r);
                    }
                }
            } catch (ContainerException e) {
                throw new RuntimeException(e);
            }
        }
        
        public Object visit(SimpleField sf, Object data) {
            return data;
        }

        public Object visit(BinaryField bf, Object data) {
            return data;
        }

        public Object visit(ReferenceField rf, Object data) {
            addReference(rf.getKey());
            return data;
        }

        public Object visit(CompositeField cf, Object data) {
            addReference(cf.getKey());
            return data;
        }

        /**
         * Referenced records are appended in key order, each fully expanded before the next.
         */
        public Object visit(TableField tf, Object data) {
            UniqueKey[] keys = tf.getKeys();
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    addReference(keys[i]);
                }
            }
            return data;
        }


    }


}
