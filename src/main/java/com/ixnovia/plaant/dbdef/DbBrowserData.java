/*
 * Builds a project's application definition and serves it per locale and per user. Desk
 * definitions are parsed from XML in the repository and on the classpath into DbObject instances,
 * along with value lists, shared system functions and the reports model. The constructor runs the
 * loading steps in a fixed order inside one attached repository session. The result is
 * nonLocalizedDefs, the prototype set of desks. getDefMapForLocale and getDeskTreeForLocale then
 * cache, per language and user, localized clones and security-filtered copies of those desks and
 * of the desk tree. Reload methods drop parts of these caches and broadcast topic messages whose
 * types start with the project id. Static helpers build and split state machine ids of the form
 * class/primaryKey[/field].
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.metadata.Annotated;
import com.ixnovia.model.State;
import com.ixnovia.model.StateMachine;
import com.ixnovia.model.impl.StateVisitor;
import com.ixnovia.plaant.ApplicationResourceBundle;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.PlaantResourceBundleHolder;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.forms.FormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.FormsModelFactory;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.components.EmptyComponent;
import com.ixnovia.plaant.dbdef.forms.components.Label;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.BinaryContentComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckboxList;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputUrl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.ReferenceButton;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectDate;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.Table;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableList;
import com.ixnovia.plaant.dbdef.forms.containers.Column;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.dbdef.forms.containers.Row;
import com.ixnovia.plaant.dbdef.forms.containers.Tab;
import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelForm;
import com.ixnovia.plaant.dbdef.forms.impl.DbFieldFinderImpl;
import com.ixnovia.plaant.dbdef.forms.impl.WizardDbFieldFinderImpl;
import com.ixnovia.plaant.desk.DataSourceManager;
import com.ixnovia.plaant.desk.Entity;
import com.ixnovia.plaant.desk.EntityDescriptor;
import com.ixnovia.plaant.desk.EntityImpl;
import com.ixnovia.plaant.desk.IDSynchronizer;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.msg.ConnectedTopic;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.msg.NewsListener;
import com.ixnovia.plaant.msg.NewsNotifier;
import com.ixnovia.plaant.msg.TopicTools;
import com.ixnovia.plaant.repository.CommonActivity;
import com.ixnovia.plaant.repository.PlaantSessionController;
import com.ixnovia.plaant.scheduler.PlaantSchedulerImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.ServerConfig;
import com.ixnovia.reports.apimodel.impl.DefaultServerConfig;
import com.ixnovia.reports.apimodel.impl.ReportsModelFactoryImpl;
import com.ixnovia.repository.DocumentDoesNotExistException;
import com.ixnovia.repository.RepositoryClassLoader;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.RepositoryVisitor;
import com.ixnovia.repository.impl.SyncManager;
import com.ixnovia.scheduler.SchedulerStubFactory;
import com.ixnovia.security.SecuritySubjectConfiguration;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.tasks.quartz.QuartzTaskScheduler;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;
import com.ixnovia.util.xml.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.quartz.Scheduler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** DbBrowserData - class that handles all needed data on server.
 *  It contains whole definition of application.
 *
*/
@SuppressWarnings("unused")
public class DbBrowserData implements NewsListener, DbObjectsHolder {
	/**
	 * Bundle registry filled by loadDbBundles from the .properties documents under the definitions
	 * folder. The same instance is handed to lists, desks and catalog nodes, so they all resolve
	 * keys against it. initLocales replaces it on every load.
	 */
	private DbBundles dbBundles;

	/** Directory with definition files. */
	private static final String DEFAULT_DEF_LOCATIONS = "defs";
	/**
	 * Root folder of all definitions. It is prefixed as "/defs/..." for repository paths and as
	 * "defs/..." for classpath resources.
	 */
	private String defLocation = DEFAULT_DEF_LOCATIONS;

	/**
	 * Returns the loader built in the constructor over the repository "/bin" folder. Entity
	 * classes and custom list classes are loaded through it.
	 */
	public RepositoryClassLoader getRepositoryClassLoader() {
		return this.cl;
	}
	/** Default list implementation class name */
	private static final String DEFAULT_DBLIST_CLASSNAME = "DbListStatic";

	/**
	 * Name of a system property. loadClasses preloads only when the property is absent or equals
	 * "true", ignoring case.
	 */
	public final static String PRELOAD_CLASSES = "com.ixnovia.plaant.preloadClasses";


	/** Desk files extension */
	private final static String DEFINITION_EXT = ".def";
	/** Application name */
	private String commonApplBundle;
	/**
	 * Bundle key taken from the humanName attribute of the desk tree element in the desk list. It
	 * stays null when the desk list has no tree element, and getApplName then returns an empty
	 * string.
	 */
	private String commonApplName;
	/** Root of file system funcions */
	Element systemFuncRoot;
	/** Available lists */
	private Map lists;
	/**	Non-localized definitions (also in order to serve as a cache for loading referenced definitions from) */
	private DefMap nonLocalizedDefs;
	/** Localized definitions */
	private Map localizedDefs;

	/** Localized lists */
	private Map<String,Map<String,List> > localizedLists;

	/** Application tree for desks 'bar' */
	private DefaultMutableTreeNode deskTree;

	/** Localized catalogs */
	private Map localizedDeskTrees;

	/** Reports model */
	private ReportsModel reportsModel;

	/** Report server configuration (where to store generated reports) */
	private ServerConfig serverConfig;

	/** Descriptors of all entity beans */
	private HashMap descriptors;

	/** Fully qualified name of the project. */
	private String projectId;

	/** Declared locales. */
	private Locale[] declaredLocales;
	/** Classloader used for loading entity classes. */
	private final RepositoryClassLoader cl;

	/** Task queue name*/
	private String taskQueueName;
	/** Task queue connection factory */
	private QueueConnectionFactory taskQueueConnectionFactory;

	/** Task queue*/
	private Queue taskQueue;

	/** Name of database vendor. */
	private String databaseProduct;
	/**
	 * Passed to every EntityDescriptor that getDescriptor builds.
	 */
	private DbBrowser dbBrowser;

	public static final String POOLED_DATA_SOURCE_REF = "java:comp/env/jdbc/PlaantDataSource";

	/**
	 * When false, the constructor skips the JNDI and messaging setup, the custom lists file, ID
	 * synchronization, the security cache and the scheduler. createDbObject also skips reading
	 * column metadata from the database.
	 */
	private boolean onServer;

	/**
	 * Lazy cache of desk definitions for one locale and user. prototypes holds the source objects
	 * and defs holds the prepared ones. A desk the user may not see is stored as a null value:
	 * ensureAllDefs then counts it as prepared, while getDbObject, finding null, prepares it
	 * again.
	 */
	class DefMap {
		/**
		 * Prepared objects by class name; for a prototype map this is also the prototype set.
		 */
		private Map defs = new HashMap();
		/**
		 * Source objects that prepareObject secures. The no-argument constructor makes this the
		 * same map as defs.
		 */
		private Map prototypes;
		/**
		 * User the prepared objects are filtered for; null for prototype maps.
		 */
		private String user;

		/**
		 * With prototypes aliased to defs, a miss in getDbObject finds nothing to prepare and
		 * returns null. nonLocalizedDefs and the per-language null-user maps are built this way.
		 */
		public DefMap() {
			this.prototypes = this.defs;
		}

		/**
		 * The null-user map's live defs become the prototypes, so each desk is cloned and secured
		 * for this user only on first access.
		 */
		public DefMap(Map nullUserMap, String user) {
			this.prototypes = nullUserMap;
			this.user = user;
		}

		void putDbObject(String key, DbObject value) {
			defs.put(key, value);
		}

		/**
		 * Hit returns the cached object. A miss, or a stored null, goes through prepareObject.
		 */
		DbObject getDbObject(String key) {
			DbObject dbo = (DbObject)this.defs.get(key);
			if (dbo == null)
				dbo = prepareObject(key);
			return dbo;
		}

		/**
		 * Passes this map's defs and the map itself so prepareSecureDbObject can register the
		 * clone before it resolves references, and can resolve dotted form paths against the same
		 * user's desks.
		 */
		DbObject prepareObject(String deskName) {
			DbObject prototype = (DbObject)this.prototypes.get(deskName);
			if (prototype == null)
				return null;
			DbObject dbo = prepareSecureDbObject(prototype, user, this.defs, this);
			// The result is stored even when it is null, that is, when the user has no basic
			// access.
			this.defs.put(deskName, dbo);
			return dbo;
		}
		/**
		 * Forces every prototype to be prepared and returns the live internal map, not a copy.
		 */
		Map getMap() {
			ensureAllDefs();
			return this.defs;
		}
		/**
		 * A new ArrayList of the values, after preparing every prototype.
		 */
		Collection getSerializableValues() {
			ensureAllDefs();
			return new ArrayList(this.defs.values());
		}
		Iterator getValuesIterator() {
			ensureAllDefs();
			return this.defs.values().iterator();
		}

		/**
		 * Looks at prototypes, so it is true for desks not yet prepared and also for desks this
		 * user will be denied.
		 */
		boolean containsKey(String key) {
			return this.prototypes.containsKey(key);
		}

		/**
		 * Prepares every prototype key not yet present in defs; keys already stored as null are
		 * skipped.
		 */
		private void ensureAllDefs() {
			Iterator iterator = this.prototypes.keySet().iterator();
			while (iterator.hasNext()) {
				String deskName = (String)iterator.next();
				if (!this.defs.containsKey(deskName))
					prepareObject(deskName);
			}
		}
	}

	/**
	 * Server mode. After full initialization, dbBrowser is fetched once more from the utilities.
	 */
	public DbBrowserData(String projectid) {
		this(projectid, true);
		this.dbBrowser = PlaantUtilities.getDbBrowser((Properties) null);
	}

	/**
	 * Runs setup in this order: JNDI and socializer, repository attach, activity registry, class
	 * loader, messaging, locales, classes, definitions, reports, then on the server ID sync,
	 * security cache and scheduler. Any failure aborts construction.
	 */
	public DbBrowserData(String projectid, boolean onServer) {
// enable all levels for the com.ixnovia JDK logger
		Logger logger = Logger.getLogger("com.ixnovia");
		// Turns on every level for the com.ixnovia JDK logger.
		logger.setLevel(Level.ALL);

		// Start time used for the total duration logged at the end of server initialization.
		long ts = System.currentTimeMillis();
		String inString = "Creating DbBrowserData():" + projectid;
		Log.deb(inString);
        Log.deb("Locale:" + System.getProperty("user.language")+"_"+System.getProperty("user.region"));

        // entityObjectsCache is created here, before loadClasses fills it.
        this.projectId = projectid;
        this.entityObjectsCache = new HashMap();
        this.onServer = onServer;
        if (this.onServer) {
	        try {
				this.dbBrowser = PlaantUtilities.getDbBrowser((Properties) null);

		    	InitialContext initCtx = new InitialContext();
				// socialize this instance
		        InputStream is = this.getClass().getClassLoader().getResourceAsStream("META-INF/services/com.ixnovia.plaant.dbdef.DbBrowserSocializer");
		        if(is!=null) {
		            try {
		                BufferedReader bufReader=new BufferedReader(new InputStreamReader(is));
		                String line = bufReader.readLine();

		                if(line!=null) {
		                    line = line.trim();
		                    Object obj=Class.forName(line).newInstance();
		                    DbBrowserSocializer socializer = (DbBrowserSocializer)obj;
		                    socializer.socialize(getProjectId());
		                }
		            } catch (IOException e) {
		                Log.err(e);
		            } catch (InstantiationException e) {
		                Log.err(e);
		            } catch (IllegalAccessException e) {
		                Log.err(e);
		            } catch (ClassNotFoundException e) {
		                Log.err(e);
		            }

		        } else {
		          Log.err("No socializer found");
		        }

		    	// The env entry holds the queue's JNDI name as a string. It is stored in
		    	// taskQueueName, and a second lookup resolves the Queue itself.
		    	String referenceNaQueue = "java:comp/env/taskQueue";
			  	System.out.println("Hledam referenci na Queue '"+referenceNaQueue+"'");
			  	this.taskQueueName = initCtx.lookup(referenceNaQueue).toString();
			  	System.out.println("Hledam Queue '"+this.taskQueueName+"'");

			  	this.taskQueue = (Queue) initCtx.lookup(this.taskQueueName);
		        String factoryString = "java:comp/env/jms/QueueConnectionFactory";
			  	System.out.println("hledam queue factory '"+factoryString+"'");
		        Object factoryObject = initCtx.lookup(factoryString);
		        this.taskQueueConnectionFactory = (QueueConnectionFactory)factoryObject;

	        } catch (NamingException e) {
	            Log.err(e);
	            throw new EJBException(e);
	        }
        }

        // Binds a repository session to the current thread for the loading steps below. A failed
        // attach aborts construction before anything is loaded.
        try{
             RepositoryController.attach();
        } catch(Exception e) {
          Log.err(e);
          throw new EJBException(e);
        }

          try {
			  CommonActivity.initializeActivityRegistry();
              // Loads classes from the repository "/bin" folder, delegating to this class's loader
              // as parent.
              this.cl = new RepositoryClassLoader(this.getClass().getClassLoader(), "/bin");
              // On the server, this instance subscribes to the project-load topic before any
              // definitions are loaded.
              if (onServer)
                initNewsNotifier();
              // Declared locales are read before loading because initializeSecurityCache walks
              // them after the definitions exist.
              this.declaredLocales = LocalesList.getDeclaredLocales();
              loadClasses();
              // Definitions are loaded after cl exists because custom list classes and entity
              // classes are loaded through it while desks are parsed.
              loadDefinitions();
              loadReports();

              if (onServer) {
                  // Runs after loadDefinitions because it iterates the loaded desks.
                  synchronizeIDs();
              }

              if (onServer) {
            	  long tss = System.currentTimeMillis();
            	  // Builds the null-user definition maps and desk trees for each declared locale
            	  // ahead of the first request.
            	  initializeSecurityCache();
            	  Log.deb("Security initialized (total="+(System.currentTimeMillis()-tss)+"ms)");
		          String propValue = System.getProperty("com.ixnovia.plaant.runScheduler");
		          // Boolean.getBoolean is true only when the property equals "true", ignoring
		          // case. Any other value, or no value, leaves the scheduler off.
		          if (propValue == null || !Boolean.getBoolean("com.ixnovia.plaant.runScheduler")) {
		              Log.prn("Scheduler turned off");
		          } else {
		              loadScheduler();
		          }
            	  Log.deb("DbBrowsedData initialized (total="+(System.currentTimeMillis()-ts)+"ms)");
              }
          } catch (Exception e) {
        	  Log.err(e);
              throw new RuntimeException(e);
          } catch (Error e) {
        	  Log.err(e);
        	  throw e;
          } finally {
            RepositoryController.detach();
          }
  	}

