/*
 * ModelManager keeps the web tier's per-session state. Models for the account, desks, wizards,
 * settings and environment are built on first request and cached in one map under prefixed keys,
 * so each getter returns the same instance until that entry is replaced. init must run first: it
 * captures the session, registers four news listeners, reads build and application info, and
 * installs the screen and action maps. The project-load, security and shutdown handlers invalidate
 * the session and detach every listener through deregisterNewsListeners, as valueUnbound does.
 */
package com.ixnovia.plaant.www.control;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.businessFunctions.CustomHtmlContext;
import com.ixnovia.plaant.businessFunctions.CustomHtmlModel;
import com.ixnovia.plaant.businessFunctions.impl.CustomHtmlContextImpl;
import com.ixnovia.plaant.env.WebEnvironment;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.msg.NewsListener;
import com.ixnovia.plaant.msg.NewsNotifier;
import com.ixnovia.plaant.swing.RemoteClassLoader;
import com.ixnovia.plaant.www.control.desc.ActionMappings;
import com.ixnovia.plaant.www.model.AccountModel;
import com.ixnovia.plaant.www.model.CatalogNodesModel;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.model.WizardControllerModel;
import com.ixnovia.plaant.www.util.UserHtmlLocalization;
import com.ixnovia.plaant.www.util.WebUtilities;
import com.ixnovia.util.Log;

