package com.ixnovia.repository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The repository sessions a thread works with between RepositoryController.attach and detach.
 * One of them is the current session; others can be reached by the alias they were added under
 * ("alias:/path").
 */
public class RepositorySessionGroup
{
  private final List entries = new ArrayList();
  private RepositoryHandler current;

  private static class Entry
  {
    RepositoryHandler session;
    Object alias;
    boolean closeWithGroup;
  }

  /**
   * Adds a session. A session added under an alias replaces the one added earlier under the same
   * alias. Only sessions added with closeWithGroup are closed when the group is closed; a session
   * shared by several groups is added without it.
   */
  public void addSession(RepositoryHandler session, Object alias, boolean makeCurrent,
                         boolean closeWithGroup)
  {
    if (alias != null) {
      RepositoryHandler old = getSession(alias);
      if (old != null) {
        boolean owned = ((Entry)entries.get(indexOf(old))).closeWithGroup;
        removeSession(old);
        if (owned && old != session)
          old.close();
      }
    }
    Entry e = new Entry();
    e.session = session;
    e.alias = alias;
    e.closeWithGroup = closeWithGroup;
    entries.add(e);
    if (makeCurrent)
      current = session;
  }

  /**
   * Returns the session added under the alias, null if there is none.
   */
  public RepositoryHandler getSession(Object alias)
  {
    for (Iterator i = entries.iterator(); i.hasNext();) {
      Entry e = (Entry)i.next();
      if (alias.equals(e.alias))
        return e.session;
    }
    return null;
  }

  public RepositoryHandler[] getSessions()
  {
    RepositoryHandler[] ret = new RepositoryHandler[entries.size()];
    for (int i = 0; i < ret.length; i++)
      ret[i] = ((Entry)entries.get(i)).session;
    return ret;
  }

  public RepositoryHandler getCurrentSession()
  {
    return current;
  }

  /**
   * Makes the session current; a session not yet in the group is added to it (without alias,
   * not closed with the group). Null leaves the group without a current session.
   */
  public void setCurrentSession(RepositoryHandler session)
  {
    if (session != null && indexOf(session) < 0)
      addSession(session, null, false, false);
    current = session;
  }

  /**
   * Removes the session without closing it. When it was the current one, the session added last
   * becomes current.
   */
  public void removeSession(RepositoryHandler session)
  {
    int i = indexOf(session);
    if (i < 0)
      return;
    entries.remove(i);
    if (current == session)
      current = entries.isEmpty() ? null : ((Entry)entries.get(entries.size()-1)).session;
  }

  /**
   * Closes the sessions added with closeWithGroup and empties the group.
   */
  public void close()
  {
    for (Iterator i = entries.iterator(); i.hasNext();) {
      Entry e = (Entry)i.next();
      if (e.closeWithGroup)
        e.session.close();
    }
    entries.clear();
    current = null;
  }

  private int indexOf(RepositoryHandler session)
  {
    for (int i = 0; i < entries.size(); i++) {
      if (((Entry)entries.get(i)).session == session)
        return i;
    }
    return -1;
  }
}