	/**
	 * Unsynchronized map from user id to locale, filled and read only through the two accessors
	 * below.
	 */
	private Map userLocaleCache = new HashMap();

	public Locale getCachedUserLocale(String userId) {
		return (Locale) this.userLocaleCache.get(userId);
	}

	public void setCachedUserLocale(String userId, Locale loc) {
		this.userLocaleCache.put(userId, loc);
	}

	/**
	 * Class name to an instance of each Entity class found under "/bin". loadClasses fills it, and
	 * only when preloading is enabled.
	 */
	private Map entityObjectsCache;

	/**
	 * Key of the per-language entry built without any security filtering. A null user argument is
	 * mapped to this key.
	 */
	private static final String NULL_USER_KEY = "null";

	/**
	 * Created on first use by getDataSourceManager.
	 */
	private DataSourceManager dataSourceManager;

	/**
	 * Loads className + "Entity" through cl. For example, "com.x.Order" becomes
	 * "com.x.OrderEntity". Each call creates a new instance. A missing class yields the shared
	 * defaultEntity, and a failed instantiation yields null after logging.
	 */
	public Entity getEntityObject(String className){

		Class entityClass = null;
		try {
			entityClass = this.cl.loadClass(className+"Entity");
		} catch (ClassNotFoundException e) {
			entityClass = null;
		}

		Entity ent = null;

		if (entityClass != null) {
			try {
				ent = (Entity) entityClass.newInstance();
			} catch (InstantiationException e1) {
				Log.err(e1);
			} catch (IllegalAccessException e1) {
				Log.err(e1);
			}
		} else {
			ent = DbBrowserData.defaultEntity;
		}
		return ent;
	}

        /** Topic for send news on */
        private transient NewsNotifier ntf;

        /**
         * Looked up lazily by getConnection and kept after the first successful lookup.
         */
        private DataSource dataSource;

	/**
	 * A failure to start the scheduler stub is only logged. The QuartzTaskScheduler implementation
	 * is still bound under the JNDI name "scheduler", and a naming failure there propagates to the
	 * constructor.
	 */
	private void loadScheduler() throws NamingException {
        Log.deb("Starting scheduler");
	    try {
	        Scheduler sch = SchedulerStubFactory.newStub();
	        sch.start();
	    } catch(Exception e) {
	        Log.err(e);
	    }

	    // Add jndi binding to the scheduler
	    QuartzTaskScheduler scheduler = new PlaantSchedulerImpl();
	    InitialContext ctx = new InitialContext();
	    ctx.bind("scheduler", scheduler);
	}

	public String getTaskQueueName() {
		return this.taskQueueName;
	}

	public Queue getTaskQueue() {
		return this.taskQueue;
	}

	public QueueConnectionFactory getTaskQueueConnectionFactory() {
		return this.taskQueueConnectionFactory;
	}

	/**
	 * Walks "/bin" recursively and loads every class file through cl. Each class that implements
	 * Entity gets an instance cached in entityObjectsCache.
	 */
	private void loadClasses() throws IOException {

		if (!"true".equalsIgnoreCase(System.getProperty(PRELOAD_CLASSES, "true")))
			return;

		final RepositoryFolder currentFolder = RepositoryController.getCurrentFolder();
		currentFolder.getDocuments();
		RepositoryFolder bin = (RepositoryFolder)RepositoryController.getDocument("/bin");
		// A missing "/bin" folder aborts construction.
		if (bin == null)
			throw new RuntimeException("bin folder missing");
		bin.accept(new RepositoryVisitor() {
            public void visit(RepositoryDocument doc, Object data) {
                if (doc.getName().endsWith(".class")) {
                    // Turns a repository path into a class name. For example,
                    // "/bin/com/x/OrderEntity.class" becomes "com/x/OrderEntity.class", then
                    // "com/x/OrderEntity", then "com.x.OrderEntity".
                    String clsName = doc.getPath().substring(("/bin/").length());
                    clsName = clsName.substring(0, clsName.length()-".class".length());
                    clsName = clsName.replace('/','.');
                    try {
						Log.deb("Loading class "+clsName);
						Class entityCls=DbBrowserData.this.cl.loadClass(clsName);
						// Classes that are not entities are loaded but not cached.
						if (entityCls==null||!Entity.class.isAssignableFrom(entityCls))
							return;
						try {
							Log.deb("Caching entity "+clsName);
							DbBrowserData.this.entityObjectsCache.put(clsName, entityCls.newInstance());
						} catch (InstantiationException e1) {
							Log.err(e1);
						} catch (IllegalAccessException e1) {
							Log.err(e1);
						}
					} catch (NoClassDefFoundError e) {
						Log.err("Problem with "+clsName+" class");
						throw new RuntimeException(e);
					} catch (ClassNotFoundException e) {
						Log.err("Problem with "+clsName+" class");
						throw new RuntimeException(e);
					}
                }
            }
            // Recurses into subfolders so nested packages are visited.
            public void visit(RepositoryFolder folder, Object data) {
                folder.acceptChildren(this, data);
            }
		}, null);
	}

	/**
	 * For each declared locale, builds and caches the unfiltered localized definitions and desk
	 * tree under the null-user key. Any failure is wrapped in EJBException.
	 */
	private void initializeSecurityCache(){
		try {
			Log.deb("INITIALIZING SECURITY CACHE");

			for (int i =0; i < this.declaredLocales.length; i++) {
				Log.deb("CREATING DEFMAP FOR: NULL LOCALE: "+this.declaredLocales[i]);
				getDefMapForLocale(this.declaredLocales[i], null);
				getDeskTreeForLocale(this.declaredLocales[i], null);
				Log.deb("DEFMAP FOR: NULL LOCALE: "+this.declaredLocales[i]+" CREATED");
			}
		} catch (Exception ex) {
			Log.err(ex);
			throw new EJBException(ex);
		}

	}

	public Locale[] getDeclaredLocales() {
		return this.declaredLocales;
	}

	/**
	 * load all definitions for project
	 */
	void loadDefinitions() throws Exception {
		// The order matters. initLocales resets every cache and creates a fresh lists map, which
		// state-machine lists are added to during desk loading. Bundles come before the lists and
		// desks that use them. SystemFunctions.xml must be parsed before any desk, because
		// loadBean appends its functions. System desks come before the desk list, so references
		// from user desks find them already registered. The two post-initialize passes need every
		// desk loaded.
		initLocales();
		loadDbBundles();
		loadSystemLists();
        if (onServer)
            loadLists();
        loadSystemFunctions();
		loadSystemBeans();
		loadBeanList();
        postInitializeFormsModel();
        postInitializeRefDbObjects();
	}

	/**
	 * load list containing system functions
	 */
	private void loadSystemFunctions() throws IOException, SAXException {
		// Read through the thread context class loader, unlike the other classpath definitions.
		// The parsed root replaces systemFuncRoot, and each desk loaded afterwards receives these
		// functions.
		InputStream ins = Thread.currentThread().getContextClassLoader().getResourceAsStream(this.defLocation + "/SystemFunctions.xml");
		Document beanDoc = Xml.createDocument(ins);
		this.systemFuncRoot = beanDoc.getDocumentElement();
	}

    /** Initialize FormModels after loading them from XML. */
    private void postInitializeFormsModel() {
        // With a null locale this returns nonLocalizedDefs itself, so only the prototype desks are
        // post-initialized, once per load.
        DefMap defMap = getDefMapForLocale(null, null);
        Iterator iterator = defMap.getValuesIterator();
        while (iterator.hasNext()) {
            DbObject dbObject = (DbObject)iterator.next();
            {
                List formDescriptors = dbObject.getFormDescriptors();
                int formCount = formDescriptors.size();
                for (int i = 0; i < formCount; i++) {
                    FormDescriptor fdescriptor = (FormDescriptor)formDescriptors.get(i);
                    // Each default screen form of the desk is post-initialized once all desks
                    // exist.
                    fdescriptor.getForm().postInitialize();
                }
            }
            {
                List bfDescriptors = dbObject.getBussinesMethods();
                int bfCount = bfDescriptors.size();
                for (int i = 0; i < bfCount; i++) {
                    BusinessMethodDescriptor bfDescriptor = (BusinessMethodDescriptor)bfDescriptors.get(i);
                    WizardUI wizardUI = bfDescriptor.getWizardUI();
                    // Only business methods with wizard panels are affected, and only panels that
                    // carry a custom panel form.
                    if (wizardUI != null) {
                        Collection panels = wizardUI.getWizardPanels();
                        Iterator it = panels.iterator();
                        for(;it.hasNext();) {
                            WizardUI.WizardPanel wizardPanel = (WizardUI.WizardPanel)it.next();
                            WizardPanelForm wizardPanelForm = wizardPanel.getWizardPanelForm();
                            if (wizardPanelForm != null) {
                                wizardPanelForm.postInitialize();
                            }
                        }
                    }
                }
            }
        }
    }
    
	private void postInitializeRefDbObjects(){
        // Links each declared member that names a reference class to that desk's prototype. An
        // unknown class name gives a null link, because a prototype map never prepares on a miss.
        DefMap defMap = getDefMapForLocale(null, null);
        Iterator iterator = defMap.getValuesIterator();
        while (iterator.hasNext()) {
            DbObject dbObject = (DbObject)iterator.next();
            List fieldsList = dbObject.getDeclaredMembers();
            if (fieldsList==null)
            	continue;
            Iterator fields = fieldsList.iterator();
            while (fields.hasNext()) {
            	DbField field = (DbField) fields.next();
            	if (field.getRefClass()!=null) {
            		field.setRefDbObject(defMap.getDbObject(field.getRefClass()));
            	}
            }
        }
	}

	/**
	 * Resets the repository application context and reruns loadDefinitions, which also empties the
	 * localized, list and descriptor caches. It then broadcasts LOAD_PROJECT on type
	 * "<projectId>_projectload_". Reports, declared locales and the class loader are not rebuilt
	 * here.
	 */
	void reloadApplication() throws Exception {
		Log.prn("Loading application...");
		RepositoryController.attach();
		try {
			((PlaantSessionController)(Object)RepositoryController.getInstance()).resetApplicationContext();

			loadDefinitions();

			ConnectedTopic topic = TopicTools.initMessaging();
			String jmsType = getProjectId() + "_projectload_";
			NewsEvent ne = new NewsEvent();
			ne.setEventType(NewsEvent.LOAD_PROJECT);
			TopicTools.sendTopicMessage(jmsType, ne, topic);
		} finally {
			RepositoryController.detach();
			Log.prn("done.");
		}
	}

	/**
	 * Reloads the document under the specified path, so that the memory repository contains the document from
	 * file system.
	 * @param path Destination path.
	 */
	public void reloadDocument(String path) {
		// Refreshes one document from the file system into the server's memory repository. An
		// IOException from the refresh is rethrown as EJBException, and the session is detached in
		// every case.
		Log.prn("Reloading document "+path+"...");
		RepositoryController.attach();
		try {
			RepositoryHandler session = RepositoryController.getCurrentSession();
			RepositoryDocument doc = session.getDocument(path);
			if (doc == null) {
				Log.prn("Document "+path+" not found in the server memory repository.");
				throw new DocumentDoesNotExistException(path);
			}
			// Uses the first SyncManager listener registered on the session, so at least one must
			// be registered.
			SyncManager sman = ((SyncManager)(Object)session.getListeners(SyncManager.class)[0]);
			sman.getRefresher().refresh(doc, true);
		 } catch(IOException e) {
			  throw new EJBException(e);
		} finally {
			RepositoryController.detach();
			Log.prn("done.");
		}
	}

	/**
	 * Drops the reports model and report server configuration without rebuilding them. After this
	 * call, getReportsModel and getReportsServerConfig return null until loadReports runs again.
	 */
	void resetMemoryRepository() {
		Log.prn("Loading reports...");
		RepositoryController.attach();
		try {
			((PlaantSessionController)(Object)RepositoryController.getInstance()).resetApplicationContext();
			this.reportsModel = null;
			this.serverConfig = null;
		} finally {
			RepositoryController.detach();
			Log.prn("done.");
		}
	}

	/**
	 * Only publishes a one-element role list on type "<projectId>_shutdownroles_". No local state
	 * changes.
	 */
	void shutdownRole(String role) {
		Log.prn("Shutting role " + role + " down");
		ConnectedTopic topic = TopicTools.initMessaging();
		String jmsType = getProjectId()+"_shutdownroles_";
		List roles = new ArrayList();
		roles.add(role);
		TopicTools.sendTopicMessage(jmsType, (Serializable)roles, topic);
	}