import freemarker.template.Template;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class ModelManager implements NewsListener, HttpSessionBindingListener  {

  private ServletContext servletContext;
  /**
   * Assigned only in init, so it stays null until then; valueUnbound checks it before
   * deregistering.
   */
  private NewsNotifier newsNotifier;

  /**
   * Kept as fields so deregisterNewsListeners can remove the same instances that init added.
   */
  public SecurityChangeListener securityChangeListener;
  public ShutdownUserListener shutdownUserListener;
  public ShutdownRoleListener shutdownRoleListener;

  private HttpSession httpSession;

  /**
   * Stays "." unless prepareApplicationParameters finds a JNDI value.
   */
  private String resourcesBasePath = ".";
  /**
   * True from the constructor until prepareApplicationParameters replaces it with the JNDI entry.
   */
  private Boolean fajfky;

  private String plaantVersion;
  private String plaantBuild;

  /**
   * Defaults to 60, and a configured value is capped at 60.
   */
  private int maximumTableRows = 60;

  private String applicationName;
  private String applicationVersion;

  /**
   * Keys used: "account", "Environment", "Settings", "DeskMan"+deskName and
   * "BussFunc"+deskName+bfName.
   */
  private HashMap models = new HashMap();

  private String applicationLicensedFor;

  private CustomHtmlModel customCrossroadsHtmlModel;
  private CustomHtmlModel  customBannerHtmlModel;
  /**
   * Set after the first load attempt, so a failed load that left the model null is not retried.
   */
  boolean customCrossroadsAttempt;
  boolean customBannerAttempt;

  public ModelManager() {
    fajfky = new Boolean(true);
  }

  /**
   * Must be called before the getters that read the session or servletContext, since both are
   * captured here.
   */
  public void init(ServletContext context, HttpServletRequest request) {
    Log.deb("ModelManager init");
    httpSession = request.getSession();
    WebUtilities.storeClientLocale(request);
    servletContext = context;

    // Each listener subscribes to a topic made of the project id plus a suffix; for project id P
    // the project-load topic is "P_projectload_".
    try {
      newsNotifier = NewsNotifier.getOnServer();
      newsNotifier.addListener(this, getEnvironment().getBrowser().getProjectId() + "_projectload_");
      securityChangeListener = new SecurityChangeListener();
      newsNotifier.addListener(securityChangeListener, Environment.get().getBrowser().getProjectId() + "_securityload_");
      shutdownUserListener = new ShutdownUserListener();
      newsNotifier.addListener(shutdownUserListener, Environment.get().getBrowser().getProjectId() + "_shutdownusers_");
      shutdownRoleListener = new ShutdownRoleListener();
      newsNotifier.addListener(shutdownRoleListener, Environment.get().getBrowser().getProjectId() + "_shutdownroles_");
    } catch(Exception ex) {
      Log.err(ex);
      throw new IllegalStateException("Error when accesing NewsNotifier:" + ex.toString());
    }

    // Creates and caches the account model eagerly; the listeners later read its role and user id.
    getAccountModel();

    // read version info
    try {
      // If build.properties is missing, both values become "unknown". If the file exists but lacks
      // a key, getProperty leaves that value null.
      InputStream is = this.getClass().getClassLoader().getResourceAsStream("build.properties");
      if (is != null) {
        Properties properties = new Properties();
        try {
          properties.load(is);
        } finally {
          is.close();
        }
        plaantVersion = properties.getProperty("plaant.version");
        plaantBuild = properties.getProperty("plaant.build");
      }
      else {
        plaantVersion = "unknown";
        plaantBuild = "unknown";
      }

      applicationName = getEnvironment().getBrowser().getLocalizedString(null, "ApplName");
      applicationVersion = getEnvironment().getBrowser().getLocalizedString(null, "ApplVersion");
      applicationLicensedFor = getEnvironment().getBrowser().getLocalizedString(null, "ApplLicensedFor");
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      Log.err(e);
    }
    // The screens map is per session, while the two action maps live in the servlet context and
    // are shared; each is built only if absent.
    createScreensMap();
    createActionScreenMap();
    createActionRedirectMap();
  }

  /**
   * Shared by every handler and by valueUnbound; removes all four listeners from the notifier.
   */
  private void deregisterNewsListeners() {
    newsNotifier.removeListener(this);
    newsNotifier.removeListener(securityChangeListener);
    newsNotifier.removeListener(shutdownUserListener);
    newsNotifier.removeListener(shutdownRoleListener);
  }

  public void invalidateSession(HttpServletRequest req) {
    httpSession.invalidate();

  }

  /**
   * Reacts only to LOAD_PROJECT events and ignores other types. It invalidates the session first
   * and then stops listening.
   */
  public void readMessage(Serializable message) {
    NewsEvent ne = (NewsEvent)message;
    // event type 10: project load
    if (ne.getEventType() == NewsEvent.LOAD_PROJECT) {
      Log.deb("Message LoadProject get - session will be invalidated");
      httpSession.invalidate();
      deregisterNewsListeners();

    }
  }

  /**
   * Returns the base path, which is "." unless prepareApplicationParameters replaced it.
   */
  public String getResourcesUrl(HttpServletRequest req) {
    return resourcesBasePath;
  }

  public boolean isFajfky() {
    return fajfky.booleanValue();
  }

  /**
   * Reads a session attribute. Only "plaant.app.name" falls back to the environment's application
   * name when the attribute is absent; any other missing name returns null. parName must not be
   * null.
   */
  public String getAppParameter(String parName) {
    String parValue = (String)getSession().getAttribute(parName);
    if (parName.equals("plaant.app.name")) {
      if (parValue == null)
        parValue = getEnvironment().getApplicationName();
    }
    return parValue;
  }

  /**
   * Treats userHtml as a FreeMarker template with the localization object exposed as "lang". Any
   * parse or render error is logged and the input is returned unchanged.
   */
  private String prepareUserHtml(String userHtml) {
    try {
      UserHtmlLocalization model = new UserHtmlLocalization(getEnvironment().getBrowser());
      HashMap map = new HashMap();
      map.put("lang", model);

      StringReader sr = new StringReader(userHtml);
      Template tmp = new Template("tmp", sr);

      StringWriter sw = new StringWriter();
      tmp.process(map, sw);
      return sw.toString();
    } catch (Exception e) {
      Log.err(e);
      return userHtml;
    }
  }

  /**
   * The three lookups run in order, and a NamingException stops the rest while keeping earlier
   * results. For example, if resourcesPath is found but fajfky is not, only the path changes. A
   * configured row limit of 100 becomes 60, while 40 stays 40.
   */
  public void prepareApplicationParameters(HttpServletRequest req) {
    InitialContext ic = null;
    try {
      ic = new InitialContext();
      resourcesBasePath = (String)ic.lookup("java:comp/env/resourcesPath");
      fajfky = (Boolean)ic.lookup("java:comp/env/fajfky");
      maximumTableRows = (Integer)ic.lookup("java:comp/env/maximumTableRows");
      if (maximumTableRows > 60)
        maximumTableRows = 60; 
    } catch (NamingException ex) {
      return;
    }
  }

  public HttpSession getSession() {
    return httpSession;
  }

  /**
   * Created on first call and cached under "account".
   */
  public AccountModel getAccountModel() {
    AccountModel acct = (AccountModel)models.get("account");
    if (acct == null) {
      acct = new AccountModel(this);
      models.put("account", acct);
      testPrintModels("account");
    }

    return acct;
  }

  /**
   * There are three cases. An absent desk gets a new model; a desk marked removed gets a
   * replacement with some state copied over; otherwise the cached model is returned.
   */
  public DeskModel getDeskModel(String deskName) {
    DeskModel dm = (DeskModel)models.get("DeskMan" + deskName);
    if (dm == null) {
      dm = new DeskModel(this, deskName);
      models.put("DeskMan" + deskName, dm);
      testPrintModels(deskName);
    }
    else if (dm.isRemoved()) {
    	// Removal only flags the model, so the next lookup rebuilds it here.
    	DeskModel dmNew = new DeskModel(this, deskName);
    	// now copy some states
    	copySomeState(dm, dmNew);
    	
    	models.remove("DeskMan" + deskName);
    	models.put("DeskMan" + deskName, dmNew);
    	
        testPrintModels(deskName);
        dm = dmNew;
    }
    
    return dm;
  }
  
  /**
   * Copies the reference and selectable flags, the owner desk model and the record table's owner
   * and referrer links, so the rebuilt desk stays attached to the same owner.
   */
  private void copySomeState(DeskModel oldDeskModel, DeskModel newDeskModel)
  {
      // copy is reference desk
      newDeskModel.setReferencedDesk(oldDeskModel.isReferencedDesk());
      // is selectable
      newDeskModel.setSelectable(oldDeskModel.isSelectable());
      // owner desk model
      newDeskModel.setOwnerDeskModel(oldDeskModel.getOwnerDeskModel());
      
      // referrerPK, ownerFieldId, ownerDeskName, ownerPK, ownerRecordTable
      newDeskModel.getRecordTableModel().setReferrerPK(oldDeskModel.getRecordTableModel().getReferrerPK());
      newDeskModel.getRecordTableModel().setOwnerFieldId(oldDeskModel.getRecordTableModel().getOwnerFieldId());
      newDeskModel.getRecordTableModel().setOwnerDeskName(oldDeskModel.getRecordTableModel().getOwnerDeskName());
      newDeskModel.getRecordTableModel().setOwnerPK(oldDeskModel.getRecordTableModel().getOwnerPK());
      newDeskModel.getRecordTableModel().setOwnerRecordTableModel(oldDeskModel.getRecordTableModel().getOwnerRecordTableModel());
  }
  
  /**
   * Only flags the cached model and leaves it in the map; returns null when no model exists for
   * deskName.
   */
  public DeskModel removeDeskModel(String deskName) {
    DeskModel dm = (DeskModel)models.get("DeskMan" + deskName);
    if (dm != null)
      dm.setRemoved(true);
    
    return dm;
  }  
  
  /**
   * The key uses deskName only, so a cached, non-removed model is returned even if it was built
   * with another repeatedForm. A removed model is replaced here without copying any state.
   */
  public DeskModel getDeskModel(String deskName, String repeatedForm) {
    DeskModel dm = (DeskModel)models.get("DeskMan" + deskName);
    if (dm == null) {
      dm = new DeskModel(this, deskName, repeatedForm);
      models.put("DeskMan" + deskName, dm);
      testPrintModels(deskName);
    }
    else if (dm.isRemoved()) {
      DeskModel dmNew = new DeskModel(this, deskName, repeatedForm);
      models.remove("DeskMan" + deskName);
      models.put("DeskMan" + deskName, dmNew);
      testPrintModels(deskName);
      dm = dmNew;
    }
    return dm;
  }

  /**
   * Created on first call as a web client bound to the session captured in init; init first
   * reaches it when registering listeners, after httpSession is set.
   */
  public Environment getEnvironment() {
    Environment env = (Environment)models.get("Environment");
    if (env == null) {
      env = new WebEnvironment();
      env.setClientType("web");
      ((WebEnvironment)env).setSession(httpSession);
      models.put("Environment", env);
      testPrintModels("env");
    }

    return env;
  }

  /**
   * When isInit is true, the cached wizard is always replaced. Desk "A" with function "B" is
   * stored as "BussFuncAB".
   */
  public WizardControllerModel getWizardModel(String deskName, String bfName, boolean isInit) {
    WizardControllerModel bfm = (WizardControllerModel)models.get("BussFunc" + deskName + bfName);
    if (bfm == null || isInit) {
      bfm = new WizardControllerModel(this, deskName, bfName);
      models.put("BussFunc" + deskName + bfName, bfm);
      testPrintModels(deskName + "," + bfName);
    }

    return bfm;
  }

  /**
   * Built with a null second argument and cached under "Settings".
   */
  public CatalogNodesModel getSettingsModel() {
    CatalogNodesModel sm = (CatalogNodesModel)models.get("Settings");
    if (sm == null) {
      sm = new CatalogNodesModel(this, null);
      models.put("Settings", sm);
      testPrintModels("settings");
    }
    return sm;
  }

  public void valueBound(HttpSessionBindingEvent event) {
  }

  /**
   * Called when this object is removed from the session, including on invalidation. It skips
   * deregistering if init never assigned the notifier.
   */
  public void valueUnbound(HttpSessionBindingEvent event) {
    Log.deb("ModelManager - value unbound for session:"+event.getSession());
    if (newsNotifier != null)
    deregisterNewsListeners();
  }

  public String getPlaantBuild() {
    return plaantBuild;
  }

  public String getPlaantVersion() {
    return plaantVersion;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public String getApplicationLicensedFor() {
    return applicationLicensedFor;
  }

  public String getApplicationVersion() {
    return applicationVersion;
  }


  /**
   * The message is a collection of roles. The session is invalidated only if it contains the
   * current account's role.
   */
  private class SecurityChangeListener implements NewsListener {
    public void readMessage(Serializable message) {
      Collection affectedRoles = (Collection)message;
      String myRole = getAccountModel().getRole();

      if (!affectedRoles.contains(myRole))
        return;

      Log.deb("Message LoadProject get - session will be invalidated");
      getSession().invalidate();
      deregisterNewsListeners();
    }
  }

  /**
   * Matches on user id, removes itself, then runs the shared deregistration for all four
   * listeners.
   */
  private class ShutdownUserListener implements NewsListener {
    public void readMessage(Serializable message) {
      Collection shutUsers = (Collection)message;
      String thisUser = getAccountModel().getUserId();
      if (!shutUsers.contains(thisUser))
        return;
      Log.deb("User "+thisUser+"  shut down - session will be invalidated");
      getSession().invalidate();
      newsNotifier.removeListener(this);
      deregisterNewsListeners();
    }
  }

  /**
   * Matches on the account role instead of the user id; otherwise it behaves like the user
   * shutdown handler.
   */
  private class ShutdownRoleListener implements NewsListener {
    public void readMessage(Serializable message) {
      Collection shutRoles = (Collection)message;
      String thisRole = getAccountModel().getRole();
      if (!shutRoles.contains(thisRole))
        return;
      Log.deb("Role "+thisRole+"  shut down - session will be invalidated");
      getSession().invalidate();
      newsNotifier.removeListener(this);
      deregisterNewsListeners();
    }
  }

  /**
   * Stored in the servlet context, so the first session to run init builds it and later sessions
   * reuse it.
   */
  private void createActionScreenMap() {
    if (servletContext.getAttribute("actionScreenMap") != null)
      return;
    HashMap actionScreenMap = ActionMappings.createActionScreenMap();
    servletContext.setAttribute("actionScreenMap", actionScreenMap);
  }

  private void createActionRedirectMap() {
    if (servletContext.getAttribute("actionRedirectMap") != null)
      return;
    HashMap actionRedirectMap = ActionMappings.createActionRedirectMap();
    servletContext.setAttribute("actionRedirectMap", actionRedirectMap);
  }

  /**
   * Built from the client bundle in the environment's locale, so screen names follow that locale
   * for this session.
   */
  private void createScreensMap() {
    if (getSession().getAttribute("screensMap") != null)
      return;
    ResourceBundle bundle = ResourceBundle.getBundle(getEnvironment().getClientBundleName(), getEnvironment().getLocale());
    HashMap screensMap = ActionMappings.createScreensMap(bundle);
    getSession().setAttribute("screensMap", screensMap);
  }

  /**
   * Returns null until init has built the map.
   */
  public HashMap getScreensMap() {
    return (HashMap)getSession().getAttribute("screensMap");
  }

  public HashMap getActionScreenMap() {
    return (HashMap)servletContext.getAttribute("actionScreenMap");
  }

  public HashMap getActionRedirectMap() {
    return (HashMap)servletContext.getAttribute("actionRedirectMap");
  }

  /**
   * Logs the current model keys after each insertion into the map.
   */
  private void testPrintModels(String deskName) {
    Log.deb("-----------------models:"+deskName, this.getClass().getName());
    Log.deb(""+models.keySet(), this.getClass().getName());
    Log.deb("--------------------------------------------", this.getClass().getName());
  }

  /**
   * Loads the class through a RemoteClassLoader whose parent is this class's loader and which is
   * given the browser. The class is created with its no-argument constructor and handed a context
   * wrapping this manager. Any exception yields null.
   */
  private CustomHtmlModel getCustomHtmlModelHelper(String customClassName) {
    try {
      Class modelClass = null;

      RemoteClassLoader cl = new RemoteClassLoader(this.getClass().getClassLoader(), getEnvironment().getBrowser());
      modelClass = cl.loadClass(customClassName);

      CustomHtmlModel customHtmlModel = (CustomHtmlModel)modelClass.newInstance();

      CustomHtmlContext customHtmlContext = new CustomHtmlContextImpl(this);
      customHtmlModel.setCustomHtmlContext(customHtmlContext);

      return customHtmlModel;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The JNDI entry crossroadsCustomName overrides the default class name "CustomCrossroads". After
   * one attempt the result is cached, even when it is null.
   */
  public CustomHtmlModel getCustomCrossroadsHtmlModel() {
    if (customCrossroadsHtmlModel != null) {
      return customCrossroadsHtmlModel;
    }
    if (customCrossroadsAttempt) {
      return null;
    }
    String customParName = "crossroadsCustomName";

    String customClassName = null;
    InitialContext ic = null;
    try {
      ic = new InitialContext();
      customClassName = (String)ic.lookup("java:comp/env/" + customParName);
    } catch (NamingException ex) {
      customClassName = "CustomCrossroads";
    }

    customCrossroadsHtmlModel = getCustomHtmlModelHelper(customClassName);
    customCrossroadsAttempt = true;
    return customCrossroadsHtmlModel;
  }

  /**
   * Follows the same path as the crossroads model, using bannerCustomName with the default
   * "CustomBanner".
   */
  public CustomHtmlModel getCustomBannerHtmlModel() {
    if (customBannerHtmlModel != null) {
      return customBannerHtmlModel;
    }
    if (customBannerAttempt) {
      return null;
    }

    String customParName = "bannerCustomName";

    String customClassName = null;
    InitialContext ic = null;
    try {
      ic = new InitialContext();
      customClassName = (String)ic.lookup("java:comp/env/" + customParName);
    } catch (NamingException ex) {
      customClassName = "CustomBanner";
    }

    customBannerHtmlModel = getCustomHtmlModelHelper(customClassName);
    customBannerAttempt = true;
    return customBannerHtmlModel;
  }



  /**
   * Never above 60, because both the default and the JNDI cap use that limit.
   */
  public int getMaximumTableRows() {
    return maximumTableRows;
  }
}
