/*
 * Wraps an Exporter whose accept always throws ContainerException in a queue iterator, starts it
 * and calls next. Any RuntimeException from next passes; a normal return fails the test. The
 * 30-second timeout ends the test if next blocks instead of failing.
 */
package com.ixnovia.plaant.sync.impl.queue;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.UniqueKey;

import org.junit.Test;

import static org.junit.Assert.fail;

public class MonitorRecordIteratorFactoryTest {

    /** A source that cannot be read is reported to the reader, not ended like a complete one. */
    @Test(timeout = 30000)
    public void aFailingExportReachesTheReaderAsAnError() {
        QueueRecordIterator records = new MonitorRecordIteratorFactory().createQueueRecordIterator(new Exporter() {
            public Object accept(RecordVisitor visitor, Object param) throws ContainerException {
                throw new ContainerException("The source cannot be read");
            }

            public Record get(UniqueKey key) {
                return null;
            }
        });
        // The iterator is started before next, which then reads what the export produced.
        records.start();
        try {
            records.next();
            fail("The failed export ended like a complete one");
        } catch (RuntimeException expected) {
        }
    }
}