	/**
	 * Only publishes a one-element user list on type "<projectId>_shutdownusers_". No local state
	 * changes.
	 */
	void shutdownUser(String user) {
		Log.prn("Shutting user " + user + " down");
		ConnectedTopic topic = TopicTools.initMessaging();
		String jmsType = getProjectId()+"_shutdownusers_";
		List users = new ArrayList();
		users.add(user);
		TopicTools.sendTopicMessage(jmsType, (Serializable)users, topic);
	}

	/**
	 * Drops cached localized definitions and desk trees of the given roles and notifies listeners
	 * about the security reload.
	 */
	void reloadSecurity(Collection roles) {
		// Locks the desk-tree cache and then the definitions cache. Any other code that holds both
		// must take them in the same order.
		Log.prn("Loading security...");
		synchronized(this.localizedDeskTrees){
			synchronized(this.localizedDefs){

				RepositoryController.attach();
				try {
					Iterator localeMapIterator = this.localizedDefs.values().iterator();
					while (localeMapIterator.hasNext()) {
						Map localeMap = (Map) localeMapIterator.next();
						Iterator localeEntryIterator = localeMap.entrySet().iterator();
						while (localeEntryIterator.hasNext()) {
							Map.Entry entry = (Map.Entry) localeEntryIterator.next();
							// Inner map keys are user ids, including the null-user key. An entry
							// is removed when its key appears in roles, and the next
							// getDefMapForLocale or getDeskTreeForLocale call for that key
							// rebuilds it.
							if (roles.contains(entry.getKey())) {
								localeEntryIterator.remove();
								Log.prn("Reset security for " + entry.getKey() + " role.");
							}
						}
					}
					Iterator deskTreeIterator = this.localizedDeskTrees.values().iterator();
					while (deskTreeIterator.hasNext()) {
						Map localeMap = (Map) deskTreeIterator.next();
						Iterator deskTreeEntryIterator = localeMap.entrySet().iterator();
						while (deskTreeEntryIterator.hasNext()) {
							Map.Entry entry = (Map.Entry) deskTreeEntryIterator.next();
							if (roles.contains(entry.getKey())) {
								deskTreeEntryIterator.remove();
							}
						}
					}

					((PlaantSessionController)(Object)RepositoryController.getInstance()).resetApplicationContext();

					ConnectedTopic topic = TopicTools.initMessaging();
					String jmsType = getProjectId() + "_securityload_";
					TopicTools.sendTopicMessage(jmsType, (Serializable)roles, topic);

				} finally {
					RepositoryController.detach();
					Log.prn("done.");
				}
			}
		}
	}

	/**
	 * init locales
	 */
	private void initLocales() {
		// Gives every cache a fresh empty instance. It also clears the application bundle and name
		// until loadBeanList sets them again.
		this.dbBundles = new DbBundles();
		this.commonApplBundle = null;
		this.commonApplName = null;
		this.lists = new HashMap();
		this.nonLocalizedDefs = new DefMap();
		this.localizedDefs = new HashMap();
		this.localizedLists = new HashMap();
		this.localizedDeskTrees = new HashMap();
		this.deskTree = null;
		this.descriptors = new HashMap();
	}

    public String getProjectId() {
        return projectId;
    }

	/**
	 * load db bundles
	 */
	private void loadDbBundles() throws Exception {
		// Adds each non-folder document ending in ".properties" under the bundles folder, keyed by
		// its full document name. For example, a document "Orders.properties" is added under
		// "Orders.properties".
		this.dbBundles.removeAll();

		RepositoryDocument[] bundles = RepositoryController.getCurrentSession().getDocuments("/" + this.defLocation + "/bundles");

		for (int i = 0; i < bundles.length; i++) {
			if (!(bundles[i] instanceof RepositoryFolder)) {
				if (bundles[i].getName().endsWith(".properties") ) {
                    ApplicationResourceBundle rb = new ApplicationResourceBundle(bundles[i].getInputStream());
					this.dbBundles.addBundle(bundles[i].getName(), rb);
				}
			}
		}
	}

	/**
	 * load system lists
	 */
	private void loadSystemLists() throws DbDefFormatException {
		// Each registered path is appended directly to defLocation. For example, "/lists/X.xml"
		// becomes the resource "defs/lists/X.xml". A missing resource or a parse failure raises
		// DbDefFormatException carrying that path.
		Log.deb("loading system lists ...");
		String[] pths = PlaantSystemDbLists.getInstance().getPaths();
		int pathCount = pths.length;
		for (int i = 0; i < pathCount; i++) {
			InputStream ins = this.getClass().getClassLoader().getResourceAsStream(this.defLocation + pths[i]);
			if (ins == null) {
				throw new DbDefFormatException(DbDefFormatException.MISSING_LISTS_LIST, pths[i]);
			} else {
				Document doc;
				try {
					doc = Xml.createDocument(ins);
				} catch (IOException ex) {
					Log.err(ex);
					throw new DbDefFormatException(DbDefFormatException.IO_ERROR, pths[i]);
				} catch (Exception ex) {
					throw new DbDefFormatException(DbDefFormatException.IO_ERROR, pths[i]);
				}
				// load Lists
				Element beans = doc.getDocumentElement();
				// getElementsByTagName matches list elements at any depth under the root.
				NodeList blist = beans.getElementsByTagName("list");
				int listCount = blist.getLength();
				for (int j = 0; j < listCount; j++) {
					Element lst = (Element) blist.item(j);
					addList(lst);
				}
			}
		}
	}
	/**
	 * add list to list of lists
	 *
	 * @param list the detail of the list
	 */
	private void addList(Element list) {
		// Registers one list under its name attribute, replacing any earlier list of that name.
		// User lists loaded after the system lists therefore override system lists with the same
		// name. A missing bundle attribute defaults to "SystemBundle", and a missing className
		// attribute defaults to the static list.
		String name = list.getAttribute("name");
		String className = list.getAttribute("className");
		String alphabetize = list.getAttribute("alphabetize");
		String bundleName = list.getAttribute("bundle");
		if(bundleName.length()==0) {
			bundleName = "SystemBundle";
		}
		if (className.length() == 0) {
			className = DEFAULT_DBLIST_CLASSNAME;
		}

		// The comparison ignores case, so "dbliststatic" also selects the built-in static list.
		// Its items are read from the XML.
		if (className.equalsIgnoreCase(DEFAULT_DBLIST_CLASSNAME)) {
			DbListStatic lst = new DbListStatic(name, bundleName);
			lst.setDbBundles(this.dbBundles);
            if (alphabetize.equalsIgnoreCase("true")) {
            	lst.setAlphabetize(true);
            }
			NodeList ilist = list.getElementsByTagName("item");
			int itemCount = ilist.getLength();
			for (int i = 0; i < itemCount; i++) {
				Element item = (Element) ilist.item(i);
				// Each item's text becomes the value. An empty or absent key attribute is stored
				// as a null key.
				String key = item.getAttribute("key");
				if (key.length() == 0) {
					key = null;
				}
				String iVal = Xml.getNodeText(item);
				lst.add(iVal, key);
			}
			this.lists.put(name, lst);
		} else {
			// Any other class name is loaded through cl as a DbListI with a no-argument
			// constructor, and its items are not read from the XML. A failure is only logged, and
			// the list is then absent.
			try {
				Class listClass = this.cl.loadClass(className);
				DbListI lst = (DbListI) listClass.newInstance();
				lst.setName(name);
				lst.setBundle(bundleName);
	            lst.setDbBundles(this.dbBundles);
	            if (alphabetize.equalsIgnoreCase("true")) {
	            	lst.setAlphabetize(true);
	            }
				this.lists.put(name, lst);
			} catch (Exception ex) {
			    Log.err(ex);
			}
		}
	}

