/*
 * Produces a local repository configuration scoped to the current project. The project id from a
 * DbBrowser bean is appended to the base mounting point, and a PlaantConfig listener is registered
 * with the JNDI settings it needs. Any failure is logged and rethrown unchecked.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.repository.config.JNDIConfig;
import com.ixnovia.plaant.repository.config.PlaantConfig;
import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.impl.DefaultListenerConfiguration;
import com.ixnovia.repository.impl.local.DefaultLocalRepositoryConfiguration;
import com.ixnovia.repository.impl.local.LocalRepositoryConfiguration;
import com.ixnovia.repository.impl.local.LocalRepositoryHandlerPropertiesFactory;
import com.ixnovia.util.Log;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

public class ProjectRepositoryHandlerPropertiesFactory extends LocalRepositoryHandlerPropertiesFactory
{
  public ProjectRepositoryHandlerPropertiesFactory(Properties props)
  {
    super(props);
  }

  @Override
  public RepositoryConfiguration construct()
  {
    LocalRepositoryConfiguration superConfig = (LocalRepositoryConfiguration)super.construct();

    DbBrowserHome home;
    try {
      // The bean name can be overridden with the plaant.dbbrowser.ejbname system property; the
      // lookup result is cast directly, without narrowing.
      home = (DbBrowserHome)new InitialContext().lookup(System.getProperty("plaant.dbbrowser.ejbname", "DbBrowserBean"));
      DbBrowserI dbb = home.create();
      String projectId = dbb.getProjectId();

      // Example: the mounting point /data/repo and project p1 give /data/repo/p1/, and a mounting
      // point already ending in a slash does not get a second one.
      String rootpath = superConfig.getMountingPoint();
      if (!rootpath.endsWith("/"))
        rootpath += "/";
      String proot = rootpath + projectId + "/";

      // Starts from a copy of the base configuration, so it differs only in the mounting point and
      // the added listener.
      DefaultLocalRepositoryConfiguration config = new DefaultLocalRepositoryConfiguration(superConfig);
      config.setMountingPoint(proot);
      // The administration activities: PlaantConfig reaches the application through the naming
      // service of the settings.
      JNDIConfig jndi = new JNDIConfig();
      jndi.setAlias("plaant");
      jndi.setProject(projectId);
      // Only the initial context factory and provider URL system properties are passed on, and
      // only those that are set; unset ones are left out of the listener's JNDI environment.
      String[] keys = {Context.INITIAL_CONTEXT_FACTORY, Context.PROVIDER_URL};
      for (int i = 0; i < keys.length; i++) {
        if (System.getProperty(keys[i]) != null)
          jndi.setEnv(keys[i], System.getProperty(keys[i]));
      }
      config.addListenerConfiguration(
        new DefaultListenerConfiguration(PlaantConfig.class.getName(), jndi, "plaantConfig"), 0);
      return config;
    }
    catch (Exception ex) {
      Log.err("Critical error, cannot create DbBrowserI; " + ex.toString());
      throw new RuntimeException(ex);
    }
  }
}
