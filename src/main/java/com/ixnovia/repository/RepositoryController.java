package com.ixnovia.repository;

import com.ixnovia.repository.impl.DefaultRepositorySessionController;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.io.IOException;

/**
 * Gives each thread its repository session group. Code working with the repository runs between
 * attach and detach; attach calls nest, so only the outermost pair asks the session controller
 * for a group (attachGroup) and gives it back (detachGroup). Inner calls keep the outer group and
 * its current session.
 * <p>
 * The session controller is an instance of the class named by the system property
 * com.ixnovia.repository.sessionController (by default the Plaant one).
 * <p>
 * A path given to getDocument and createDocument may start with the alias of a session of the
 * group, as in "nick:/defs/model.xml"; other paths go to the current session.
 */
public class RepositoryController
{
  public static final String CONTROLLER_PROPERTY = "com.ixnovia.repository.sessionController";
  private static final String DEFAULT_CONTROLLER =
    "com.ixnovia.plaant.repository.PlaantSessionController";

  private static DefaultRepositorySessionController instance;

  private static final ThreadLocal attachment = new ThreadLocal();

  /**
   * Per-thread state: the group and the depth of nested attach calls.
   */
  private static class Attachment
  {
    RepositorySessionGroup group;
    int depth;
  }

  private RepositoryController()
  {
  }

  public static synchronized DefaultRepositorySessionController getInstance()
  {
    if (instance == null) {
      String cls = System.getProperty(CONTROLLER_PROPERTY, DEFAULT_CONTROLLER);
      try {
        instance = (DefaultRepositorySessionController)Class.forName(cls).newInstance();
      } catch (Exception e) {
        throw new IllegalStateException("Cannot create repository session controller " + cls
                                        + ": " + e);
      }
    }
    return instance;
  }

  /**
   * Attaches the thread with the controller's default credentials.
   */
  public static void attach()
  {
    Attachment a = enter();
    if (a.depth == 1) {
      try {
        a.group = getInstance().attachGroup();
      } catch (RuntimeException e) {
        attachment.set(null);
        throw e;
      }
    }
  }

  public static void attach(UserCredentials uc) throws NoSuchUserException, NoSuchRoleException
  {
    Attachment a = enter();
    if (a.depth == 1) {
      boolean done = false;
      try {
        a.group = getInstance().attachGroup(uc);
        done = true;
      } finally {
        if (!done)
          attachment.set(null);
      }
    }
  }

  private static Attachment enter()
  {
    Attachment a = (Attachment)attachment.get();
    if (a == null) {
      a = new Attachment();
      attachment.set(a);
    }
    a.depth++;
    return a;
  }

  /**
   * Ends one attach; the outermost detach gives the group back to the controller.
   */
  public static void detach()
  {
    Attachment a = (Attachment)attachment.get();
    if (a == null || a.depth == 0)
      return;
    a.depth--;
    if (a.depth == 0) {
      attachment.set(null);
      getInstance().detachGroup();
    }
  }

  /**
   * The thread's group; a thread that has none yet (e.g. while its group is being built) gets an
   * empty one.
   */
  private static RepositorySessionGroup group()
  {
    Attachment a = (Attachment)attachment.get();
    if (a == null) {
      a = new Attachment();
      attachment.set(a);
    }
    if (a.group == null)
      a.group = new RepositorySessionGroup();
    return a.group;
  }

  /**
   * The current session of the thread's group, null when it has none.
   */
  public static RepositoryHandler getCurrentSession()
  {
    Attachment a = (Attachment)attachment.get();
    if (a == null || a.group == null)
      return null;
    return a.group.getCurrentSession();
  }

  public static void setCurrentSession(RepositoryHandler session)
  {
    group().setCurrentSession(session);
  }

  /**
   * Adds the session to the thread's group and makes it current; the caller keeps closing it.
   */
  public static void addAndMakeCurrent(RepositoryHandler session)
  {
    group().addSession(session, null, true, false);
  }

  /**
   * Removes the session from the thread's group without closing it.
   */
  public static void remove(RepositoryHandler session)
  {
    group().removeSession(session);
  }

  /**
   * The current document of the current session when it is a folder, otherwise its parent.
   */
  public static RepositoryFolder getCurrentFolder()
  {
    RepositoryDocument doc = currentSession().getCurrentDocument();
    if (doc instanceof RepositoryFolder)
      return (RepositoryFolder)doc;
    try {
      return doc.getParentDocument();
    } catch (IOException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  /**
   * Returns the document under the path, null if there is none.
   */
  public static RepositoryDocument getDocument(String path) throws IOException
  {
    RepositoryHandler session = sessionFor(path);
    return session.getDocument(stripAlias(path));
  }

  public static RepositoryDocument createDocument(String path) throws IOException
  {
    return createDocument(path, false);
  }

  /**
   * Creates the document; with createParents the missing folders on the path are created first.
   */
  public static RepositoryDocument createDocument(String path, boolean createParents)
    throws IOException
  {
    RepositoryHandler session = sessionFor(path);
    String p = stripAlias(path);
    if (createParents) {
      int i = p.lastIndexOf('/');
      if (i > 0) {
        String parent = p.substring(0, i);
        if (session.getDocument(parent) == null)
          session.createFolder(parent, true);
      }
    }
    return session.createDocument(p);
  }

  private static RepositoryHandler currentSession()
  {
    RepositoryHandler s = getCurrentSession();
    if (s == null)
      throw new IllegalStateException("No current repository session; call attach first");
    return s;
  }

  /**
   * Index of the colon ending an alias prefix, or -1 when the path has none.
   */
  private static int aliasEnd(String path)
  {
    int i = path.indexOf(':');
    if (i <= 0 || path.lastIndexOf('/', i) >= 0)
      return -1;
    return i;
  }

  private static String stripAlias(String path)
  {
    int i = aliasEnd(path);
    return i < 0 ? path : path.substring(i+1);
  }

  private static RepositoryHandler sessionFor(String path)
  {
    int i = aliasEnd(path);
    if (i < 0)
      return currentSession();
    String alias = path.substring(0, i);
    Attachment a = (Attachment)attachment.get();
    RepositoryHandler s = (a == null || a.group == null) ? null : a.group.getSession(alias);
    if (s == null)
      throw new IllegalArgumentException("No repository session with alias " + alias);
    return s;
  }
}