	/**
	 * load all lists
	 */
	private void loadLists() throws Exception {
		// Reads the lists file from the repository. The IO, missing-file, format and parse
		// failures listed below are printed and rethrown as EJBException.
		InputStream ins = null;
		try {
			RepositoryDocument lists=RepositoryController.getDocument("/" + this.defLocation + "/lists/Lists.xml");
			if (lists==null)
				throw new IllegalStateException("folder [/" + this.defLocation + "/lists] doesn't exist");
			ins = lists.getInputStream();
			if (ins == null) {
				throw new DbDefFormatException(DbDefFormatException.MISSING_LISTS_LIST, null);
			}
			Document doc = Xml.createDocument(ins);
			// load beans & keys
			Element beans = doc.getDocumentElement();
			NodeList blist = beans.getElementsByTagName("list");
			for (int i = 0; i < blist.getLength(); i++) {
				Element lst = (Element) blist.item(i);
				addList(lst);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new EJBException(e);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new EJBException(e);
		} catch (DbDefFormatException e) {
			e.printStackTrace();
			throw new EJBException(e);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new EJBException(e);
		}
	}

	/**
	 * load all system beans
	 */
	private void loadSystemBeans() throws DbDefFormatException, XmlDataException, SAXException, Exception {
		// Each registered system desk path is loaded from the classpath with the system flag set.
		Log.deb("loading system beans ... ");
		PlaantSystemDbObjects systemDesks = PlaantSystemDbObjects.getInstance();
		String[] spath = systemDesks.getPaths();
		for (int j = 0, pathCount = spath.length; j < pathCount; j++) {
			Log.deb("adding bean [" + spath[j] + "]");
			addBean(spath[j], true);
		}
	}

	/**
	 * add bean to list of beans
	 *
	 * @param deskName name	of bean
	 * @param systemDesk is bean system
	 */
	private void addBean(String deskName, boolean systemDesk) throws DbDefFormatException, XmlDataException, SAXException, Exception {
		// The desk is registered under the class name read from its definition, not under
		// deskName. A caller that looks it up by the requested name, such as loadOriginalObject,
		// finds it only when the two agree.
		Log.deb("adding desk [" + deskName + "]");
		DbObject obj = loadBean(deskName, systemDesk);
		if (!obj.getClassName().equals(deskName)) {
			Log.warn("Name of the desk is different in desk list and in desk definition (" + deskName + ")");
		}
		this.nonLocalizedDefs.putDbObject(obj.getClassName(), obj);
	}

	/**
	 * Copies annotations from metadata repository to the DbObject
	 * @param retval
	 * @param document
	 */
	private void annotateDbObject(DbObject retval, RepositoryDocument document) {
	    // System desks are read from the classpath with a null document, which fails this
	    // instanceof test, so they get no annotations. The namespaced annotations are copied
	    // first, then the default annotation.
	    if (document instanceof Annotated) {
	        String[] ns = document.getNamespaces();
	        for (int i = 0; i < ns.length; i++) {
	            retval.setAnnotation(ns[i], document.getAnnotation(ns[i]));
	        }
	        retval.setAnnotation(document.getAnnotation());
	    }
	}

	/**
	 * load bean from XML
	 *
	 * @param name name of the bean
	 * @param systemDesk is system bean
	 */
	private DbObject loadBean(String name, boolean systemDesk) throws Exception {
		// Dots map to folders. For example, "com.x.Order" becomes "/defs/desks/com/x/Order.def".
		// For system desks the leading slash is removed to form the classpath resource name
		// "defs/desks/com/x/Order.def".
		String location = "/" + this.defLocation + "/desks/" + name.replace('.', '/') + DEFINITION_EXT;
		InputStream ins = null;
		DbObject retval = null;
		RepositoryDocument document = null;
		try {
			if (systemDesk) {
			    location = location.substring(1);
			    Log.deb("Searching desk:"+location);
			    ins = this.getClass().getClassLoader().getResourceAsStream(location);
			} else {
				document=RepositoryController.getDocument(location);
				if (document!=null)
					ins=document.getInputStream();
			}
			// A definition that is not found raises DbDefFormatException, which the catch below
			// rewraps as EJBException.
			if (ins == null) {
				Log.err("cannot find desk [" + location + "]");
				throw new DbDefFormatException(DbDefFormatException.MISSING_BEAN_DEF, location);
			}
			// load url as document
			Document beanDoc = Xml.createDocument(ins);
			Element root = beanDoc.getDocumentElement();
			retval = createDbObject(root, location, systemDesk);

            // A parent desk is resolved first, and loaded and registered on demand with the same
            // system flag. A chain of roots is therefore loaded recursively.
            if (retval.getDeskRoot() != null && !retval.getDeskRoot().equals("")){
                DbObject rootobj = loadOriginalObject(retval.getDeskRoot(), systemDesk);
                retval.setDeskRootObject(rootobj);
            }

            // Unique keys are resolved after createDbObject has added the fields they name.
            initUniqueKey(root, retval);

			Element forms = Xml.getFirstElement(root, "forms");
			if (forms != null) {
				loadDefaultForms(forms, retval);
			}

			//User Business Methods
			DefaultMutableTreeNode userBM = null;

			// Functions declared in the desk come first. Their tree, if any, becomes the desk's
			// business-method tree.
			Element functionsM = Xml.getFirstElement(root, "functions");
			if (functionsM != null) {
			    NodeList functions = functionsM.getElementsByTagName("function");
			    for (int i = 0; i < functions.getLength(); i++)
			        retval.addBussinesMethod(createBussinesMethodDescriptor((Element) functions.item(i), location,
			            retval));

			    Element tree = Xml.getFirstElement(functionsM, "tree");
			    if (tree != null) {
			        userBM = loadBusinessMethodTreeNode(tree, retval);
			        retval.setBusinessMethodTree(userBM);
			    }
			}
			//System Business Methods

		    functionsM = this.systemFuncRoot;
		    if (functionsM != null) {
		        NodeList functions = functionsM.getElementsByTagName("function");
		        for (int i = 0; i < functions.getLength(); i++) {
		            BusinessMethod bm = createBussinesMethodDescriptor((Element) functions.item(i), location,
		                retval);
		            bm.setSystemFunction(true);
		            retval.addBussinesMethod(bm);
		        }

		        Element tree = Xml.getFirstElement(functionsM, "tree");
		        if (tree != null) {
		            // Without a desk tree, the system tree becomes the tree. Otherwise it is
		            // attached as one extra child under the desk tree's root.
		            if (userBM == null) {
		                userBM = loadBusinessMethodTreeNode(tree, retval);
		                retval.setBusinessMethodTree(userBM);
		            } else {
					    DefaultMutableTreeNode systemBM = loadBusinessMethodTreeNode(tree, retval);
					    userBM.add(systemBM);
					}
				}

			}

			// Stateful desks get their state list and state machine field after the XML fields.
			addStateMachineField(retval);

			annotateDbObject(retval, document);

			if (!systemDesk) {
			    // Only desks from the repository are checked for an entity class that declares
			    // onGetRecord.
			    checkForDeclaredMethods(retval);
			}
 			// find the top-most root desk
			String rootName = retval.getClassName();
			DbObject rootObj = retval.getDeskRootObject();
			while (rootObj!=null) {
				rootName = rootObj.getClassName();
				rootObj = rootObj.getDeskRootObject();
			}
			retval.getClassNameField().setDeclaringDeskName(rootName);
			retval.getClassNameField().setDeclaringDomain(retval.getDomain());
			return retval;
		} catch (Exception e) {
			Log.err(e);
			throw new EJBException(e);
		}
	}

	/**
	 * Shared fallback returned by getEntityObject for desks that have no entity class.
	 * checkForDeclaredMethods compares against its class.
	 */
	private static Entity defaultEntity = new EntityImpl();

	/**
	 * Sets the onGetRecord flag only when the desk's own entity class declares that method.
	 * getDeclaredMethods ignores inherited methods, and desks with the default or no entity are
	 * skipped.
	 */
	private void checkForDeclaredMethods(DbObject dbo) {
        Entity ent = getEntityObject(dbo.getClassName());

        if (ent == null || ent.getClass().equals(DbBrowserData.defaultEntity.getClass())) {
            Log.deb("DEFAULT OR NONE ENTITY FOUND FOR "+dbo.getClassName());
            return;
        }

        try {
            Method[] mth = ent.getClass().getDeclaredMethods();
            for (int i = 0; i < mth.length; i++) {
                if ("onGetRecord".equals(mth[i].getName()))
                    dbo.setOnGetRecordDeclared(true);
            }
            Log.deb("ONGETRECORD DECLARED FOR " + dbo.getClassName() + ":" + dbo.isOnGetRecordDeclared());
        } catch (SecurityException e) {
            Log.err(e);
        }
	}

	/**
	 * Registers a list of the state machine's states under the given id.
	 */
	private void addStateMachineList(String smid, StateMachine model, String bundleName, final String bundlePrefix) {
		// Adds one item per state the visitor reaches: value is bundlePrefix plus the state name,
		// and key is the state name. For desk "com.x.Order" and state "open", that gives value
		// "com.x.Order.open" and key "open". The list is registered under the model id, replacing
		// any list with that id.
		final DbListStatic lst = new DbListStatic(smid, bundleName);
		lst.setDbBundles(this.dbBundles);
		model.getTop().acceptChildren(new StateVisitor() {
			protected Object stateVisited(State s, Object data) {
				lst.add(bundlePrefix+s.getName(), s.getName());
				return null;
			}
		}, null);
		this.lists.put(smid, lst);
	}

	/**
	 * Adds the state machine field to a stateful desk.
	 */
	private void addStateMachineField(DbObject dbo) {
		// Only stateful desks change. Their states list is registered under the peer model id, and
		// a "statemachine" text field bound to that list is appended with peer path
		// "/peers/<class>/fields/statemachine".
		if (dbo.isStateful()) {
			String smid = dbo.getPeerConfiguration().getModelId();
			Log.deb("ADDED SMID for "+dbo.getDeskName()+":"+smid);
			addStateMachineList(smid, dbo.getMachineModel(), dbo.getBundleName(), dbo.getClassName()+".");
			Log.deb("FOUND SM for "+dbo.getDeskName()+":"+smid);
			DbField dbf = new DbField("statemachine", DbFieldType.STATEMACHINE_TYPE,
				false, true, true);
			dbf.setHumanName("statemachine");
			dbf.setDeclaringDeskName(dbo.getClassName());
			dbf.setDeclaringDomain(dbo.getDomain());
			dbf.setListName(smid);
			dbf.setRepresentation(DbFieldRepresentation.TEXT_FIELD);
			dbf.setPeerPath("/peers/" + dbo.getClassName() + "/fields/" + dbf.getNameInternal());
			dbo.addMember(dbf);
		}
	}

	/**
	 * create bean from element
	 *
	 * @param root element tree - beandefinition
	 * @param location location of definition
	 * @param isSystemDesk is system bean
	 */
	private DbObject createDbObject(Element root, String location, boolean isSystemDesk) throws XmlDataException {
		// DOM getAttribute returns an empty string for a missing attribute. A missing or blank
		// bundle therefore leaves the desk without its own bundle name or bundle registry.
		DbObject retval = null;
		// get major strings of dbobject
		String bundleName = root.getAttribute("bundle");
		if(bundleName==null||bundleName.trim().equals("")) {
			bundleName = null;
		}
		String deskHumanName = Xml.getNodeText(Xml.getFirstElement(root, "deskHumanName"));
		String deskPackage = Xml.getNodeText(Xml.getFirstElement(root, "deskPackage"));
		String deskName = Xml.getNodeText(Xml.getFirstElement(root, "deskName"));
		String deskDBName = Xml.getNodeText(Xml.getFirstElement(root, "deskDBName"));
		String deskRoot = Xml.getNodeText(Xml.getFirstElement(root, "deskRoot"));
		String deskMachineModel = Xml.getNodeText(Xml.getFirstElement(root, "machineModel"));
		String historyEnbled = Xml.getNodeText(Xml.getFirstElement(root, "historyEnabled"));

		String deskHumanHelp = null;

		if (Xml.getFirstElement(root, "deskHumanHelp") != null) {
			deskHumanHelp = Xml.getNodeText(Xml.getFirstElement(root, "deskHumanHelp"));
		}
		// create dbobject
		retval = new DbObject(this, deskHumanName, deskPackage, deskName, deskDBName, deskRoot, isSystemDesk);
		retval.setStateMachineModelName(deskMachineModel);
		if (bundleName!=null) {
			retval.setBundleName(bundleName);
			retval.setDbBundles(this.dbBundles);
		}
		if (deskHumanHelp != null) {
			retval.setHumanHelp(deskHumanHelp);
		}
		// History is enabled only when the trimmed, lower-cased text equals "true".
		if (historyEnbled!=null) {
			retval.setHistoryEnabled(historyEnbled.trim().toLowerCase().equals("true"));
		}
		Element fieldsRoot = Xml.getFirstElement(root, "fields");
		// Fields are added in document order, and getElementsByTagName also matches nested field
		// elements.
		if (fieldsRoot != null) {
			NodeList fields = fieldsRoot.getElementsByTagName("field");
			for (int i = 0; i < fields.getLength(); i++) {
				retval.addMember(createField(location, (Element) fields.item(i), retval));
			}
		}

		// For example, "/peers/com.x.Order". Field, form and method peer paths extend this prefix.
		retval.setPeerPath("/peers/" + retval.getClassName());
		// On the server, column metadata is read from the live table once the fields exist.
		if (this.onServer)
		    setDBFieldTypes(retval);

		return retval;
	}

	/**
	 * init Unique field list (unique key)
	 *
	 * @param root desk definition element containing the unique key fields
	 * @param retval dbObject the unique fields are added to
	 */
	private void initUniqueKey(Element root, DbObject retval) {
        // find unique key definition
        Element unique = Xml.getFirstElement(root, "uniqueFields");
        // Desks without a uniqueFields element have no unique key.
        if (unique == null) {
            return;
        }

        // list unique key fields
        NodeList uniqueFields = unique.getChildNodes();
        int fieldCount = uniqueFields.getLength();

        // fill fields in unique key
        for (int i = 0; i < fieldCount; i++) {
            Node node = uniqueFields.item(i);
            // Only direct element children named "field" count. Text nodes are skipped, other tags
            // are warned about, and names not found among the desk's members are logged and
            // ignored.
            if (node.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element uFieldelm = (Element) node;
            if (!uFieldelm.getNodeName().equals("field")) {
                Log.warn("ignoring tag '" + uFieldelm.getNodeName() + "'");
                continue;
            }
            String fname = uFieldelm.getAttribute("name");

            DbField field = retval.getMember(fname);
            if (field != null)
                retval.addUniqueField(field);
            else
                Log.err("cannot find field '" + fname + "'");
        }
	}

	/**
	 * load field types directly from database
	 */
	private void setDBFieldTypes(DbObject dbo) {
		// Runs "SELECT * FROM table" only to read result set metadata; no rows are read. Desks
		// without a table are skipped. The primary-key and class-name columns are not matched.
		// Every other column is matched to a member by database name, and unmatched columns only
		// produce a warning.
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String primaryKeyField = dbo.getPrimaryKeyField().getDbName();
		String entityClassField = dbo.getClassNameField().getDbName();
		String tableName = dbo.getTable();

		if (tableName == null || "".equals(tableName)) {
			return;
		}
		try {
			con = getConnection();
			if (con == null)
				throw new IllegalStateException("cannot find db connection !");
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT * FROM " + tableName);
			ResultSetMetaData mtd = rs.getMetaData();
			Log.deb("SETTING DBFIELD TYPES FOR "+tableName+", mtd:"+mtd);
			for (int i = 1; i <= mtd.getColumnCount(); i++) {
				String colName = mtd.getColumnName(i);
				int colType = mtd.getColumnType(i);
				String colTypeName = mtd.getColumnTypeName(i);
				String colClassName = mtd.getColumnClassName(i);
				// The comparison ignores case, so "ID" matches a key field declared as "id".
				if (colName.equalsIgnoreCase(primaryKeyField) || colName.equalsIgnoreCase(entityClassField)) continue;
				DbColumnMetadata dbcmtd = new DbColumnMetadata(colName, colType, colTypeName, colClassName);
				Log.deb(" " + dbcmtd);
				DbField dbf = dbo.findMemberByDbName(colName);
				if(dbf == null) {
					Log.warn("Inconsistency in the desk descriptor. No definition for "+tableName+"."+colName);
				} else {
					dbf.setDbColumnMetadata(dbcmtd);
				}
			}
		} catch (Exception ex) {
			if ("plaant_monitor".equalsIgnoreCase(tableName)) {
				Log.err("WARNING:"+tableName+"-"+ex.getMessage());
			} else
				throw new RuntimeException(ex);
		} finally {
			// Each close runs in its own try, so a failure closing the result set still lets the
			// statement and connection close.
			if (rs != null) try {rs.close();} catch (SQLException ex) {Log.err(ex);}
			if (stmt != null) try {stmt.close();} catch (SQLException ex) {Log.err(ex);}
			if (con != null) try {con.close();} catch (SQLException ex) {Log.err(ex);}
		}
	}


	/**
	 * Loads and registers the desk on first request, then returns the registered prototype. Any
	 * Throwable while loading is wrapped with the desk name. A name that is still not registered
	 * afterwards raises IllegalStateException.
	 */
	private DbObject loadOriginalObject(String  beanClassName, boolean systemDesk) {
        if (this.nonLocalizedDefs == null)
            throw new IllegalStateException("Defs list not initialized.");

        if (!this.nonLocalizedDefs.containsKey(beanClassName)) {
            try {
				addBean(beanClassName, systemDesk);
			} catch (Throwable e) {
				throw new RuntimeException("Error when adding bean "+beanClassName, e);
			}
        }

        DbObject obj = null;


        obj = this.nonLocalizedDefs.getDbObject(beanClassName);

        if (obj == null)
            throw new IllegalStateException("ERROR - bean definition for" + beanClassName + " not found.");

        return obj;
	}

	/**
	 * create field from a field definition element
	 *
	 * @param e field definition element
	 */
	public DbField createField(String xmlSource, Element e, DbObject obj) throws XmlDataException {
		// Reads only direct children of the field element; unknown tags and text nodes are
		// ignored. Tags are applied in document order, so a reference is kept only when a
		// fieldType of reference, table or component type appears before it.
		DbField md = new DbField();
		Node child = e.getFirstChild();
		if (child!=null)
		do {
			if (child.getNodeName().equals("fieldHumanName"))
				md.setHumanName(Xml.getNodeText(child));
			if (child.getNodeName().equals("fieldHumanHelp"))
				md.setHumanHelp(Xml.getNodeText(child));
			else if (child.getNodeName().equals("fieldName"))
				md.setName(Xml.getNodeText(child));
			else if (child.getNodeName().equals("fieldDBName"))
				md.setDbName(Xml.getNodeText(child));
			else if (child.getNodeName().equals("fieldType")) {
				// A null result from valueOf falls back to the text type.
				DbFieldType type = DbFieldType.valueOf(Xml.getNodeText(child));
				if (type != null)
					md.setType(type);
				else
					md.setType(DbFieldType.TEXT_TYPE);

				// Binary fields read their rTable flag from the fieldType element.
				if (md.getType().equals(DbFieldType.BINARY_TYPE)) {
				    checkRTable(md, child);
                }
			} else if (child.getNodeName().equals("fieldRepresentation")) {
				DbFieldRepresentation rep = DbFieldRepresentation.valueOf(Xml.getNodeText(child));
				if (rep != null)
					md.setRepresentation(rep);
				else
					md.setRepresentation(DbFieldRepresentation.TEXT_FIELD);
			} else if (child.getNodeName().equals("reference")) {
				if (md.getType().equals(DbFieldType.REFKEY_TYPE) ||
					md.getType().equals(DbFieldType.TABLE_TYPE) ||
                    md.getType().equals(DbFieldType.COMPONENT_TYPE)) {
					md.setRefClass(Xml.getNodeText(child));
					String relType = ((Element) child).getAttribute("relationshipType");
					// Any value other than "aggregation", including a missing attribute, gives an
					// association relationship.
					relType = relType == null ? "association" : relType;
                    if (relType.equals("aggregation"))
						md.setRelationshipType(DbField.AGGREGATION_RELATIONSHIP);
					else
						md.setRelationshipType(DbField.ASSOCIATION_RELATIONSHIP);

                    checkRTable(md, child);
				}
			} else if (child.getNodeName().equals("list")) {
				md.setListName(Xml.getNodeText(child));
			} else if (child.getNodeName().equals("validateType")) {
				md.setTypeValidationEnabled(true);
			} else if (child.getNodeName().equals("validateEmpty")) {
				md.setNotNull(true);
			} else if (child.getNodeName().equals("validateLength")) {
				try {
					// Non-numeric text becomes an XmlDataException that names the validateLength
					// path. A non-numeric precision or scale below propagates its
					// NumberFormatException unwrapped.
					md.setMaxSize(Integer.valueOf(Xml.getNodeText(child)));
				} catch (NumberFormatException ex) {
					Log.err(ex);
					throw new XmlDataException(XmlDataException.TYPE_MISMATCH, xmlSource, e.getTagName() + "/validateLength", null);
				}
			} else if (child.getNodeName().equals("previewScreen")) {
				md.setScreenPreview(true);
			} else if (child.getNodeName().equals("previewPrint")) {
				md.setPrintPreview(true);
			} else if (child.getNodeName().equals("validateRange")) {
					// Reads low and high children. A bound that is absent stays an empty string.
					Node subchild = child.getFirstChild();
					String low = "";
					String high = "";
					if (subchild != null) {
						do {
							if (subchild.getNodeName().equals("low")) {
								low = Xml.getNodeText(subchild);
							} else if (subchild.getNodeName().equals("high")) {
								high = Xml.getNodeText(subchild);
							}
							subchild = subchild.getNextSibling();
						} while (subchild != null);
					}
					md.setRangeValidation(low, high);
			} else if (child.getNodeName().equals("computed")) {
			    md.setComputed(true);
			} else if (child.getNodeName().equals("submitOnChange")) {
			    md.setIsSubmitOnChange(true);
			} else if (child.getNodeName().equals("formatPattern")) {
        		md.setFormatPattern(Xml.getNodeText(child));
        	} else if (child.getNodeName().equals("formatPatternForInput")) {
        	    md.setFormatPatternForInput(Xml.getNodeText(child));
        	} else if (child.getNodeName().equals("initValue")) {
			    // Parsed with the field as configured so far, so tags that come after initValue do
			    // not affect the parse.
			    Object initValue = MetadataImpl.parseFilterValue(md, Xml.getNodeText(child));
			    md.setInitValue(initValue);
			} else if (child.getNodeName().equals("precision")) {
			    md.setPrecision(Integer.valueOf(Xml.getNodeText(child)));
			} else if (child.getNodeName().equals("scale")) {
			    md.setScale(Integer.valueOf(Xml.getNodeText(child)));
			} else if (child.getNodeName().equals("createWithOwner")) {
			    md.setCreateWithOwner(true);
			}
			child = child.getNextSibling();
		} while (child != null);
		// Component fields are always created with their owner as an aggregation, whatever the XML
		// says.
		if(DbFieldType.COMPONENT_TYPE.equals(md.getType())) {
			Log.deb("COMPONENT DETECTED:"+md.getName());
			md.setCreateWithOwner(true);
			md.setRelationshipType(DbField.AGGREGATION_RELATIONSHIP);
		}
		md.setDeclaringDeskName(obj.getClassName());
		md.setDeclaringDomain(obj.getDomain());
		// For example, field "amount" of "com.x.Order" gets "/peers/com.x.Order/fields/amount".
		md.setPeerPath("/peers/" + obj.getClassName() + "/fields/" + md.getName());
		return md;
	}

    /**
     * A missing or empty rTable attribute means true. Otherwise only the exact text "true" sets
     * it, so "TRUE" or "no" both give false.
     */
    private void checkRTable(DbField md, Node child) {
        String rTable = ((Element) child).getAttribute("rTable");
        rTable = rTable == null || "".equals(rTable) ? "true" : rTable;
        if (rTable.equals("true")) {
            md.setRTable(true);
        } else {
            md.setRTable(false);
        }
    }

	/**
	 * load default forms
	 */
	private void loadDefaultForms(Element fe, DbObject obj) {
		// Each named screen-form, at any depth, becomes a Form initialized with a field finder
		// over this instance and is registered under its name with peer path
		// "/peers/<class>/forms/<name>". A failed initialization aborts the desk load, and unnamed
		// forms are logged and skipped.
		NodeList forms = fe.getElementsByTagName("screen-form");
		for (int i = 0; i < forms.getLength(); i++) {
			Element frm = (Element) forms.item(i);
			String name = frm.getAttribute("name");
			if (name.length() > 0) {
				String formPeerPath = "/peers/" + obj.getClassName() + "/forms/" + name;
				try {
					Form form = FormsModelFactory.getInstance().createForm();
					DbFieldFinderImpl finderImpl = new DbFieldFinderImpl(this);
					form.initialize(frm, form, finderImpl);
					obj.addDefaultScreenForm(name, form, null, formPeerPath);
				} catch (InitializeException e) {
					Log.err(e);
					throw new EJBException(e);
				}
			} else {
				Log.err("Default form for " + obj.getClassName() + " has not a name.");
			}
		}
		Element tree = Xml.getFirstElement(fe, "tree");
		if (tree != null) {
			// The optional tree element orders the forms for display.
			obj.setFormsTree(loadFormTreeNode(tree, obj));
		}
	}

	private DefaultMutableTreeNode loadFormTreeNode(Element node, DbObject dbo) {
	    // A node without a name attribute takes the form's human name and help. A node whose form
	    // is unknown is named "unnamed", and a node without formName is a group.
	    String formName = node.getAttribute("formName");
	    String name = node.getAttribute("name");
	    String humanHelp = node.getAttribute("humanHelp");

	    FormDescriptor o = null;
	    if (name.equals("")) {
	        o = dbo.getFormDescriptor(formName);
	        if (o != null) {
	        	name = o.getHumanName();
	        	humanHelp = o.getHumanHelp();
	        } else {
	        	name = "unnamed";
	        }
	    }
	    String type;
	    if (formName.equals(""))
	        type = "group";
	    else
	    	type = "form";
	    CatalogNode nodeObject = new CatalogNode(name, formName, type, dbo.isSystemDesk());
	    nodeObject.setDbBundles(this.dbBundles);
	    nodeObject.setBundleName(dbo==null?this.commonApplBundle:dbo.getBundleName());
	    if (humanHelp != null && !humanHelp.equals("") )
	        nodeObject.setHumanHelp(humanHelp);
	    DefaultMutableTreeNode retval = new DefaultMutableTreeNode(nodeObject);
	    List children = Xml.getChildElements(node, "node");
	    for (int i = 0; i < children.size(); i++) {
	        Element child = (Element) children.get(i);
	        retval.add(loadFormTreeNode(child, dbo));
	    }
	    return retval;
	}

	/**
	 * create business method descriptor
	 */
	private BusinessMethod createBussinesMethodDescriptor(Element e, String location, DbObject obj) {
		// Builds one business method from a function element. Wizard panels, their fields and an
		// optional custom panel form are attached when a wizardPanels element is present.
		String humanName = Xml.getNodeText(Xml.getFirstElement(e, "functionHumanName"));
		String javaName = Xml.getNodeText(Xml.getFirstElement(e, "functionName"));
		String description = Xml.getNodeText(Xml.getFirstElement(e, "description"));
		Element noWebAccess = Xml.getFirstElement(e,"noWebAccess");
        Element openInMainWindow = Xml.getFirstElement(e, "openInMainWindow");

		String functionHumanHelp = null;
		if (Xml.getFirstElement(e, "functionHumanHelp")!=null)
			functionHumanHelp = Xml.getNodeText(Xml.getFirstElement(e, "functionHumanHelp"));

		WizardUI wui = null;

		Element uiPanelsM = Xml.getFirstElement(e, "wizardPanels");
		if (uiPanelsM != null) {
		    wui = new WizardUI();
		    NodeList uiPanels = uiPanelsM.getElementsByTagName("wizardPanel");
		    for (int i = 0; i < uiPanels.getLength(); i++) {
		        Element uiPn = (Element) uiPanels.item(i);

		        String humanNamePn = Xml.getNodeText(Xml.getFirstElement(uiPn, "panelHumanName"));
		        String javaNamePn = Xml.getNodeText(Xml.getFirstElement(uiPn, "panelName"));
		        String descriptionPn = Xml.getNodeText(Xml.getFirstElement(uiPn, "description"));
				String imageNamePn = Xml.getNodeText(Xml.getFirstElement(uiPn, "imageName"));
		        String excludePrevButton = Xml.getNodeText(Xml.getFirstElement(uiPn, "excludePrevButton"));
		        String excludeInfoLabel = Xml.getNodeText(Xml.getFirstElement(uiPn, "excludeInfoLabel"));
		        String forbidFinish = Xml.getNodeText(Xml.getFirstElement(uiPn, "forbidFinish"));

		        WizardUI.WizardPanel wp = wui.createWizardPanel(javaNamePn, humanNamePn, imageNamePn, descriptionPn);
		        // Each panel flag is set only by the exact text "true".
		        if (excludePrevButton!=null && excludePrevButton.equals("true"))
		            wp.setExcludePrevButton(true);
		        if (excludeInfoLabel!=null && excludeInfoLabel.equals("true"))
		            wp.setExcludeInfoLabel(true);
		        if (forbidFinish!=null && forbidFinish.equals("true"))
		            wp.setForbidFinish(true);

		        Element ffieldsM = Xml.getFirstElement(uiPn, "panelFields");
		        NodeList ffields = ffieldsM.getElementsByTagName("panelField");
		        for (int j = 0; j < ffields.getLength(); j++) {
		            // A panel field that fails to parse is logged and left out, and the remaining
		            // fields are still added.
		            try {
		                DbField fdbf = createField(location, (Element) ffields.item(j), obj);
		                wp.addPanelField(fdbf);
		            } catch (Exception ex) {
		                Log.err(ex);
		            }
		        }
                Element panelForm = Xml.getFirstElement(uiPn, "panelForm");
                // The custom panel form resolves its fields from the panel's own fields. A failed
                // initialization aborts the desk load.
                if (panelForm!=null) {//has defined advanced bf wizard form
                    try {
                        WizardPanelForm form = FormsModelFactory.getInstance().createWizardPanelForm();
                        WizardDbFieldFinderImpl finder = new WizardDbFieldFinderImpl(wp);
                        form.initialize(panelForm, form, finder);
                        wp.setWizardPanelForm(form);
                    } catch (InitializeException ex) {
                        Log.err(ex);
                        throw new EJBException(ex);
                    }
                }
		    }
		}

		BusinessMethodDescriptor bm = new BusinessMethodDescriptor(javaName, humanName, description, wui);
		if (functionHumanHelp!=null)
			bm.setHumanHelp(functionHumanHelp);
		// The mere presence of a noWebAccess element turns web access off, whatever its content.
		if(noWebAccess!=null) {
			bm.setIsWebAccess(false);
		} else {
			bm.setIsWebAccess(true);
		}
        if(openInMainWindow != null) {
            bm.setOpenInMainWindow(true);
        }
		// For example, "/peers/com.x.Order/methods/<name>".
		bm.setPeerPath("/peers/" + obj.getClassName() + "/methods/" + bm.getName());
		return bm;
	}

	/**
	 * Builds the display tree of business methods recursively from node children. An unnamed node
	 * takes the method's human name and help, or "unnamed" if the method is unknown. Nodes without
	 * functionName are groups.
	 */
	private DefaultMutableTreeNode loadBusinessMethodTreeNode(Element node, DbObject dbo) {
        String functionName = node.getAttribute("functionName");
        String name = node.getAttribute("name");
        String humanHelp = node.getAttribute("humanHelp");
        if (name.equals("")) {
            BusinessMethod o = dbo.getBussinesMethod(functionName);
            if (o != null) {
				name = o.getHumanReadableName();
				humanHelp = o.getHumanHelp();
            } else {
				name = "unnamed";
            }
        }
        String type;
        if (functionName.equals(""))
            type = "group";
        else
			type = "businessMethod";
        CatalogNode nodeObject = new CatalogNode(name, functionName, type, dbo.isSystemDesk());
        nodeObject.setDbBundles(this.dbBundles);
        nodeObject.setBundleName(dbo==null?this.commonApplBundle:dbo.getBundleName());
        if (humanHelp != null && !humanHelp.equals(""))
            nodeObject.setHumanHelp(humanHelp);
        DefaultMutableTreeNode retval = new DefaultMutableTreeNode(nodeObject);
        List children = Xml.getChildElements(node, "node");
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            retval.add(loadBusinessMethodTreeNode(child, dbo));
        }
        return retval;
	}

	/**
	 * load definition of all beans
	 */
	private void loadBeanList() throws Exception {
		// Reads the desk list from the repository. Its root bundle attribute becomes the
		// application bundle, defaulting to "SystemBundle". Every listed non-system desk is
		// loaded, then the tree sets the application name and the desk tree. Any failure is
		// rethrown as EJBException.
		InputStream ins = null;
		RepositoryDocument desklist=RepositoryController.getDocument("/" + this.defLocation + "/desks/DesksList.xml");
		try {
			if (desklist == null) {
				throw new IllegalStateException("cannot find desklist.xml");
			}
			ins = desklist.getInputStream();
			if (ins == null) {
				Log.err("# Unable to find bean list.");
				throw new DbDefFormatException(DbDefFormatException.MISSING_BEAN_LIST, null);
			} else {
				Document doc = Xml.createDocument(ins);
				Element root = doc.getDocumentElement();
				this.commonApplBundle = root.getAttribute("bundle");
				if (this.commonApplBundle.length() == 0) {
					this.commonApplBundle = "SystemBundle";
				}
				Element desks = Xml.getFirstElement(root, "desks");
				NodeList blist = desks.getElementsByTagName("desk");
				PlaantSystemDbObjects systemDesks = PlaantSystemDbObjects.getInstance();
				int deskCount = blist.getLength();

				for (int i = 0; i < deskCount; i++) {
					Element desk = (Element) blist.item(i);
					String dpath = desk.getAttribute("deskName");

					// System desks were already registered by loadSystemBeans.
					if (systemDesks.isItPathToSystemDesk(dpath)) {
						Log.deb("ignoring system desk [" + dpath + "]");
					} else {
						// Desks already loaded as another desk's root are only looked up, not
						// parsed again.
						loadOriginalObject(dpath,false);
					}
				}
				Element tree = Xml.getFirstElement(root, "tree");
				// set application name
				this.setApplName(tree);
				// The tree is built after all desks are registered, so unnamed nodes can take
				// names from the definitions.
				this.deskTree = this.loadDeskTreeNode(tree);
			}
		} catch (Exception e) {
			Log.err(e);
			throw new EJBException(e);
		}
	}

    	/**
    	 * A desk is looked up only when the node has no humanName. Nodes that name themselves
    	 * therefore use the application bundle and are never marked as system-desk nodes. The
    	 * infoNode flag applies only to desk nodes, not to groups.
    	 */
    	private DefaultMutableTreeNode loadDeskTreeNode(Element node) {
     String deskName = node.getAttribute("deskName");
    	 String name = node.getAttribute("humanName");
     String humanHelp = node.getAttribute("humanHelp");
     String infoNodeAtr = node.getAttribute("infoNode");
     DbObject o = null;
     boolean infoNode = false;
     if (infoNodeAtr!=null && infoNodeAtr.equals("true")) {
     	infoNode=true;
     }
     if (name.equals("")) {
    	 // Looks in the non-localized prototypes. An unknown desk logs a warning and the node
    	 // becomes "unnamed".
    	 o=this.getDbObject(deskName, null, null);
    	 if (o != null) {
    		 name = o.getHumanReadableName();
    		 humanHelp = o.getHumanHelp();
    	 } else {
    		 name = "unnamed";
    	 }
     }
     String type;
     if (deskName.equals(""))
    	 type = "group";
     else
    	 type = "desk";
     CatalogNode nodeObject = new CatalogNode(name, deskName, type, o==null?false:o.isSystemDesk());
     nodeObject.setDbBundles(this.dbBundles);
     nodeObject.setBundleName(o==null?this.commonApplBundle:o.getBundleName());
     if (humanHelp!=null && !humanHelp.equals(""))
    	 nodeObject.setHumanHelp(humanHelp);
     if (type.equals("desk"))
    	 nodeObject.setInfoNode(infoNode);
     DefaultMutableTreeNode retval = new DefaultMutableTreeNode(nodeObject);
     List children = Xml.getChildElements(node, "node");
     for (int i=0; i < children.size(); i++) {
    	 Element child = (Element) children.get(i);
    	 retval.add(this.loadDeskTreeNode(child));
     }
     return retval;
    	}

    	/** set application name */
    	private void setApplName(Element node) {
    		// Without a tree element the application name stays null.
    		if (node == null) {
    			return;
    		}
    		this.commonApplName = node.getAttribute("humanName");
    	}

	/**
	 * load XML definitions of reports
	 */
	private void loadReports() throws IOException, ReportsModelFactoryException, ReportsModelVisitorException {
		// A missing reports file leaves reportsModel unchanged, which is null on a first load. The
		// server configuration is created in either case.
		Log.deb("Loading reports ... (for "+this.projectId+")");
		RepositoryDocument reports=RepositoryController.getDocument("/" + this.defLocation + "/reports/reports.xml");
		if (reports==null) {
			Log.deb("No reports.xml found.");
		} else {
		    InputStream is = reports.getInputStream();

	    	this.reportsModel = new ReportsModelFactoryImpl().newReportsModel(is);
		}

	    this.serverConfig = new DefaultServerConfig("/" + this.defLocation + "/printed_reports");
		Log.deb("Done.");
	}

	/** Create localized definitions. Except user-dependent items
	 * (permissions, formtree, business method tree..)
	 *
	 * @param loc the locale
	 */
	private DefMap cloneDefsForLocale(Locale loc) {
		// Collects a localized clone of every prototype desk. Security is not applied here; these
		// clones act as prototypes for the user maps.
		DefMap locMap = new DefMap();
		Iterator it = this.nonLocalizedDefs.getValuesIterator();
		while (it.hasNext()) {
			DbObject dbo = (DbObject) it.next();
			dbo = dbo.getLocalizedClone(loc);
			locMap.putDbObject(dbo.getClassName(), dbo);
		}
		return locMap;
	}

	/**
	 * Get map which represents cache of definitions for current locale and user.
	 * @param loc Locale
	 * @param user User
	 * @return map representation of all definitons for locale
	 */
	private DefMap getDefMapForLocale(Locale loc, String user) {
		// Two-level cache: language, then user id. Locales are keyed by language only, so en_US
		// and en_GB share entries. A null locale returns the unfiltered prototypes whatever the
		// user. For example, a first call with French and user "u1" builds the French null-user
		// map by cloning, then an empty "u1" map whose desks are secured on first access.
		DefMap defMap = null;
		if (loc == null) {
			defMap = this.nonLocalizedDefs;
		} else {
			if (user == null)
				user = NULL_USER_KEY;

			synchronized (this.localizedDefs) {
			if (!this.localizedDefs.containsKey(loc.getLanguage())) {
				this.localizedDefs.put(loc.getLanguage(), new HashMap());
				Log.deb("Localized defs map for " + loc.getLanguage() + " initialized");
			}

			Map userdefs = (Map) this.localizedDefs.get(loc.getLanguage());

			if (!userdefs.containsKey(user)) {
				if (!userdefs.containsKey(NULL_USER_KEY)) {
					userdefs.put(NULL_USER_KEY, cloneDefsForLocale(loc));
					Log.deb("Initialized nulluser defs map for locale " + loc.getLanguage() + " before applying security for " + user);
				}
				if (!NULL_USER_KEY.equals(user)) {
					DefMap nullUserDefs = (DefMap)userdefs.get(NULL_USER_KEY);
					// The user map uses the null-user map's live defs as its prototypes, so both
					// maps share the localized clones as sources.
					userdefs.put(user, new DefMap(nullUserDefs.defs, user));
				}
			}
			defMap = (DefMap)userdefs.get(user);
			}
		}
		assert defMap != null;
		return defMap;
	}

	/**
	 * @return Kolekcia vsetkych deficii dbObjectov v jednom locale
	 */
	public Collection getDefinitionsValues(Locale loc, String user) {
		// Forces every desk to be prepared for the user and returns a copy of the values.
		DefMap defMap = getDefMapForLocale(loc, user);
		return defMap.getSerializableValues();
	}

	/**
	 * @return Mapa vsetkych deficii dbObjectov v jednom locale
	 */
	public Map getDefinitionsMap(Locale loc, String user) {
		// Forces every desk to be prepared for the user and returns the cache's live map.
		DefMap defMap = getDefMapForLocale(loc, user);
		return defMap.getMap();
	}

	/**
	 * Returns null, with a warning, both for an unknown desk and for a desk the user may not
	 * access.
	 */
	public DbObject getDbObject(String name, Locale loc, String user) {
		DefMap defMap = getDefMapForLocale(loc, user);
		DbObject retval = defMap.getDbObject(name);
        if (retval == null)
        	Log.warn("DbBrowserData: Definition for " + "bean " + name + " not found.");
		return retval;
	}

	/**
	 * get one list
	 *
	 * @param name name of the list
	 * @return found list or null otherwise
	 */
	public DbListI getDbList(String name) {
		// Returns the shared list, neither localized nor filtered by user.
		assert this.lists != null;
		return(DbListI)(this.lists.get(name));
	}

	/**
	 * get localized values of a list, cached per language
	 *
	 * @param locale define localisation of the list
	 * @return localized list values or null if there is no such list
	 */
	public List getListValues(String name, Locale locale) {

		// Localized values are cached per language under the cache lock. An unknown list name is
		// not cached and yields null on every call.
		synchronized (this.localizedLists) {
		if(!this.localizedLists.containsKey(locale.getLanguage())){
			this.localizedLists.put(locale.getLanguage(),new HashMap());
		}
	    Map<String,List> localeListMap = this.localizedLists.get(locale.getLanguage());

	    if (!localeListMap.containsKey(name)) {
			DbListI list = this.getDbList(name);
	 	    if (list != null) {
	 	    	List localizedList = list.getLocalizedList(locale);
				localeListMap.put(name, localizedList);
	 	    }
		}
	    return localeListMap.get(name);
		}
	}

	/**
	 * get name of application for localized user interfece
	 *
	 * @param loc Locale for application name
	 * @return application name
	 */
	public String getApplName(Locale loc) {
		// Resolves the application name key in the application bundle for the locale. Returns an
		// empty string when no name was set.
		String retValue = "";
		if (this.commonApplName != null) {
			ResourceBundle bundle = PlaantResourceBundleHolder.getBundle(this.commonApplBundle, loc, true,  this.dbBundles);
		    retValue = ResourceBundleHelper.getString(bundle, this.commonApplName);
		}
		return retValue;
	}
	/**
	 * return desk tree localized and secured for the user
	 *
	 * @return desk tree for the locale and user
	 */
	public TreeNode getDeskTreeForLocale(Locale loc, String user) {
		// Same two-level cache as the definitions. The null-user tree is a localized deep clone. A
		// user's tree is filtered from the null-user tree. A null locale returns the raw tree, and
		// an unknown user surfaces as RuntimeException.
		Log.deb("getDeskTreeForLocale:"+loc+", user:"+user);
		TreeNode ldTree = null;
		if (loc == null) {
			ldTree = this.deskTree;

		} else {

			if (user == null)
				user = NULL_USER_KEY;

			synchronized (this.localizedDeskTrees) {
			if (!this.localizedDeskTrees.containsKey(loc.getLanguage())) {
					this.localizedDeskTrees.put(loc.getLanguage(), new HashMap());
					Log.deb("Localized deskTrees map for " + loc.getLanguage() + " initialized.");
			}

			Map userDeskTrees = (Map) this.localizedDeskTrees.get(loc.getLanguage());

			if (!userDeskTrees.containsKey(user)) {
				if (!userDeskTrees.containsKey(NULL_USER_KEY)) {
					userDeskTrees.put(NULL_USER_KEY, cloneDeskTreeForLocale(loc));
					Log.deb("Initialized nulluser desksTree for locale " + loc.getLanguage() + " before applying security for " + user);
				}
				if (!NULL_USER_KEY.equals(user)) {
					TreeNode nullUserDeskTree = (TreeNode)userDeskTrees.get(NULL_USER_KEY);
					try {
						userDeskTrees.put(user, prepareSecureDeskTree(nullUserDeskTree, loc, user));
					} catch (NoSuchUserException e) {
						throw new RuntimeException(e);
					}
				}
			}
			ldTree = (TreeNode)userDeskTrees.get(user);
			}
		}
		assert ldTree != null;
		return ldTree;
	}

	/**
	 * DefaultMutableTreeNode.clone copies only the node, without parent or children, and shares
	 * its user object. The root therefore keeps the original CatalogNode, and only its descendants
	 * receive localized copies.
	 */
	private TreeNode cloneDeskTreeForLocale(Locale loc) {
		DefaultMutableTreeNode retval = (DefaultMutableTreeNode)this.deskTree.clone();
		cloneRecurseDeskTreeForLocale(this.deskTree, retval, loc);
		return retval;
	}

	/**
	 * Cloning of desk tree nodes for localized desk trees.
	 * @param originalNode Node to be deeply cloned
	 * @param clonedNode 'Prototype node' to create deep clone of the original node.
	 * @param loc the locale
	 */
	private void cloneRecurseDeskTreeForLocale(DefaultMutableTreeNode originalNode,
										       DefaultMutableTreeNode clonedNode,
										       Locale loc) {
		// Each child is shallow-cloned, given a localized CatalogNode, attached, and then recursed
		// into, so the copy mirrors the original's shape.
		for (int i = 0; i < originalNode.getChildCount(); i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) originalNode.getChildAt(i);
			DefaultMutableTreeNode childNode_new = (DefaultMutableTreeNode) childNode.clone();
			CatalogNode oldCN = (CatalogNode) childNode.getUserObject();
			try {
			    CatalogNode newCN = oldCN.getLocalizedClone(loc);
			    childNode_new.setUserObject(newCN);
            } catch(Throwable th) {
                // If localization fails, the copy shares the original CatalogNode instead.
                Log.err("Cannot clone catalog node "+oldCN.getName()+" for locale:"+loc+"caused by: ", th);
                childNode_new.setUserObject(oldCN);
            }

			clonedNode.add(childNode_new);
			cloneRecurseDeskTreeForLocale(childNode, childNode_new, loc);
		}
	}

