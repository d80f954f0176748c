package com.ixnovia.plaant;

import com.ixnovia.development.TimeMeter;
import com.ixnovia.mail.Mailer;
import com.ixnovia.plaant.bindata.BinData;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.desk.RecordConnectorCache;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.env.PlaantInitialContextFactoryBuilder;
import com.ixnovia.plaant.history.History;
import com.ixnovia.plaant.msg.NewsEventModelStrategyFactory;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.spi.NamingManager;

/**
 * Context of all accesses of one client to the server. Holds access to EJB-follows singleton pattern. Implements EnvironmentI.
 */
public abstract class Environment implements EnvironmentI {

  /**
   * Key for Client properties attribute of application logo icon. Defalt value is "app-logo.gif".
   */
  public static final String APPLICATION_LOGO_PROPERTY = "plaant.app.logo";

  /**
   * Default value of property declared in APPLICATION_LOGO_PROPERTY.
   */
  public static final String APPLICATION_LOGO = "app-logo.gif";

  /**
   * Key for Client properties attribute of application icon. Defalt value is "app-icon.gif".
   */
  public static final String APPLICATION_ICON_PROPERTY = "plaant.app.icon";

  /**
   * Default value of property declared in APPLICATION_ICON_PROPERTY.
   */
  public static final String APPLICATION_ICON = "app-icon.gif";

  /**
   * Key for Client properties attribute of plaant logo icon. Defalt value is "plaant-logo.gif".
   */
  public static final String PLAANT_LOGO_PROPERTY = "plaant.logo";

  /**
   * Default value of property declared in PLAANT_LOGO_PROPERTY.
   */
  public static final String PLAANT_LOGO = "plaant-logo.gif";

  /**
   * Key for Client properties attribute of about icon. Defalt value is "plaant-logo.gif".
   */
  public static final String PLAANT_ABOUT_PROPERTY = "plaant.about";

  /**
   * Default value of property declared in PLAANT_ABOUT_PROPERTY.
   */
  public static final String PLAANT_ABOUT = PLAANT_LOGO;

  protected String appName;

  protected String clientType;

  protected Messenger messenger;
  protected Messenger nullMessenger;

  
  /**
   * Name of property for name of subclass of Environment class to use.
   */
  public static final String ENVIRON_CLASS_NAME_PROPERTY = "plaant.environment";

  /**
   * Name of default subclass of Environment used when not specified by ENVIRON_CLASS_NAME_PROPERTY property.
   */
  public static final String DEFAULT_ENVIRON_CLASS_NAME ="com.ixnovia.plaant.env.SimpleEnvironment";

  /**
   * Name of the property for application name.
   */
  public static final String APPLICATION_NAME_PROPERTY = "plaant.app.name";

  /**
   * Default value of the application name.
   */
  public static final String APPLICATION_NAME = "plaant";

  /**
   * Name of the property for application properties file
   */
  public static final String APPLICATION_PROPERTIES_FILE = "plaant.property.file";

  /**
   * Constant used for ClientType attribute when in Java/Swing application.
   */
  public static final String CLIENT_JAVA = "java";


  /**
   * Constant used for ClientType attribute when in web/JSP application.
   */
  public static final String CLIENT_WEB = "web";

  /**
   * Key for Client properties attribute of help file URL. Defalt value is application specific.
   */
  public static final String HELP_FILE_URL_PROPERTY = "plaant.help.file.URL";

  /**
   * Default value of property declared in HELP_FILE_URL_PROPERTY. The empty string.
   */
  public static final String HELP_FILE_URL = "";

  /**
   * Key for deprecated-listValue-prefix property.
   */
  public static final String DEPRECATED_LISTVALUE_PREFIX_PROPERTY = "plaant.deprecated.listValue.prefix";

  /**
   * Prefix of deprecated listValues item. It is used in some datafield edit displays (Combo, RadioButton) to
   * display preselcted value if this value is not present in list of values.
   */
  public static final String DEPRECATED_LISTVALUE_PREFIX = "!";
  
  /**
   * Key for ToolTipManager dismiss-delay property.
   */
  public static final String TOOL_TIP_DISMISS_DELAY_PROPERTY = "plaant.tooltip.dismiss.delay";

