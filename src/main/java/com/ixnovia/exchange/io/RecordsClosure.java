/*
 * Holds records in an ordered list of slots. A slot can be reserved with allocate before its
 * record is known and filled later with insert, so the order follows allocation rather than
 * filling. take consumes from the front, and iteration yields the records slot by slot, with a
 * slot not yet filled giving null.
 */
package com.ixnovia.exchange.io;

import com.ixnovia.exchange.sync.ExchangeRecord;
import com.ixnovia.plaant.sync.Record;

import java.util.Iterator;
import java.util.LinkedList;

public class RecordsClosure implements Iterable<Record> {

    /**
     * A slot whose record stays null until insert fills it.
     */
    public static class Position {

        private ExchangeRecord record;

        /**
         * Private, so slots come only from allocate.
         */
        private Position() {
        }

    }

    private final LinkedList<Position> records = new LinkedList<Position>();

    public RecordsClosure() {
    }
    
    public Position allocate() {
        Position wrapper = new Position();
        records.addLast(wrapper);
        return wrapper;
    }

    public void insert(Position position, ExchangeRecord record) {
        position.record = record;
    }

    public void append(ExchangeRecord record) {
        insert(allocate(), record);
    }

    public ExchangeRecord take() {
        // Throws NoSuchElementException when empty, as LinkedList.removeFirst does.
        Position wrapper = records.removeFirst();
        return wrapper.record;
    }

    public boolean isEmpty() {
        return  records.isEmpty();
    }

    public int size() {
        return records.size();
    }

    /**
     * Walks the linked list, so the cost grows with the index.
     */
    public ExchangeRecord get(int index) {
        return  records.get(index).record;
    }

    public ExchangeRecord getFirst() {
        return records.getFirst().record;
    }

    public ExchangeRecord getLast() {
        return records.getLast().record;
    }
 
    public Iterator<Record> iterator() {
        return new RecordIterator(records.iterator());
    }
    
    private static class RecordIterator implements Iterator<Record> {

        private final Iterator<Position> wrapped;
        
        /**
         * @param wrapped
         */
        public RecordIterator(Iterator<Position> wrapped) {
            this.wrapped = wrapped;
        }
        
        /**
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            return wrapped.hasNext();
        }

        /**
         * @see java.util.Iterator#next()
         */
        public Record next() {
            Position wrapper = wrapped.next();
            return wrapper.record;
        }

        /**
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            // Removes the whole slot from the closure.
            wrapped.remove();
        }
        
        
    }

   
}
