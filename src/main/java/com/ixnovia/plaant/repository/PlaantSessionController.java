/*
 * Keeps one shared application repository session per project and adds it to every session group
 * this controller creates. The project id comes from a DbBrowser bean found through JNDI, and
 * contexts maps that id to an ApplicationContext under the contextsLock mutex, with loadContext
 * building the context on first use. loadContext opens an admin session on the document link named
 * in SEARCHING_KEYS. If that repository holds application.jar, the jar is opened as a linked
 * repository; otherwise a memory repository is built that writes through to the link. createGroup
 * holds the context's own lock while attaching that session to a new group.
 */
package com.ixnovia.plaant.repository;

import EDU.oswego.cs.dl.util.concurrent.Mutex;
import EDU.oswego.cs.dl.util.concurrent.ReentrantLock;

import com.ixnovia.active.ServiceConfiguration;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.RepositorySessionGroup;
import com.ixnovia.repository.impl.AllowFilter;
import com.ixnovia.repository.impl.DefaultListenerConfiguration;
import com.ixnovia.repository.impl.DefaultListenerConfigurator;
import com.ixnovia.repository.impl.DefaultRepositorySessionController;
import com.ixnovia.repository.impl.PathFilter;
import com.ixnovia.repository.impl.SyncManager;
import com.ixnovia.repository.impl.SyncManagerConfig;
import com.ixnovia.repository.impl.memory.DefaultIOFactory;
import com.ixnovia.repository.impl.memory.DefaultMemoryRepositoryConfiguration;
import com.ixnovia.repository.impl.memory.MemoryRepositoryConfiguration;
import com.ixnovia.repository.impl.memory.MemoryRepositoryHandler;
import com.ixnovia.security.SecuritySessionContainerAdministratorException;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PlaantSessionController
  extends DefaultRepositorySessionController
{
  /**
   * Key into SEARCHING_KEYS whose value is the JNDI name of the document link that loadContext
   * looks up.
   */
  public final static String DOCUMENT_LINK_CONSTANT = "documentLink";

  /**
   * Static and shared by all instances; every constructor call puts the default link name back, so
   * a remapKey made before constructing a controller is overwritten by it.
   */
  public static Map<String, String> SEARCHING_KEYS = new HashMap();

  /**
   * Replaces the JNDI name stored for key; loadContext reads only the DOCUMENT_LINK_CONSTANT
   * entry, and a new value affects only contexts loaded afterwards.
   */
  public static void remapKey(String key, String value)
  {
    SEARCHING_KEYS.put(key, value);
  }


  /**
   * Creates a new bean on every call: the home is looked up under the component environment name
   * first, then under the plain bean name, and naming, remote and create failures all surface as
   * RuntimeException.
   */
  DbBrowser getDbBrowser()
  {
    try {
      InitialContext ctx = new InitialContext();
      String lookupString = "java:comp/env/ejb/DbBrowser";
      Object objref = null;
      try {
        objref = ctx.lookup(lookupString);
      } catch (NamingException e) {
        // fall back to the bean's plain JNDI name
        objref = ctx.lookup("DbBrowserBean");
      }
      // A remote home must be narrowed rather than cast, because an RMI-IIOP stub need not
      // implement the home interface directly.
      DbBrowserHome browserHome =
        (DbBrowserHome)PortableRemoteObject.narrow(objref, DbBrowserHome.class);
      return browserHome.create();
    } catch (NamingException e) {
      throw new RuntimeException(e);
    }
    catch (RemoteException e) {
      throw new RuntimeException(e);
    }
    catch (CreateException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Per-project state: the application repository session, and a reentrant lock that createGroup
   * holds while it attaches that session to a group.
   */
  static class ApplicationContext
  {
    RepositoryHandler session;
    ReentrantLock lock = new ReentrantLock();
    int cnt;
  }

  /**
   * Maps project id to ApplicationContext; it is only read or written while contextsLock is held.
   */
  private Map contexts;
  /**
   * A non-reentrant mutex, so neither method that locks it may call the other while holding it.
   */
  private Mutex contextsLock;

  public PlaantSessionController()
  {
    SEARCHING_KEYS.put(DOCUMENT_LINK_CONSTANT, "java:comp/env/link/DocumentLink");
    contexts = new HashMap();
    contextsLock = new Mutex();
  }

  /**
   * Rebuilds the current project's context only if one is already cached; a project without a
   * context is left for getApplicationContext to load on first use.
   */
  public void resetApplicationContext()
  {
    try {
      // If the wait is interrupted, the error is rethrown as a RuntimeException and release is
      // skipped, because the mutex was never acquired.
      contextsLock.acquire();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
    try {
      try {
        // The project id is fetched inside the lock, so other threads wait during this remote call
        // and during the whole reload.
        String appName = getDbBrowser().getProjectId();
        ApplicationContext appCtx = (ApplicationContext)contexts.get(appName);
        if (appCtx != null) {
          appCtx = loadContext();
          contexts.put(appName, appCtx);
        }
      }
      catch (RemoteException e) {
        throw new RuntimeException(e);
      }
    } finally {
      contextsLock.release();
    }
  }

  /**
   * Returns the cached context for the current project, loading and caching it on the first
   * request; because loading runs under contextsLock, concurrent first calls for one project load
   * it only once.
   */
  public ApplicationContext getApplicationContext()
  {
    try {
      contextsLock.acquire();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
    try {
      try {
        try {
          String appName = getDbBrowser().getProjectId();
          ApplicationContext appCtx = (ApplicationContext)contexts.get(appName);
          if (appCtx == null) {
            appCtx = loadContext();
            contexts.put(appName, appCtx);
          }
          return appCtx;
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        }
      } finally {
        contextsLock.release();
      }
    } catch (RuntimeException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds a new context. The admin session opened on the document link serves only to find and
   * open application.jar, and the finally block closes it on every outcome; checked failures are
   * rethrown as RuntimeException.
   */
  private ApplicationContext loadContext()
    throws RuntimeException
  {
    Log.prn("Initializing memory repository...");

    RepositoryHandler session = null;
    try {
      InitialContext initCtx = new InitialContext();
      // With the mapping set by the constructor, this looks up java:comp/env/link/DocumentLink.
      Object lookup = initCtx.lookup(SEARCHING_KEYS.get(DOCUMENT_LINK_CONSTANT));
      DocumentLink linkHandler = (DocumentLink)lookup;
      DocumentLink jarLink = null;
      ApplicationContext appCtx = new ApplicationContext();
      UserCredentials uc = new UserCredentials(DbBrowserData.getAdminName(), DbBrowserData.getAdminPassword());
      session = linkHandler.createSession(null, uc);

      RepositoryDocument appJar = session.getDocument("application.jar");

      if (appJar != null) {
        Log.prn("Loading application.jar into the memory repository...");

        // Makes session the current session while the jar is resolved and opened; the finally
        // block removes it and restores the caller's current session even if opening fails.
        RepositoryHandler savedSession = RepositoryController.getCurrentSession();
        RepositoryController.addAndMakeCurrent(session);

        try {
          session.setCurrentDocument(appJar);
          jarLink = appJar.resolveAsLink();
          // Multi-user mode and the adminBridge service are set on the jar link's configuration
          // before createSession, so the application session is created with them.
          jarLink.getConfiguration().setMultiUserMode(true);
          ServiceConfiguration adminBridgeConfig =
            linkHandler.getConfiguration().getServiceConfiguration("adminBridge");
          if (adminBridgeConfig != null) {
            jarLink.getConfiguration().addServiceConfiguration(adminBridgeConfig);
          }
          // This jar session, not the admin session closed below, is the one kept in the context.
          appCtx.session = jarLink.createSession("application", uc);
          Log.prn("application.jar loaded");
        } finally {
          RepositoryController.remove(session);
          RepositoryController.setCurrentSession(savedSession);
        }
      } else {
        Log.prn("application.jar not found. Leaving the memory repository empty.");
        // Without a jar, an in-memory repository is set up under the alias application, with
        // security forced and multi-user mode on, and with the same admin credentials.
        MemoryRepositoryConfiguration mconf = new DefaultMemoryRepositoryConfiguration();
        mconf.setCredentials(uc);
        mconf.setAlias("application");
        mconf.setForceSecurity(true);
          mconf.setMultiUserMode(true);
        // Listener 0 synchronizes with the document link: the AllowFilter is set as its filter,
        // writes go through, and the through filter is a PathFilter over the defs, bin, peers and
        // META-INF trees with false as its flag.
        SyncManagerConfig syncConf = new SyncManagerConfig();
        syncConf.setSyncLink(linkHandler);
        syncConf.setWriteThrough(true);
          syncConf.setFilter(new AllowFilter());
          syncConf.setThroughFilter(
                  new PathFilter("/(defs|bin|peers|META-INF).*", false));
              mconf.addListenerConfiguration(
                  new DefaultListenerConfiguration(SyncManager.class.getName(), syncConf, "syncMan"), 0);

        // Listener 1, placed after the sync manager, supplies buffers through DefaultIOFactory.
        mconf.addListenerConfiguration(
                    new DefaultListenerConfiguration(DefaultIOFactory.class.getName(),
                                                     new DefaultListenerConfigurator(), "buffers"), 1);
        // If the link defines an adminBridge service, it is copied to whichever kind of
        // application repository gets built.
        ServiceConfiguration adminBridgeConfig =
          linkHandler.getConfiguration().getServiceConfiguration("adminBridge");
        if (adminBridgeConfig != null) {
          mconf.addServiceConfiguration(adminBridgeConfig);
        }
        appCtx.session = new MemoryRepositoryHandler((RepositoryConfiguration)mconf);
      }
      return appCtx;
    }
    catch (NamingException e) {
      throw new RuntimeException(e);
    }
    catch (NoSuchRoleException e) {
      throw new RuntimeException(e);
    }
    catch (NoSuchUserException e) {
      throw new RuntimeException(e);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    catch (SecuritySessionContainerAdministratorException e) {
      throw new RuntimeException(e);
    }
    finally {
      // session is null here only when the failure came before createSession returned.
      if (session != null)
        session.close();
      Log.prn("done.");
    }
  }

  /**
   * Ignores usePrototypes and always passes false to the superclass, then adds the project's
   * shared application session. For example, two threads creating groups for one project add the
   * same session, one at a time under the context lock.
   */
  @Override
  public RepositorySessionGroup createGroup(boolean usePrototypes)
  {
    ApplicationContext appCtx = null;

    try {
      appCtx = getApplicationContext();
      // If getApplicationContext throws, the lock is never taken and the release below is never
      // reached.
      appCtx.lock.acquire();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }

    try {
      RepositorySessionGroup g = super.createGroup(false);
      g.addSession(appCtx.session, null, true, false);
      return g;
    }
    finally {
      appCtx.lock.release();
    }
  }



  public static final String  RUNTIME_SESSION =     "com.ixnovia.plaant.repository.runtime";
  public static final String  DEFINITIONS_SESSION = "com.ixnovia.plaant.repository.definitions";

  /**
   * Attaches with the admin credentials from DbBrowserData; failures to find the user or role are
   * rethrown unchecked.
   */
  public RepositorySessionGroup attachGroup()
  {
    try {
      return super.attachGroup(
        new UserCredentials(DbBrowserData.getAdminName(), DbBrowserData.getAdminPassword()));
    } catch (NoSuchUserException e) {
      throw new RuntimeException(e);
    } catch (NoSuchRoleException e) {
        throw new RuntimeException(e);
    }
  }

    @Override
    public RepositorySessionGroup attachGroup(UserCredentials uc)
        throws NoSuchRoleException, NoSuchUserException {
        return super.attachGroup(uc);
    }

    @Override
    public void detachGroup() {
        super.detachGroup();
    }
}
