/*
 * Holds a project's news events in the order they were added. Each event is stamped with the
 * queue's creation time when added and reset to zero when removed. Readers get copies of the list,
 * so their iteration is not affected by later changes and cannot change the queue.
 */
package com.ixnovia.plaant.desk.container;

import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.sync.Domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageQueue implements Serializable {
  private ArrayList messages = new ArrayList();
  /**
   * Set once when the queue is built, so every added event gets the same timestamp.
   */
  private long timestamp = System.currentTimeMillis();
  private String projectId;

  public MessageQueue(String projId) {
    projectId = projId;
  }

  public void addMessage(NewsEvent event) {
    // The timestamp is reset to 0 when the message is removed
    event.setTimestamp(timestamp);
    messages.add(event);
  }

  /**
   * Iterates a shallow copy, so removing through this iterator leaves the queue unchanged.
   */
  public Iterator messagesIterator() {
    return  ((List)messages.clone()).iterator();
  }

  /**
   * Keeps only events whose key's domain is an instanceOf the given domain; an empty list means no
   * match.
   */
  public List getMessages(Domain domain) {
    List retval = (List)messages.clone();
    Iterator it = retval.iterator();
    while (it.hasNext()) {
      NewsEvent ne = (NewsEvent) it.next();
      if (! ne.getPrimaryKey().getDomain().instanceOf(domain)) {
        it.remove();
      }
    }
    return retval;
  }

  public void removeMessage(NewsEvent evt) {
    // The timestamp is reset even when the event is not in the queue.
    evt.setTimestamp(0L);
    messages.remove(evt);
  }

  public NewsEvent peekMessage(Domain domain) {
    // Scans from the end, so it returns the most recently added matching event, or null if none
    // matches.
    for (int i = messages.size() - 1; i >= 0; i--) {
      NewsEvent ne = (NewsEvent)messages.get(i);
      if (ne.getPrimaryKey().getDomain().instanceOf(domain)) {
        return ne;
      }
    }
    return null;
  }

}