  /**
   * Default value of property declared in TOOL_TIP_DISMISS_DELAY_PROPERTY.
   */
  public static final String TOOL_TIP_DISMISS_DELAY = "40000";

  /**
   * Default name of the client resource bundle.
   */
  public static final String CLIENT_DEFAULT_BUNDLE_NAME = "ClientBundle";  

  private static Environment environment;

  /**
   * Name of the system property telling whether the JNDI initial context factory should be prepared.
   */
  public static final String INITIALIZE_CONTEXT = "com.ixnovia.plaant.jndiavailable";


  static {

    // Looking for an application properties file and using it to prepare system properties if any
    try {
      // Runs once, when the class is first loaded. It runs before any get() call, so values from
      // the file are already visible to get() and to the JNDI check below. An unset or empty
      // property skips loading.
      String pf = System.getProperty( APPLICATION_PROPERTIES_FILE );
      if(pf != null && !"".equals(pf)) {
        // The class path is searched first. The repository document is read only when the class
        // path has no such resource. If neither has it, IllegalStateException is thrown; only
        // IOException is caught here, so class initialization fails.
        InputStream in = Environment.class.getClassLoader().getResourceAsStream(pf);
        if(in == null) {
          RepositoryDocument props = RepositoryController.getCurrentSession().getDocument(pf);
          if(props == null) {
            throw new IllegalStateException("Cannot find application properties file " + pf);
          }
          in = props.getInputStream();
        }
        if( in != null ) {
          Properties prop = new Properties();
          try {
            prop.load(in);
          } finally {
            in.close();
          }
          // Loaded entries are merged into the system properties and replace same-named keys.
          // Later reads such as the application name, the environment class and the tooltip delay
          // therefore see the file's values.
          Properties sysProp = System.getProperties();
          sysProp.putAll(prop);
          System.setProperties(sysProp);
        }
      }

    }  catch (IOException ex) {
      // A read failure is only logged. The class still loads and the JNDI step below still runs.
      Log.err("WARNING: IO Exception while looking for plaant-app.properties");
    }

    // Same key as INITIALIZE_CONTEXT. It defaults to "true"; any other value skips installing the
    // factory builder.
    String initializeContext = System.getProperty("com.ixnovia.plaant.jndiavailable", "true");
    if (initializeContext.equals("true")) {
      prepareInitialContextFactory();
    }
  }

  public abstract void setLocale(Locale locale);

  public abstract TimeMeter getTimeMeter();

  /**
   * Private; in this class only get() calls it, right after creating the instance.
   */
  private void setApplicationName(String aname) {
    appName = aname;
  }

  public void setClientType( String clientType) {
    this.clientType = clientType;
  }

  public abstract Locale getLocale();

  public abstract DbBrowser getBrowser();

  public abstract void setBrowser(DbBrowser browser);

  public abstract BinData getBinData();

  public abstract com.ixnovia.plaant.ui.table.RecordTableModelFactory getRecordTableModelFactory();

  public abstract RecordConnectorCache getRecordConnectorCache();

  public abstract RecordConnector getRecordConnector(PlaantUniqueKey primaryKey) throws RecordNotFoundException;

  public abstract NewsEventModelStrategyFactory getNewsModelStrategyFactory();

  public abstract PrefsI getPrefs();

  public abstract UserTree getUserTree();

  public abstract Mailer getMailer();

  public abstract History getHistory();

  public abstract NumSeriesI getNumericSeries();

  public abstract PanelBuilder getPanelBuilder();

  public String getApplicationName() {
    return appName;
  }

  public abstract String getCurrentPrincipal();

  /**
   <p>This is the name of the file to be used for client's GUI localization (name for getBundle(clientSpecificBundleName ...) call).
   */
  public String getClientBundleName() {
    // Always the constant here; a subclass overrides this to localize from another bundle.
    return CLIENT_DEFAULT_BUNDLE_NAME;
  }

  /**
   @return client type - is one of CLIENT_JAVA or CLIENT_WEB
   */
  public String getClientType() {
    return clientType;
  }

  /**
     Returns actual URL of Help file to show. If this URL is the empty string then it must be taken as null.
   */
  public String getHelpFileURL() {
    // The default is the empty string, which callers must read as "no help file".
    return System.getProperty(HELP_FILE_URL_PROPERTY, HELP_FILE_URL); 
  }