	/** Returns secure desk tree prepared for user */
	private TreeNode prepareSecureDeskTree(TreeNode original, Locale loc, String user) throws NoSuchUserException {
		// Logs the session in with the admin credentials, then as the user, and asks
		// SecurityApplication for the filtered tree. Logout and detach run even when filtering
		// fails.
		Log.deb("SecurityDeskTree START");
		RepositoryController.attach();
		try {
			RepositoryController.getCurrentSession().login(getAdminName(), getAdminPassword());
			RepositoryController.getCurrentSession().login(user);
			return SecurityApplication.getSecureDeskTreeForPrincipal(original, this, loc);
		} finally {
			RepositoryController.getCurrentSession().logout();
			RepositoryController.detach();
			Log.deb("SecurityDeskTree END");
		}
	}

	/**
	 * get current reportsmodel
	 *
	 * @return ReportsModel the model of reports.
	*/
	public ReportsModel getReportsModel() {
		return this.reportsModel;
	}

	/**
	 * get current ServerConfig
	 *
	 * @return ServerConfig the report server configuration.
	*/
	public ServerConfig getReportsServerConfig() {
		return this.serverConfig;
	}

	/**
	 * return entity descriptor
	 *
	 */
	public EntityDescriptor getDescriptor(String className) {
        // Descriptors are built once per class name from the non-localized desk, with references
        // from all non-localized desks, and then cached. An unknown name makes the build fail,
        // which is logged, and null is returned.
        RepositoryController.attach();
		EntityDescriptor retval = null;
		try {
			try {
				if (!this.descriptors.containsKey(className)) {
					DbObject o = getDbObject(className, null,null);
					EntityDescriptor ed = new EntityDescriptor(o, this.dbBrowser);
					ed.createReferencesFrom(getDefinitionsValues(null, null));
					this.descriptors.put(o.getClassName(), ed);
				}
			} catch (Exception e) {
				Log.err("Exception while creating descriptor:", e);
			}
			retval = (EntityDescriptor) this.descriptors.get(className);
			return retval;
		} finally {
			RepositoryController.detach();
		}
	}

