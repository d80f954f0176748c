package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.desk.container.MessageQueue;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.sync.Domain;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over insertion events.
 *
 * <p>Walks the messages of an update result and returns the insert events.
 * When a domain is specified, only events whose primary key domain is an
 * instance of that domain are returned.</p>
 *
 * @see           com.ixnovia.plaant.desk.container.MessageQueue
 * @see           com.ixnovia.plaant.desk.UpdateResult
 */
public class InsertEventIterator implements Iterator {
    private final com.ixnovia.plaant.sync.Domain domain;
    private final Iterator iterator;
    private com.ixnovia.plaant.msg.NewsEvent current;
    private com.ixnovia.plaant.msg.NewsEvent next;

    /**
     * Creates the iterator for a given update result.
     * The iterator returns all the insert events.
     *
     * @param result  the update result to work on
     */
    public InsertEventIterator(UpdateResult result) {
        this(result, null);
    }

    /**
     * Creates the iterator for a given update result and domain.
     * The iterator returns all the insert events. If domain is not null,
     * the events are filtered with respect to that domain.
     *
     * @param result  the update result to work on
     * @param domain  the domain for which inserts are being detected
     */
    public InsertEventIterator(UpdateResult result, Domain domain) {
        this.domain = domain;
        // result must not be null. Its message queue iterator is taken once, here.
        MessageQueue queue = result.getMessages();
        this.iterator = queue.messagesIterator();
        this.current = null;
        this.next = null;
    }

    /**
     * Returns <tt>true</tt> if the iteration has more elements.
     *
     * @return     <tt>true</tt> if the iterator has more elements, <tt>false</tt> otherwise
     */
    public boolean hasNext() {
        // The pending event is cached, so repeated hasNext calls do not consume further messages.
        if (next != null) {
            return true;
        }

        while (iterator.hasNext()) {
            NewsEvent event = (NewsEvent)iterator.next();

            // select insert events (type 1) and filter according to the domain (if set)
            if (event.getEventType() == NewsEvent.ROW_CREATE) {
                if (domain != null) {
                    Domain recordDomain = event.getPrimaryKey().getDomain();
                    // instanceOf also accepts records of domains derived from the filter domain.
                    if (recordDomain.instanceOf(domain)) {
                        next = event;
                        return true;
                    }
                } else {
                    // the event is correct, there is no domain filter set,
                    // mark the event as pending and return its availability
                    next = event;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the next insert event.
     *
     * @return     the event of the record that has been inserted
     * @see        com.ixnovia.plaant.msg.NewsEvent#getPrimaryKey
     * @see        com.ixnovia.plaant.msg.NewsEvent#getEventType
     */
    public NewsEvent next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        // Kept so that getTransientKey and getPrimaryKey refer to the event last returned.
        current = next;
        next = null;

        return current;
    }

    /**
     * Removal is not supported in this iterator.
     *
     * @throws        UnsupportedOperationException always
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the transient key of the last record returned.
     *
     * <p>You should call this method only after <code>next()</code> was called.</p>
     *
     * @return     the transient key of the last record from next()
     * @exception  java.lang.RuntimeException thrown when the method is called
     *             before <code>next()</code> was called
     **/
    public PlaantUniqueKey getTransientKey() {
        // current stays null until the first successful next().
        if (current == null) {
            throw new RuntimeException("Call next() first.");
        }

        return current.getTransientKey();
    }

    /**
     * Returns the primary key of the last record returned.
     *
     * <p>You should call this method only after <code>next()</code> was called.</p>
     *
     * @return     the primary key of the entity that was affected
     * @exception  java.lang.RuntimeException thrown when the method is called
     *             before <code>next()</code> was called
     */
    public com.ixnovia.plaant.desk.container.PlaantUniqueKey getPrimaryKey() {
        if (current == null) {
            throw new RuntimeException("Call next() first.");
        }

        return current.getPrimaryKey();
    }
}