  public String getDeprecatedListValuePrefix() {
    return getDeprecatedListValuePrefixStatic();
  }

  /**
   * Static, so the prefix can be read without an Environment instance.
   */
  public static String getDeprecatedListValuePrefixStatic() {
    return System.getProperty(DEPRECATED_LISTVALUE_PREFIX_PROPERTY, DEPRECATED_LISTVALUE_PREFIX); 
  }

  public int getToolTipDismissDelay() {
    // Parsed on every call; a value that is not an integer throws NumberFormatException.
    return( Integer.valueOf(System.getProperty(TOOL_TIP_DISMISS_DELAY_PROPERTY, TOOL_TIP_DISMISS_DELAY )).intValue());
  }

  /**
   * Lazily creates the single instance from the class named by ENVIRON_CLASS_NAME_PROPERTY, using
   * its no-argument constructor. Each reflection failure is rethrown as RuntimeException.
   */
  public static Environment get() {
    String aname = null;
    if (aname == null) {
      aname = System.getProperty(APPLICATION_NAME_PROPERTY, APPLICATION_NAME );
    }


    if( environment == null ) {
      String envName = System.getProperty(ENVIRON_CLASS_NAME_PROPERTY, DEFAULT_ENVIRON_CLASS_NAME );

      try {
        // The cast happens after construction, so a class of the wrong type is still instantiated
        // before ClassCastException.
        environment = (Environment)Class.forName( envName ).newInstance();
        environment.setApplicationName(aname);
      }

      catch(java.lang.ClassNotFoundException nfex) {
        throw new RuntimeException("Client class " + envName + " not found");
      }

      catch( ClassCastException ccex ) {
        throw new RuntimeException("Class " + envName +" is not a subclass of Client class");
      }

      catch(InstantiationException ccex) {
        throw new RuntimeException("Instance of " + envName + " cannot be created.");
      }

      catch(IllegalAccessException ccex) {
        throw new RuntimeException("Class " + envName + " or its initializer is not accessible.");
      }

    }

    // Defaults to CLIENT_JAVA only when no client type has been set, so a type set earlier
    // (e.g. CLIENT_WEB) is kept.
    if (environment.getClientType() == null) {
      environment.setClientType(CLIENT_JAVA);
    }

    return environment;
  }

  /**
   * Replaces the instance; get() then returns it without setting its application name. Passing
   * null makes the next get() create a new one.
   */
  public static void set(Environment env) {
    environment = env;
  }

  /**
   * Initializes the environment for the access of JNDI. Just for case when anybody want to access JNDI via Context.getInitialConext().
   * <p>This method can be called by who ever want and once per JVM.
   */
  private static void prepareInitialContextFactory() {
    // NamingManager accepts a builder only once per JVM, so an existing builder is left in place.
    // A NamingException becomes IllegalStateException; any other Throwable is only logged.
    try {
      if (! NamingManager.hasInitialContextFactoryBuilder()) {
        NamingManager.setInitialContextFactoryBuilder(PlaantInitialContextFactoryBuilder.get());
      }
    } catch (NamingException e) {
      Log.err(e);
      throw new IllegalStateException("Cannot prepare initial context factory. " + e);
    } catch (Throwable th) {
      Log.err(th);
    }
  }

  /**
   * Gets an implementation of CriticalExceptionHandler interface which handles/process critical exceptions (like connection lost, LoginTimeout, etc.).
   */
  public abstract CriticalExceptionHandler getCriticalExceptionHandler();

  /**
   * Registers generic messenger in client environment. This messenger is used for messages unbound to particular component.
   */
  public void setMessenger( Messenger messenger ) {
    this.messenger = messenger;
  }

  /**
   * Returns generic messenger from client environment. This messenger is used for messages unbound to particular component.
   */
  public Messenger getMessenger()
  {
    // Never returns null: without a registered messenger, a shared no-op one is created on first
    // use.
    if( messenger == null ) return( getNullMessenger() );
    return( messenger );
  }

  private Messenger getNullMessenger()
  {
    if( nullMessenger == null ) nullMessenger = new NullMessenger();
    return( nullMessenger );
  }

  /**
   * Inner class whose methods discard every message.
   */
  class NullMessenger implements Messenger {

    public void addMessage(String text)
    {
    }

    public void addMessage(String text, int duration)
    {
    }

  }

};