	/**
	 * Get manager for datasource connections describing specified project.
	 * @return connection for given project context.
	 */
	public synchronized DataSourceManager getDataSourceManager() {
		// Created on first call. The synchronized modifier keeps concurrent callers from creating
		// two managers.
		if (this.dataSourceManager == null) {
			this.dataSourceManager = new DataSourceManager(this);
		}
		return this.dataSourceManager;
	}

    /**
     * Fails construction when the notifier is unavailable. Any earlier registration of this
     * instance for the project-load type is removed before it is added.
     */
    private void initNewsNotifier() {
        try {
             this.ntf = NewsNotifier.getOnServer();
        } catch (Exception ex) {
            Log.err("Unable to initialize NewsNotifier in DbBrowserData:", ex);
            throw new IllegalStateException("Error when accesing NewsNotifier:" + ex.toString());
        }
        this.ntf.removeListener(this, getProjectId() + "_projectload_");
        this.ntf.addListener(this, getProjectId() + "_projectload_");
        Log.deb("DBBROWSERDATA MESSAGING INITIALIZED");
    }

    /**
     * Project-load messages received by this instance are ignored.
     */
    public void readMessage(Serializable s) {
    }

    /** Cache of repository document ids by path. */
    private Map docIdCache = new HashMap();

    /**
     * Separates desk class name, primary key and field in state machine ids.
     */
    public static final char SMID_SEPARATOR = '/';

    /** Returns a connection from the lazily looked up EJB data source, or null on failure. */
    private Connection getConnection() {
        // A failed lookup is only logged and leaves dataSource null. The next step then fails and
        // null is returned, and the lookup is retried on the next call.
        if (this.dataSource == null) {
            try {
                InitialContext initCtx = new InitialContext();
                this.dataSource = (DataSource) initCtx.lookup("java:comp/env/jdbc/PlaantEJBDataSource");
            } catch (Exception ex) {
                Log.err("Exception when getting datasource manager:", ex);
            }
        }
        try {
            return this.dataSource.getConnection();
        } catch (Exception e) {
            Log.err(e);
            return null;
        }
    }

    /** SQL RDBMS synchronization */
    private void synchronizeIDs() {
        // Runs IDSynchronizer for each prototype desk that has no desk root, using its table and
        // class name as the key, and once for the binary-data table. Any failure aborts
        // construction as IllegalStateException.
        Connection conn = null;
        try {
            conn = getConnection();
            // On the prototype map, getMap has nothing to prepare and returns the loaded desks.
            Iterator it = this.nonLocalizedDefs.getMap().values().iterator();
            while (it.hasNext()) {
                DbObject def = (DbObject)it.next();
                if (def.getDeskRootObject() == null) {
                    String tableName = def.getTable();
                    String keyName = def.getClassName();
                    IDSynchronizer.process(conn, tableName, keyName);
                }
            }
            // synchronize id for bindata
            IDSynchronizer.process(conn, "plaant_bindata", "plaant_bindata");
        } catch (Exception ex) {
            Log.err(ex);
            throw new IllegalStateException("# Unable to synchronize plaant IDs: "+ex.getMessage());
        } finally {
            try {
                if (!conn.isClosed())
                    conn.close();
            } catch (Exception ex) {
                Log.err(ex);
            }
        }
    }

    public Object getRepositoryDocumentId(String path) throws IOException {
        // Cached ids skip the repository. On a miss, the session is attached only for the lookup
        // and detached again.
        Object id = this.docIdCache.get(path);
        if (id == null) {
            RepositoryController.attach();
            RepositoryHandler handler = RepositoryController.getCurrentSession();
            try {
                RepositoryDocument doc = handler.getDocument(path);
                if (doc == null)
                    return null;
                id = doc.getId();
                docIdCache.put(path, id);
            } finally {
                RepositoryController.detach();
            }
            return id;
        } else {
            return id;
        }
    }

	/**
	 * Falls back to "admin" when the system property is not set.
	 */
	public static String getAdminName() {
		String adminUser = System.getProperty("com.ixnovia.repository.user");
		if (adminUser==null)
			adminUser="admin";
		return adminUser;
	}


	/**
	 * The system property is required; without it, every security preparation that logs in as
	 * admin fails.
	 */
	public static String getAdminPassword() {
		String adminPassword = System.getProperty("com.ixnovia.repository.password");
		if (adminPassword==null)
			throw new IllegalStateException("com.ixnovia.repository.password is not set");
		return adminPassword;
	}

    /** Returns a copy of the DbObject without the components the user has no rights to,
     * or null if the user has no basic access to it.*/
    private DbObject prepareSecureDbObject(DbObject dbo, String user, Map defs, DefMap secureDbObjects) {
        // Logs in as admin and then as the user. It checks basic access on the prototype before
        // cloning, so a denied desk costs no clone. The clone gets secured trees and access flags,
        // and loses every member, method and form the user may not reach. Removals are collected
        // first and applied after iteration, so the lists are not modified while being walked.
        long ts = System.currentTimeMillis();
        RepositoryController.attach();
        RepositoryHandler handler = null;
        try {
            handler = RepositoryController.getCurrentSession();
            handler.login(getAdminName(), getAdminPassword());
            handler.login(user);
			if (!SecurityApplication.hasBasicAccess(dbo)) {
				return null;
			}
			try {
				dbo = (DbObject)dbo.clone();
				dbo.setUser(user);
			} catch (CloneNotSupportedException e) {
				Log.err(e);
				throw new EJBException(e);
			}
			dbo.setFormsTree(SecurityApplication.getSecureFormTreeForPrincipal(dbo));
            dbo.setBusinessMethodTree(SecurityApplication.getSecureFunctionTreeForPrincipal(dbo));
      		dbo.setCreateAccess(SecurityApplication.hasCreateAccess(dbo));
			dbo.setDeleteAccess(SecurityApplication.hasDeleteAccess(dbo));
			dbo.setEditAccess(SecurityApplication.hasEditAccess(dbo));
			dbo.setSettingsAccess(SecurityApplication.hasSettingsAccess(dbo));

			HashMap membersToRemove = new HashMap();
			if(dbo.getMembers() != null) {
                List members = dbo.getMembers();
                Iterator itFlds = members.iterator();
				while(itFlds.hasNext()) {
					DbField dbf = (DbField)itFlds.next();
					if(!SecurityApplication.hasBasicAccess(dbf)) {
						// Keyed by field name, so a field that fails both the access and the
						// reference check is removed once.
						membersToRemove.put(dbf.getName(),dbf);
					}

					if ((dbf.getRefClass() != null)&&!("".equals(dbf.getRefClass()))) {
						// Registers the clone before resolving the referenced desk. With Order
						// referencing Customer and Customer referencing Order, preparing Customer
						// then finds Order in the map instead of preparing it again.
						defs.put(dbo.getClassName(), dbo);
						DbObject referencedDbo=getDbObject(dbf.getRefClass(),dbo.getLocale(),user);
						if (referencedDbo==null) {
                            // A reference field whose target desk the user cannot obtain is
                            // removed as well.
                            membersToRemove.put(dbf.getName(), dbf);
                        }
					}
				}
				Iterator itFldsRemove = membersToRemove.values().iterator();
				while(itFldsRemove.hasNext()) {
					DbField dbfRemove = (DbField)itFldsRemove.next();
					dbo.removeMember(dbfRemove);
				}
			}

			if(dbo.getBussinesMethods() != null) {
				ArrayList bfsToRemove = new ArrayList();
				Iterator itBfs = dbo.getBussinesMethods().iterator();
				while(itBfs.hasNext()) {
					BusinessMethodDescriptor bf = (BusinessMethodDescriptor)itBfs.next();
					if(!SecurityApplication.hasBasicAccess(bf)) {

						bfsToRemove.add(bf);
					}
				}
				Iterator itBfsRemove = bfsToRemove.iterator();
				while(itBfsRemove.hasNext()) {
					BusinessMethodDescriptor bfRemove = (BusinessMethodDescriptor)itBfsRemove.next();
					dbo.removeBussinesMethod(bfRemove);
				}
			}

			if(dbo.getFormDescriptors() != null) {
				ArrayList formsToRemove = new ArrayList();
				Iterator itForms = dbo.getFormDescriptors().iterator();
				while(itForms.hasNext()) {
					FormDescriptor fd = (FormDescriptor)itForms.next();
					if(!SecurityApplication.hasBasicAccess(fd)) {
						formsToRemove.add(fd);
					}
				}
				Iterator itFormsRemove = formsToRemove.iterator();
				while(itFormsRemove.hasNext()) {
					FormDescriptor fdRemove = (FormDescriptor)itFormsRemove.next();
					dbo.removeDefaultScreenForm(fdRemove);
				}
			}
			// Form components are adjusted last, against the already trimmed members.
			prepareSecureForms(dbo, secureDbObjects);
            return dbo;
        } catch (NoSuchUserException e) {
            throw new RuntimeException(e);
		} finally {
			handler.logout();
			RepositoryController.detach();
		}
    }

    /**
     * Resolved with the standard ResourceBundle lookup on the classpath, not through the project's
     * bundle registry.
     */
    public ResourceBundle getSystemClientBundle(Locale loc) {
    	return ResourceBundle.getBundle("ClientBundle",loc);
    }

    /**
     * Resolved through the project's bundle registry, unlike getSystemClientBundle.
     */
    public ResourceBundle getDefaultApplicationBundle(Locale loc){
    	return PlaantResourceBundleHolder.getBundle("ServerBundle",loc,true, this.dbBundles);
    }

    /** Applies the user's field access rights to all forms of the DbObject. */
    private void prepareSecureForms(DbObject db, DefMap secureDbObjects) {
        // A new visitor is used for each form. A failure is logged and leaves the rest of that
        // form unvisited.
        Iterator itForms = db.getFormDescriptors().iterator();
        while (itForms.hasNext()) {
            FormDescriptor fDesc = (FormDescriptor)itForms.next();
            Form frm = fDesc.getForm();
            SecurityModelVisitor visitor = new SecurityModelVisitor(db, secureDbObjects);
            try {
                visitor.visit(frm, null);
            } catch (Exception ex) {
                Log.err(ex);
            }
        }
    }

    /**
     * Reads the non-localized prototype; both the class and the field must exist.
     */
    public boolean isStatefulField(String className, String fieldName) {
        DbObject dbo = (DbObject)this.nonLocalizedDefs.getMap().get(className);
        DbField dbf = dbo.getMember(fieldName);
        return dbf.isStateful();
    }

    /**
     * Reads the non-localized prototype; both the class and the field must exist.
     */
    public SecuritySubjectConfiguration getFieldPeerConfiguration(String className, String fieldName) {
        DbObject dbo = (DbObject)this.nonLocalizedDefs.getMap().get(className);
        DbField dbf = dbo.getMember(fieldName);
        return dbf.getPeerConfiguration();
    }

    /**
     * Returns the unfiltered prototype, or null for an unknown class.
     */
    public DbObject getNonLocalizedDbObject(String className) {
        return (DbObject)this.nonLocalizedDefs.getMap().get(className);
    }

    /**
     * For example, ("com.x.Order", 42) gives "com.x.Order/42".
     */
    public static String getStateMachineID(String className, Object primaryKey) {
        return className + SMID_SEPARATOR + primaryKey;
    }

    public static String getStateMachineID(DbObject dbo, Object primaryKey) {
        String deskName = dbo.getClassName();
        return deskName + SMID_SEPARATOR + primaryKey;
    }

    /**
     * For example, ("com.x.Order", 42, "status") gives "com.x.Order/42/status".
     */
    public static String getFieldStateMachineID(String className, Object primaryKey, String field) {
        return className + SMID_SEPARATOR + primaryKey + SMID_SEPARATOR + field;
    }

    /**
     * Everything before the first separator. An id without one makes substring throw.
     */
    public static String extractDeskClassName(String machineId) {
        return machineId.substring(0, machineId.indexOf(SMID_SEPARATOR));
    }

    /** Returns the primary key part of a desk or field state machine id. */
    public static String extractPrimaryKey(String machineId) {
        // A single separator means a desk id, and everything after it is returned:
        // "com.x.Order/42" gives "42". Otherwise the text between the first and last separators is
        // returned: "com.x.Order/42/status" gives "42", and "A/x/y" gives "x".
        int lastSep = machineId.lastIndexOf(SMID_SEPARATOR);
        if (machineId.indexOf(SMID_SEPARATOR) == lastSep) {
            return machineId.substring(machineId.indexOf(SMID_SEPARATOR) + 1);
        }
        return machineId.substring(machineId.indexOf(SMID_SEPARATOR) + 1, lastSep);
    }

    /**
     * Walks one form model. Containers pass the visit to their children, while labels, empty
     * components and wizard panel forms are left alone. Each database-bound component is resolved
     * with getRealField. An unresolved or denied field gets basic access false. Otherwise it gets
     * basic access true and edit access as SecurityApplication decides.
     */
    class SecurityModelVisitor implements FormModelVisitor{
        DbObject dbObject = null;
        final DefMap secureDbObjects;
        FormsModelFactory factory = null;

      public SecurityModelVisitor(DbObject object, DefMap secureDbObjects){
          this.dbObject = object;
          this.secureDbObjects = secureDbObjects;
          this.factory = FormsModelFactory.getInstance();
      }

      /**
       * Resolves dotted paths one step at a time. For "customer.address.city", the "customer"
       * member must be accessible and reference a desk. That desk is taken from the user's secure
       * definitions, and "address.city" is resolved inside it. A dotted path through a
       * non-reference member throws IllegalStateException, which ends the visit of that form.
       */
      private DbField getRealField(DbObject baseObj, String id){
        int idx = id.indexOf('.');
        if(idx < 0){
        	DbField retVal = baseObj.getMember(id);
        	if(retVal == null){
        		return null;
        	}
			if(!SecurityApplication.hasBasicAccess(retVal)){
				Log.deb(baseObj+":"+retVal+":nema pravo()");
				return null;
			}
			return retVal;
        }
        String baseId = id.substring(0, idx);
        String subId = id.substring(idx + 1);
        DbField baseField = baseObj.getMember(baseId);

        if(baseField!=null){
			if(!SecurityApplication.hasBasicAccess(baseField)){
				Log.err(baseObj+":"+baseField+":nema pravo");
				return null;
			}
			String ref = baseField.getRefClass();
			if(ref == null){
				throw new IllegalStateException("Not a ref field");
			}else{
				// containsKey consults the prototype set of the user's definitions.
				if(!this.secureDbObjects.containsKey(ref))
				        return null;
				DbObject rObj = this.secureDbObjects.getDbObject(ref);
				return getRealField(rObj, subId);
			}

        }else{
        	return null;
        }

      }

      public void visit(WizardPanelForm wizardPanelForm, Object data) {
      }

      /**
       * The factory wraps the component in a setter for its type. Writing through the setter
       * changes the component's access flags, so the setter is not kept.
       */
      public void visit(BinaryContentComponent component, Object data) throws Exception {
          String id = component.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
  				DbFieldComponentSetter setter = factory.createBinaryContentComponentSetter(component);
				setter.setBasicAccess(false);
  			}else{
  				DbFieldComponentSetter setter = factory.createBinaryContentComponentSetter(component);
  				setter.setBasicAccess(true);
  				if(SecurityApplication.hasEditAccess(dbField)){
  					setter.setEditAccess(true);
  				}else{
  					setter.setEditAccess(false);
  				}
  			}
      }
      /**
       * Layout containers carry no field, so only their children are checked.
       */
      public void visit(Column col, Object data) throws Exception {
          col.acceptChildren(this, data);
      }

      /**
       * Same rule as the other bound components, applied to a composite form's field path.
       */
      public void visit(CompositeForm component, Object data) throws Exception {

          String id = component.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
  				DbFieldComponentSetter setter = factory.createCompositeFormSetter(component);
				setter.setBasicAccess(false);
  			}else{
  				DbFieldComponentSetter setter = factory.createCompositeFormSetter(component);
  				setter.setBasicAccess(true);
  				if(SecurityApplication.hasEditAccess(dbField)){
  					setter.setEditAccess(true);
  				}else{
  					setter.setEditAccess(false);
  				}
  			}

      }

      public void visit(EmptyComponent component, Object data) throws Exception {
      }

      public void visit(Form form, Object data) throws Exception {
          form.acceptChildren(this, data);
      }

      /**
       * Unresolved check boxes lose basic access. Resolved ones are editable only with edit
       * access.
       */
      public void visit(CheckBox component, Object data) throws Exception {
          String id = component.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
	    		DbFieldComponentSetter setter = factory.createCheckBoxSetter(component);
	    		setter.setBasicAccess(false);
    		}else{
    	    	DbFieldComponentSetter setter = factory.createCheckBoxSetter(component);
    			setter.setBasicAccess(true);
    			if(SecurityApplication.hasEditAccess(dbField)){
    				setter.setEditAccess(true);
    			}else{
        			setter.setEditAccess(false);
        		}
    		}
      }

      /**
       * Same rule applied to input boxes.
       */
      public void visit(InputBox inputBox, Object data) throws Exception {
          String id = inputBox.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
	    		DbFieldComponentSetter setter = factory.createInputBoxSetter(inputBox);
	    		setter.setBasicAccess(false);
    		}else{
    			DbFieldComponentSetter setter = factory.createInputBoxSetter(inputBox);
    			setter.setBasicAccess(true);
    			if(SecurityApplication.hasEditAccess(dbField)){
    				setter.setEditAccess(true);
    			}else{
        			setter.setEditAccess(false);
        		}
    		}
      }

      public void visit(Label component, Object data) throws Exception {
      }

      /**
       * Same rule applied to radio button groups.
       */
      public void visit(RadioButtonsBox component, Object data) throws Exception {
          String id = component.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
    			DbFieldComponentSetter setter = factory.createRadioButtonsBoxSetter(component);
    			setter.setBasicAccess(false);
	    	}else{
	    		DbFieldComponentSetter setter = factory.createRadioButtonsBoxSetter(component);
    			setter.setBasicAccess(true);
        		if(SecurityApplication.hasEditAccess(dbField)){
        			setter.setEditAccess(true);
        		}else{
    	    		setter.setEditAccess(false);
    	    	}
        	}
      }

      /**
       * Same rule applied to check box lists.
       */
      public void visit(CheckboxList component, Object data) throws Exception {
          String id = component.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
    			DbFieldComponentSetter setter = factory.createCheckboxListSetter(component);
				setter.setBasicAccess(false);
	    	}else{
	    		DbFieldComponentSetter setter = factory.createCheckboxListSetter(component);
	    		setter.setBasicAccess(true);
        		if(SecurityApplication.hasEditAccess(dbField)){
        			setter.setEditAccess(true);
        		}else{
        			setter.setEditAccess(false);
        		}
        	}
      }

      /**
       * Same rule applied to reference buttons, whose field is usually a reference path.
       */
      public void visit(ReferenceButton component, Object data) throws Exception {
          String id = component.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
    			DbFieldComponentSetter setter = factory.createReferenceButtonSetter(component);
				setter.setBasicAccess(false);
	    	}else{
	    		DbFieldComponentSetter setter = factory.createReferenceButtonSetter(component);
	    		setter.setBasicAccess(true);
        		if(SecurityApplication.hasEditAccess(dbField)){
        			setter.setEditAccess(true);
        		}else{
        	    	setter.setEditAccess(false);
        	    }
        	}
      }

      /**
       * Same rule applied to repeated forms.
       */
      public void visit(RepeatedForm component, Object data) throws Exception {
          String id = component.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
    			DbFieldComponentSetter setter = factory.createRepeatedFormSetter(component);
				setter.setBasicAccess(false);
	    	}else{
	    		DbFieldComponentSetter setter = factory.createRepeatedFormSetter(component);
	    		setter.setBasicAccess(true);
	    		if(SecurityApplication.hasEditAccess(dbField)){
	    			setter.setEditAccess(true);
	    		}else{
	    			setter.setEditAccess(false);
	    		}
	    	}
      }

      /**
       * Same rule applied to repeated tables.
       */
      public void visit(RepeatedTable repeatedTable, Object data) throws Exception {
          String id = repeatedTable.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
    			DbFieldComponentSetter setter = factory.createRepeatedTableSetter(repeatedTable);
				setter.setBasicAccess(false);
	    	}else{
	    		DbFieldComponentSetter setter = factory.createRepeatedTableSetter(repeatedTable);
	    		setter.setBasicAccess(true);
	    		if(SecurityApplication.hasEditAccess(dbField)){
	    			setter.setEditAccess(true);
	    		}else{
	    			setter.setEditAccess(false);
	    		}
	    	}
      }

      public void visit(Row row, Object data) throws Exception {
          row.acceptChildren(this, data);
      }

      /**
       * Same rule applied to select boxes.
       */
      public void visit(SelectBox component, Object data) throws Exception {
          String id = component.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
    			DbFieldComponentSetter setter = factory.createSelectBoxSetter(component);
				setter.setBasicAccess(false);
	    	}else{
	    		DbFieldComponentSetter setter = factory.createSelectBoxSetter(component);
	    		setter.setBasicAccess(true);
	        	if(SecurityApplication.hasEditAccess(dbField)){
	        	    setter.setEditAccess(true);
	        	}else{
	        	    setter.setEditAccess(false);
	            }
	    	}

      }

      public void visit(Tab tab, Object data) throws Exception {
          tab.acceptChildren(this, data);
      }

      /**
       * Same rule applied to tables.
       */
      public void visit(Table component, Object o) throws Exception {
          String id = component.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
    			DbFieldComponentSetter setter = factory.createTableSetter(component);
				setter.setBasicAccess(false);
	    	}else{
	    		DbFieldComponentSetter setter = factory.createTableSetter(component);
	    		setter.setBasicAccess(true);
	    		if(SecurityApplication.hasEditAccess(dbField)){
	    			setter.setEditAccess(true);
	    		}else{
	    			setter.setEditAccess(false);
	    		}
	    	}

      }

      /**
       * Same rule applied to table lists.
       */
      public void visit(TableList component, Object o) throws Exception {
          String id = component.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
    			DbFieldComponentSetter setter = factory.createTableListSetter(component);
				setter.setBasicAccess(false);
	    	}else{
	    		DbFieldComponentSetter setter = factory.createTableListSetter(component);
	    		setter.setBasicAccess(true);
	    		if(SecurityApplication.hasEditAccess(dbField)){
	    			setter.setEditAccess(true);
	    		}else{
	    			setter.setEditAccess(false);
	    		}
	    	}
      }

      /**
       * Same rule applied to date selectors.
       */
      public void visit(SelectDate selDate, Object o) throws Exception {
          String id = selDate.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
    			DbFieldComponentSetter setter = factory.createSelectDateSetter(selDate);
				setter.setBasicAccess(false);
	    	}else{
	    		DbFieldComponentSetter setter = factory.createSelectDateSetter(selDate);
	    		setter.setBasicAccess(true);
	    		if(SecurityApplication.hasEditAccess(dbField)){
	    			setter.setEditAccess(true);
	    		}else{
	    			setter.setEditAccess(false);
	    		}
	    	}
      }

      /**
       * Same rule applied to URL inputs.
       */
      public void visit(InputUrl iUrl, Object o) throws Exception {
          String id = iUrl.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
    			DbFieldComponentSetter setter = factory.createInputUrlSetter(iUrl);
				setter.setBasicAccess(false);
	    	}else{
	    		DbFieldComponentSetter setter = factory.createInputUrlSetter(iUrl);
	    		setter.setBasicAccess(true);
	    		if(SecurityApplication.hasEditAccess(dbField)){
	    			setter.setEditAccess(true);
	    		}else{
	    			setter.setEditAccess(false);
	    		}
	    	}
      }

      /**
       * Same rule applied to password boxes.
       */
      public void visit(PasswordBox pass, Object o) throws Exception {
          String id = pass.getDbFieldId();
          DbField dbField = this.getRealField(this.dbObject, id);
          if(dbField == null){
    			DbFieldComponentSetter setter = factory.createPasswordBoxSetter(pass);
				setter.setBasicAccess(false);
	    	}else{
	    		DbFieldComponentSetter setter = factory.createPasswordBoxSetter(pass);
	    		setter.setBasicAccess(true);
	    		if(SecurityApplication.hasEditAccess(dbField)){
	    			setter.setEditAccess(true);
	    		}else{
	    			setter.setEditAccess(false);
	    		}
	    	}
      }
    }

    /**
     * Looks up the data source separately from getConnection, reads the product name once and
     * closes the connection. The name is cached after the first success, and failures are rethrown
     * as EJBException.
     */
    public String getDatabaseProduct() {
        try {
            if (this.databaseProduct == null) {
                InitialContext ctx = new InitialContext();
                DataSource ds = (DataSource) ctx.lookup("java:comp/env/jdbc/PlaantEJBDataSource");
                Connection connection = ds.getConnection();
                try {
                    DatabaseMetaData mtd = connection.getMetaData();
                    this.databaseProduct = mtd.getDatabaseProductName();
                } finally {
                    connection.close();
                }
            }
            return this.databaseProduct;
        } catch (Exception e) {
            e.printStackTrace();
            throw new EJBException(e);
        }
    }

    /**
     * The system property wins. Otherwise the JNDI entry is used, and a naming failure leaves the
     * result null.
     */
    public static String getServerBaseURL() {
        String url = System.getProperty("com.ixnovia.repository.servlet.URL");
        if(url!=null) {
            return url;
        }

        try {
            InitialContext ctx=new InitialContext();
            url=(String)ctx.lookup("repository/servletURL");
            return url;
        } catch (NamingException e) {
        }

        return null;
    }
}
