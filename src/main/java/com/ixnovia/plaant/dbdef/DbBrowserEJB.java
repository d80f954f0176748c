package com.ixnovia.plaant.dbdef;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.metadata.DefaultMetadata;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.PrefsHome;
import com.ixnovia.plaant.PrefsI;
import com.ixnovia.plaant.dbdef.chains.CSVChain;
import com.ixnovia.plaant.dbdef.chains.DumpChain;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.reports.devices.PlaantBroker;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentComparator;
import com.ixnovia.repository.RepositoryDocumentTreeNode;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.statemachine.NoSuchModelExeption;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.statemachine.impl.UMLModelRegistry;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;
import com.ixnovia.util.io.Streams;
import com.ixnovia.util.ui.tree.SerializableMutableTreeNode;
import com.ixnovia.util.xml.Xml;
import com.ibm.icu.text.Transliterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>Hlavná trieda pre spracovanie metadát v Plaante.</p>
 * 
 * <p>Poskytuje rôzne pomocné metódy na spracovanie metadát.</p>
 */
public class DbBrowserEJB implements SessionBean {
	private transient DbBrowserData data;

	/**
	 * Vráti DbBrowserData projektu; pri prvom volaní ich získa z poolu.
	 */
	private DbBrowserData getData() {
		if (this.data == null)
			this.data = DbBrowserPool.getDbBrowserData(getProjectId());
		return data;
	}

	private String commonProjectId = "";
	
	private static final String VIEW_PATH = "views/";

    public static final String PUBLIC_VIEWS_FOLDER = "publicViews";
	
	public static final String DEFAULT_VIEWS_FOLDER = "default";
	
	public static final String DEFAULT_VIEWS_NAME = "default";

	private static final String PREVIEW_PATH = "previews/";

    public static final String PUBLIC_PREVIEWS_FOLDER = "publicPreviews";
	
	private transient PrefsI prefs;
	
	private transient javax.ejb.SessionContext ctx;


	public DbBrowserEJB() {
	}    


	/**
	 * Nastavuje session context a vyhľadá a nastaví 
	 * Preferencie.
	 */
	public void setSessionContext(javax.ejb.SessionContext sc) {
		this.ctx = sc;
		try {
			Context initCtx = new javax.naming.InitialContext();
            Object result = initCtx.lookup("java:comp/env/ejb/BrowserPrefs");
            PrefsHome pHome = (PrefsHome)PortableRemoteObject.narrow(result, PrefsHome.class);
			prefs = pHome.create();
		} catch(Exception ex) {
			Log.err(ex);
			throw new EJBException("Unable to determine beanlist and lists locations or find Prefs or Appl bean: " + ex.getMessage());
		}
	}


	/**
	 * Vracia kolekciu DbObject objektov lokalizovaných pre aktuálneho používateľa.
	 * 
	 * @return kolekciu objektov (bez filtrovania)
	 */
	public java.util.Collection getObjects() {
		return getData().getDefinitionsValues(currentUserLocale(), null);
	}

	/**
	 * Vráti preložený reťazec
	 *
	 * @param deskName description pre ktorý sa má reťazec nájsť
	 * @param key kľúč reťazca
	 * @return preložený reťazec
	 */
	public String getLocalizedString(String deskName, String key) {
		if (deskName == null) {
			try {
				ResourceBundle bundle = getData().getDefaultApplicationBundle(currentUserLocale());
				return bundle.getString(key);
			}
			catch (MissingResourceException e) {
				return null;
			}
		}
		else {
			DbObject dbo = findOriginalObject(deskName);
			if (dbo == null)
				return null;
			else
				return com.ixnovia.util.ResourceBundleHelper.getString(dbo.getBundle(currentUserLocale()), key);
		}
	}

	/**
	 * Vracia kolekciu DbObject objektov.
	 * 
	 * @return kolekciu objektov, ktoré môže vidieť aktuálny používateľ
	 *         (bez filtrovania, ak je vypnutá bezpečnosť)
	 */
	public java.util.Collection getSecureObjects() {
		String secProp = System.getProperty("plaant.security", "true");
		if ("false".equals(secProp))
			return getData().getDefinitionsValues(currentUserLocale(), null);
		else
			return getData().getDefinitionsValues(currentUserLocale(), ctx.getCallerPrincipal().getName());
	}


	/**
	 * Vracia DbObject objektov podľa predaného mena ak sa nenájde vráti null.
	 *
	 * @return DbObject objekt
	 */
	public DbObject findSecureObject(String beanClassName) {
		String secProp = System.getProperty("plaant.security", "true");
		if ("false".equals(secProp))
			return getData().getDbObject(beanClassName, currentUserLocale(), null);
		else
			return getData().getDbObject(beanClassName, currentUserLocale(), ctx.getCallerPrincipal().getName());
	}

	/**
	 * Vracia DbObject objektov v mape, kde kľúč je identifikátor objektu.
	 *
	 * @return mapu obsahujúcu DbObject objekty
	 */
	public java.util.Map getObjectsAsMap() {
		return getData().getDefinitionsMap(currentUserLocale(), null);
	}


	/**
	 * Vráti zoznam jazykových lokalít, ktoré sú deklarovane v systéme.
	 * @return pole jazykových lokalít
	 */
	public Locale[] getDeclaredLocales() {
		return getData().getDeclaredLocales();
	}


	/**
	 * Vracia všetky objekty v nelokalizovanej podobe.
	 * 
	 * @return kolekciu objektov
	 */
	public java.util.Collection getOriginalObjects() {
		return getData().getDefinitionsValues(null, null);
	}

	/**
	 * Vracia kolekciu poľ objektu, ktorý je definovaný prostredníctvom
   * predaného parametra.
	 * 
	 * @param beanClassName triedny atribút objektu
	 * 
	 * @return kolekciu obsahujúcu zoznam atribútov
	 */
	public java.util.Collection getFields(String beanClassName) {
		DbObject obj = findObject(beanClassName);
		if (obj == null)
			return null;
		else
			return obj.getMembers();
	}

	/**
	 * Vracia zoznam hodnôt pre
	 * predane meno listu.
	 * 
	 * @param listName meno listu pre ktory je vyžaduje zoznam hodnoť
	 * @return zoznam hodnôt
	 */
	public java.util.List getListValues(String listName) {
		return getData().getListValues(listName, currentUserLocale());
	}

	/**
	 * Vracia projectid
	 *
	 * @return projectid
	 */
	public String getProjectId() {
		return commonProjectId;
	}

	/**
	 * Získa meno aplikácie.
	 * 
	 * @return meno aplikácie
	 */
	public String getApplName() {
		return getData().getApplName(currentUserLocale());
	}


	/**
	 * Získa strom desktopov (nelokalizovaný, bez filtrovania).
	 * 
	 * @return koreň stromu desktopov
	 */
	public javax.swing.tree.TreeNode getDeskTree() {
		return getData().getDeskTreeForLocale(null, null);
	}

	/**
	 * Získa strom desktopov pre lokalitu a práva aktuálneho používateľa.
	 * 
	 * @return koreň stromu desktopov
	 */
	public javax.swing.tree.TreeNode getSecureDeskTree() {
		String secProp = System.getProperty("plaant.security", "true");
		if ("false".equals(secProp))
			return getData().getDeskTreeForLocale(currentUserLocale(), null);
		else
			return getData().getDeskTreeForLocale(currentUserLocale(), ctx.getCallerPrincipal().getName());
	}


	/**
	 * Vráti desktop typu objektu podľa predaného parametra.
	 * 
	 * @param beanClassName typová kategória objektu
	 * 
	 * @return desktop predmetnej kategórie
	 */
	public DbObject findObject(String beanClassName) {
		return getData().getDbObject(beanClassName, currentUserLocale(), null);
	}

	/**
	 * Vráti objekt pre danú lokalitu a daného používateľa.
	 *
	 * @param beanClassName meno kategórie
	 * @param loc lokalita
	 * @param user meno používateľa
	 * @return nájdený objekt
	 */
	public DbObject findObject(String beanClassName, Locale loc, String user) {
		return getData().getDbObject(beanClassName, loc, user);
	}

	/**
	 * Nájde original (nelokalizovaný - base lokalita) objekt od pôvodného zdroja.
	 *
	 * @param beanClassName category name
	 * @return located object
	 */
	public DbObject findOriginalObject(String beanClassName) {
		return getData().getDbObject(beanClassName, null, null);
	}      


	/**
	 * Vytvára ejb bean.
	 */
	public void ejbCreate() throws javax.ejb.CreateException {
		Log.deb("DbBrowserEJB create.");
		try {
			InitialContext initCtx = new javax.naming.InitialContext();
			commonProjectId = (String)initCtx.lookup("java:comp/env/projectid");
		} catch(Throwable ex) {
			Log.err("Unable to create DbBrowser: ", ex);
			throw new javax.ejb.CreateException("Unable to create DbBrowser: " + ex.getClass().getName() + ": " + ex.getMessage());
		}
	}


	public void ejbRemove() {
		this.data = null;
		try {
			prefs.remove();
			prefs = null;
		} catch(Exception e) {
			Log.err(e);
		}
	}


	public void ejbActivate() {
		Log.deb("DbBrowser ejbActivate");
		loadData();
	}


	public void ejbPassivate() {
		Log.deb("DbBrowser ejbPassivate");
		this.data = null;
	}


	public void unsetSessionContext() {
		Log.deb("DbBrowser unsetsession context");
		this.ctx = null;
	}


	/**
	 * Načítava dáta projektu.
	 */
	public void loadData() {
		Log.deb("DbBrowser load data started.");
		getData();
		Log.deb("DbBrowser load data finished.");
	}


	/**
	 * Zisťuje locále aktuálneho používateľa.
	 * 
	 * @return locale aktuálneho používateľa.
	 */
	public Locale currentUserLocale() {
		String identityId = ctx.getCallerPrincipal().getName();
		Locale retval = getData().getCachedUserLocale(identityId);
		if (retval == null) {
			retval = loadCurrentUserLocale();
			getData().setCachedUserLocale(identityId, retval);
		}
		return retval;
	}


	/**
	 * Anuluje zapamätané locále aktuálneho používateľa.
	 * Zvyčajne sa musí vykonať po zmene 'gui.client.locale' preference.
	 */
	public void resetCachedUserLocale() {
		String identityId = ctx.getCallerPrincipal().getName();
		getData().setCachedUserLocale(identityId, null);
	}


	private Locale loadCurrentUserLocale() {
		if(prefs == null)
			return Locale.getDefault();
		try {
			String locID = prefs.getString("gui.client.locale", (String)null);
			if(locID == null || locID.equals(""))
				return Locale.getDefault();
			return new Locale(locID.substring(0,2), locID.substring(2));
		} catch(java.rmi.RemoteException ex) {
			return Locale.getDefault();
		}
	}



	private DbTemplate getDbTemplateFromElement(Element tem) {
		String tempName = Xml.getNodeText(Xml.getFirstElement(tem, "templateName"));
		DbTemplate tmpl = new DbTemplate(tempName);

		String templateHumanHelp = Xml.getNodeText(Xml.getFirstElement(tem, "templateHumanHelp"));
		tmpl.setHumanHelp(templateHumanHelp);

		String templateHumanName = Xml.getNodeText(Xml.getFirstElement(tem, "templateHumanName"));
		tmpl.setHumanName(templateHumanName);

		String tempType = tem.getAttribute("type");
		tmpl.setType(tempType);

		return tmpl;
	}



	/**
	 * Vracia ReportsModel.
	 *
	 * @return the report's model
	 */
	public com.ixnovia.reports.apimodel.ReportsModel getReportsModel() {
		return getData().getReportsModel();     
	}



    /**
     * Returns chains for the specified desk
     * @param locale locale of the chain resource bundles
     * @param deskName name of the desk
     * @return list of chains, the Dump and CSV chains first
     */
    public List getChains(Locale locale, String deskName) {
        com.ixnovia.reports.apimodel.Chain[] chains = getData().getReportsModel().getChains();
        List al = new ArrayList();
        for (int i = 0; i < chains.length; i++) {
            com.ixnovia.reports.apimodel.Chain chain = chains[i];
            if (chain.getDeviceReferences().length > 0) {
                com.ixnovia.reports.apimodel.DeviceRef devRef = chain.getDeviceReferences()[0];
                com.ixnovia.reports.apimodel.Device dev = devRef.getReferencedDevice();
                if (dev.getClassName().equals(PlaantBroker.class.getName())) {
                    try {
                        com.ixnovia.marshalling.objects.DataObject dobj = devRef.getParams().getData();
                        com.ixnovia.marshalling.objects.impl.FindObjectVisitor vis = new com.ixnovia.marshalling.objects.impl.FindObjectVisitor();
                        dobj.accept(vis, new DefaultMetadata(null, null, null, null, null, null, null, null, null, "http://www.ixnovia.com/reports/device/plaantBroker/params/deskName"));
                        if (vis.getResult().length > 0) {
                            Object res = vis.getResult()[0];
                            if (res.toString().equals(deskName)) {
                                chain.setResourceBundle(data.getDefaultApplicationBundle(locale));
                                al.add(chain);
                            }
                        }
                    } catch (com.ixnovia.reports.apimodel.ReportsModelException e) {
                        Log.err(e);
                    }
                }
            }
        }

        // Dump and CSV chains always go first
        com.ixnovia.reports.apimodel.Chain dumpChain = new DumpChain(deskName);
        dumpChain.setResourceBundle(data.getSystemClientBundle(locale));
        al.add(0, dumpChain);
        com.ixnovia.reports.apimodel.Chain csvChain = new CSVChain(deskName);
        csvChain.setResourceBundle(data.getSystemClientBundle(locale));
        al.add(1, csvChain);

        return al;
    }




	/**
	 * Vracia ServerConfig.
	 *
	 * @return the server config
	 */
	public com.ixnovia.reports.apimodel.ServerConfig getReportsServerConfig() {
		return getData().getReportsServerConfig();
	}


	/**
	 * Vracia vygenerovaný interface
	 *
	 * @param wizardPanels pracuje s objektom
	 * @return interface wizardPanels
	 */
	public WizardUI createWizardUI(org.dom4j.Element wizardPanels) {
		try {
			Document xdoc = Xml.createDocument(wizardPanels.asXML());
			return createWizardUI(xdoc.getDocumentElement());
		}
		catch (Exception e) {
			Log.err(e);
			return null;
		}
	}

	/**
	 * Vracia vygenerovaný interface
	 *
	 * @param wizardPanels pracuje s objektom
	 * @return interface wizardPanels
	 */
	public WizardUI createWizardUI(Element wizardPanels) {
		WizardUI wui = null;

		if (wizardPanels != null) {
			wui = new WizardUI();

			NodeList uiPanels = wizardPanels.getElementsByTagName("wizardPanel");
			for (int i = 0; i < uiPanels.getLength(); i++) {
				Element uiPn = (Element) uiPanels.item(i);

				String humanNamePn = Xml.getNodeText(Xml.getFirstElement(uiPn, "panelHumanName"));
				String javaNamePn = Xml.getNodeText(Xml.getFirstElement(uiPn, "panelName"));
				String descriptionPn = Xml.getNodeText(Xml.getFirstElement(uiPn, "description"));
				String imageNamePn = Xml.getNodeText(Xml.getFirstElement(uiPn, "imageName"));

				com.ixnovia.plaant.dbdef.WizardUI.WizardPanel wp
													= wui.createWizardPanel(javaNamePn, humanNamePn, imageNamePn, descriptionPn);

				Element ffieldsM = Xml.getFirstElement(uiPn, "panelFields");
				NodeList ffields = ffieldsM.getElementsByTagName("panelField");
				for (int j = 0; j < ffields.getLength(); j++) {
					try {
						DbField fdbf = getData().createField(null, (Element)ffields.item(j), null);
						wp.addPanelField(fdbf);
					}
					catch (Exception ex) {
						Log.err(ex);
					}
				}
			}
		}

		return wui;
	}


	/**
	 * Vracia EntityDescriptor podľa predaného atribútu
	 *
	 * @param className meno EntityDescriptor
	 * @return EntityDescriptor podľa predaného atribútu
	 */
	public com.ixnovia.plaant.desk.EntityDescriptor getDescriptor(String className) {
		return getData().getDescriptor(className);
	}

	/**
	 * Vracia DataSourceManager
	 *
	 * @return DataSourceManager
	 */
	public com.ixnovia.plaant.desk.DataSourceManager getDataSourceManager() {
		return getData().getDataSourceManager();
	}

    /**
     * Vracia mená zostáv aktuálneho používateľa podľa názvu desktopu.
     *
     * @param deskName názov desktopu
     * @return mená zostáv
     */
    public String[] getViewNames(String deskName) {
        return doGetViewNames(VIEW_PATH, deskName, ctx.getCallerPrincipal().getName());
    }

    /**
     * Vracia mená verejných zostáv podľa názvu desktopu.
     *
     * @param deskName názov desktopu
     * @return mená zostáv
     */
    public String[] getPublicViewNames(String deskName) {
        return doGetViewNames(VIEW_PATH, deskName, PUBLIC_VIEWS_FOLDER);
    }

    /**
	 * Vracia mená náhľadov aktuálneho používateľa podľa názvu desktopu.
	 *
	 * @param deskName názov desktopu
	 * @return mená náhľadov
	 */
	public String[] getPreviewNames(String deskName) {
		return doGetViewNames(PREVIEW_PATH, deskName, ctx.getCallerPrincipal().getName());
	}

    /**
     * Vracia mená verejných náhľadov podľa názvu desktopu.
     *
     * @param deskName názov desktopu
     * @return mená náhľadov
     */
    public String[] getPublicPreviewNames(String deskName) {
        return doGetViewNames(PREVIEW_PATH, deskName, PUBLIC_PREVIEWS_FOLDER);
    }
	

	private String[] doGetViewNames(String path, String deskName, String userName) {
		checkPath(path + deskName + "/" + userName);
		RepositoryController.attach();
		try {
			RepositoryDocument[] docs = RepositoryController.getCurrentSession()
						.getDocuments(removeDiacritics(path + deskName + "/" + userName));
			List list = new ArrayList(docs.length);
			for (int i = 0; i < docs.length; i++)
				if (!(docs[i] instanceof RepositoryFolder))
					list.add(docs[i].getName());
			return (String[])list.toArray(new String[list.size()]);
		} catch (Exception ex) {
			Log.err(ex);
			throw new EJBException(ex);
		} finally {
			RepositoryController.detach();
		}
	}

    public MutableTreeNode getViewNamesTree(String deskName) {
        return doGetViewNamesTree(true, deskName, ctx.getCallerPrincipal().getName());
    }

    public MutableTreeNode getPreviewNamesTree(String deskName) {
        return doGetViewNamesTree(false, deskName, ctx.getCallerPrincipal().getName());
    }

	private void appendFields(SerializableMutableTreeNode node, RepositoryFolder folder) throws IOException {
	    RepositoryDocument[] members = RepositoryController.getCurrentSession().getDocuments(folder.getPath());
        Arrays.sort(members, RepositoryDocumentComparator.get());
    	for (int i = 0; i < members.length; i++) {
	    	RepositoryDocumentTreeNode rdt = new RepositoryDocumentTreeNode(members[i]);
	    	final SerializableMutableTreeNode subnode = new SerializableMutableTreeNode(rdt);
            if (!rdt.isFolder()) {
                subnode.setAllowsChildren(false);
            }
			node.add(subnode);
	    	if (members[i] instanceof RepositoryFolder) {
	    		appendFields(subnode, (RepositoryFolder) members[i]);
	    	}
	    }
    }

    private MutableTreeNode doGetViewNamesTree(boolean views, String deskName, String userName) {
        checkPath(deskName + "/" + userName);
        RepositoryController.attach();
		try {
             ResourceBundle bundle = getData().getSystemClientBundle(currentUserLocale());

             SerializableMutableTreeNode root = new SerializableMutableTreeNode();

            String privateFolderPath = removeDiacritics((views ? VIEW_PATH : PREVIEW_PATH) + deskName + "/" + userName);

            RepositoryFolder privateFolder = (RepositoryFolder)RepositoryController.getCurrentSession().getDocument(privateFolderPath);
	    	if (privateFolder == null) privateFolder = RepositoryController.getCurrentSession().createFolder(privateFolderPath, true);

	    	RepositoryDocumentTreeNode privateNodeRep = new RepositoryDocumentTreeNode(privateFolder, ResourceBundleHelper.getString(bundle, "PersonalViews"));

             final SerializableMutableTreeNode privateNode = new SerializableMutableTreeNode(privateNodeRep);

	    	appendFields(privateNode, privateFolder);

	    	root.add(privateNode);

            String publicFolderPath = removeDiacritics((views ? VIEW_PATH : PREVIEW_PATH) + deskName + "/" + (views ? PUBLIC_VIEWS_FOLDER : PUBLIC_PREVIEWS_FOLDER));
            RepositoryFolder publicFolder = (RepositoryFolder)RepositoryController.getCurrentSession().getDocument(publicFolderPath);
	    	if (publicFolder == null) publicFolder = RepositoryController.getCurrentSession().createFolder(publicFolderPath, true);

	    	RepositoryDocumentTreeNode publicNodeRep = new RepositoryDocumentTreeNode(publicFolder, ResourceBundleHelper.getString(bundle, "PublicViews"));

             final SerializableMutableTreeNode publicNode = new SerializableMutableTreeNode(publicNodeRep);
            appendFields(publicNode, publicFolder);
            root.add(publicNode);

			return root;
		} catch (Exception ex) {
			Log.err(ex);
			throw new EJBException(ex);
		} finally {
			RepositoryController.detach();
		}
    }


	/**
	 * Načítava default zostavu
	 *
	 * @param deskName názov desktopu
	 * @return default zostava podľa názvu desktopu
	 */
	public Metadata loadDefaultView(String deskName) {
		return doLoadView(VIEW_PATH + deskName + "/" + DEFAULT_VIEWS_FOLDER + "/" + DEFAULT_VIEWS_NAME);
	}

	/**
	 * Načítava zostavu
	 *
	 * @param viewName názov zostavy
	 * @param deskName názov desktopu
	 * @return zostava podľa názvu desktopu
	 */
	public Metadata loadView(String viewName, String deskName) {
		return doLoadView(VIEW_PATH + deskName + "/" + ctx.getCallerPrincipal().getName() + "/" + viewName);
	}

    /**
     * Načítava verejnú zostavu
     *
     * @param viewName názov zostavy
     * @param deskName názov desktopu
     * @return zostava podľa názvu desktopu
     */
    public Metadata loadPublicView(String viewName, String deskName) {
        return doLoadView(VIEW_PATH + deskName + "/" + PUBLIC_VIEWS_FOLDER + "/" + viewName);
    }

    /**
     * Načítava náhľad
     *
     * @param viewName názov zostavy
     * @param deskName názov desktopu
     * @return zostava podľa názvu desktopu
     */
	public Metadata loadPreview(String viewName, String deskName) {
		return doLoadView(PREVIEW_PATH + deskName + "/" + ctx.getCallerPrincipal().getName() + "/" + viewName);
	}

    /**
     * Načítava verejný náhľad
     *
     * @param viewName názov zostavy
     * @param deskName názov desktopu
     * @return zostava podľa názvu desktopu
     */
    public Metadata loadPublicPreview(String viewName, String deskName) {
        return doLoadView(PREVIEW_PATH + deskName + "/" + PUBLIC_PREVIEWS_FOLDER + "/" + viewName);
    }


	/**
	 * Načítava metadáta
	 *
	 * @param path cesta k metadátam v repository
	 * @return metadáta alebo null, ak dokument neexistuje
	 */
	public Metadata loadMetadata(String path) {
		return doLoadView(path);
	}


	private Metadata doLoadView(String path) {
		checkPath(path);
		String viewName = path.substring(path.lastIndexOf('/') + 1);

		RepositoryController.attach();
		try {
			RepositoryDocument pid = RepositoryController.getCurrentSession().getDocument(removeDiacritics(path));
			if (pid == null) return null;
			InputStream pidins = pid.getInputStream();
			InputStreamReader r = new InputStreamReader(pidins, "UTF-8");
			String mtdXml;
			try {
				mtdXml = Streams.getString(r);
			} finally {
				r.close();
			}
			Map desks = getObjectsAsMap();
			String identity = ctx.getCallerPrincipal().getName();
			Metadata retMeta = MetadataImpl.createFromXml(mtdXml, desks, identity);

			retMeta.setViewName(viewName);
			return MetadataImpl.getSecureMetadata(retMeta, null, identity, desks);
		} catch (Exception ex) {
			Log.err(ex);
			throw new EJBException(ex);
		} finally {
			RepositoryController.detach();
		}
	}

	/**
	 * Kontroluje existenciu zostavy aktuálneho používateľa podľa názvu desktopu.
	 *
	 * @param viewName názov zostavy
     * @param deskName názov desktopu
	 * @return true ak existuje, false ak neexistuje
	 */
	public boolean checkView(String viewName, String deskName) {
		return doCheckView(VIEW_PATH + deskName + "/" + ctx.getCallerPrincipal().getName() + "/" + viewName);
	}

    /**
     * Kontroluje existenciu náhľadu podľa názvu desktopu.
     *
     * @param viewName názov zostavy
     * @param deskName názov desktopu
     * @return true ak existuje, false ak neexistuje
     */
    public boolean checkPreview(String viewName, String deskName) {
        return doCheckView(PREVIEW_PATH + deskName + "/" + ctx.getCallerPrincipal().getName() + "/" + viewName);
    }

	public boolean checkMetadataExists(String path) {
		return doCheckView(path);
	}

	private boolean doCheckView(String path) {
		checkPath(path);
		RepositoryController.attach();
		try {
			RepositoryDocument pid = RepositoryController.getCurrentSession().getDocument(removeDiacritics(path));

			return pid != null;
		} catch (Exception ex) {
			Log.err(ex);
			throw new EJBException(ex);
		} finally {
			RepositoryController.detach();
		}
	}

	/**
	 * Ukladá zostavu aktuálneho používateľa
	 *
	 * @param viewName názov zostavy
	 * @param metadata uchovávané metadáta
     * @param deskName názov desktopu
	 */
	public void saveView(String viewName, Metadata metadata, String deskName) {
		doSaveView(VIEW_PATH + deskName + "/" + ctx.getCallerPrincipal().getName() +  "/" + viewName, metadata);
	}

	/**
	 * Ukladá náhľad
	 *
	 * @param viewName názov zostavy
	 * @param metadata uchovávané metadáta
     * @param deskName názov desktopu
	 */
	public void savePreview(String viewName, Metadata metadata, String deskName) {
		doSaveView(PREVIEW_PATH + deskName + "/" + ctx.getCallerPrincipal().getName() +  "/" + viewName, metadata);
	}



	/**
	 * Ukladá metadáta na danú cestu v repository.
	 *
	 * @param path cesta k metadátam v repository
	 * @param metadata uchovávané metadáta
	 */
	public void saveMetadata(String path, Metadata metadata) {
		doSaveView(path, metadata);
	}


	/**
	 * Vytvorí priečinok kde sú uložené metadáta
	 * @param path cesta k priečinku
	 */
	public void createMetadataFolder(String path) {
		checkPath(path);
		RepositoryController.attach();
		try {
			RepositoryController.getCurrentSession().createFolder(removeDiacritics(path), true);
		} catch (Exception ex) {
			Log.err(ex);
			throw new EJBException(ex);
		} finally {
			RepositoryController.detach();
		}
	}


	private void doSaveView(String path, Metadata metadata) {
		checkPath(path);
		RepositoryController.attach();

		String viewName = path.substring(path.lastIndexOf('/') + 1);

		try {
			metadata.setViewName(viewName);
			String mtdXml = metadata.convertToXml();
			RepositoryDocument pid = RepositoryController.createDocument(removeDiacritics(path), true);

			OutputStream os = pid.getOutputStream();
			OutputStreamWriter w = new OutputStreamWriter(os, "UTF-8");
			try {
				w.write(mtdXml);
				w.flush();
			} finally {
				w.close();
			}
		} catch (Exception ex) {
			Log.err(ex);
			throw new EJBException(ex);
		} finally {
			RepositoryController.detach();
		}
	}

	/**
	 * Vymaže zostavu aktuálneho používateľa podľa názvu desktopu
	 *
	 * @param viewName názov zostavy
     * @param deskName názov desktopu
	 */
	public void deleteView(String viewName, String deskName) {
		doDeleteView(VIEW_PATH + deskName + "/" + ctx.getCallerPrincipal().getName() + "/" + viewName);
	}

	/**
	 * Vymaže náhľad podľa názvu desktopu
	 *
	 * @param viewName názov náhľadu
     * @param deskName názov desktopu
	 */
	public void deletePreview(String viewName, String deskName) {
		doDeleteView(PREVIEW_PATH + deskName + "/" + ctx.getCallerPrincipal().getName() + "/" + viewName);
	}


	public void deleteMetadata(String path) {
		doDeleteView(path);	
	}

	private void doDeleteView(String path) {
		checkPath(path);
		RepositoryController.attach();
		try {
			RepositoryDocument repDocument = RepositoryController.getDocument(removeDiacritics(path));
			if (repDocument != null)
				RepositoryController.getCurrentSession().deleteDocument(repDocument);
		} catch (Exception ex) {
			Log.err(ex);
			throw new EJBException(ex);
		} finally {
			RepositoryController.detach();
		}
	}


	/**
	 * Vracia meno principal
	 *
	 * @return meno principal
	 */
	public String getCurrentPrincipal() {
		return ctx.getCallerPrincipal().getName();
	}


	/**
	 * Vracia rolu aktuálneho používateľa v repository
	 *
	 * @return meno roly
	 */
	public String getCurrentRole() {
		try {
			RepositoryController.attach(new UserCredentials(DbBrowserData.getAdminName(), DbBrowserData.getAdminPassword()));
			try {
				RepositoryHandler sess = RepositoryController.getCurrentSession();
				sess.login(ctx.getCallerPrincipal().getName());
				return sess.getIdentity().getRole().getName();
			} finally {
				RepositoryController.detach();
			}
		} catch (NoSuchUserException e) {
			throw new EJBException(e);
		} catch (NoSuchRoleException e) {
			throw new EJBException(e);
		}
	}


	/**
	 * Inicializuje peer dokumenty všetkých objektov a ich stavové modely.
	 *
	 * @throws EJBException
	 */
	public void initializePeers() throws EJBException {
		RepositoryController.attach();
		try {
			Collection objects = getObjects();
			Iterator iterator = objects.iterator();
			while (iterator.hasNext()) {
				DbObject dbObject = (DbObject) iterator.next();
				initializePeers(dbObject);
			}
		}
		catch (StateMachineException e) {
			throw new EJBException(e);
		}
		catch (IOException e) {
			throw new EJBException(e);
		}
		catch (NoSuchActivityException e) {
			throw new EJBException(e);
		}
		catch (NoSuchModelExeption noSuchModelExeption) {
			throw new EJBException(noSuchModelExeption);
		}finally {
			RepositoryController.detach();
		}
	}


	private void initializePeers(DbObject desk) throws StateMachineException, NoSuchModelExeption, IOException, NoSuchActivityException {
		Log.deb("Initializing peer " + desk.getPath());

		//--- desk
		RepositoryDocument peer = desk.getPeerDocument();
		String model = desk.getStateMachineModelName();
		if ("".equals(model)) model = null;
		if (model != null && !peer.getMachineSession().getMachineContainerAdministrator().hasModelRegistered(model)) {
			if (!registerMachineModel(desk)) model = null;
		}
		if (model != null) peer.getMachineAdministrator().setMachineModel(model);

		//--- fields
		List members = desk.getMembers();
		Iterator iterator = members.iterator();
		while (iterator.hasNext()) {
			DbField dbField = (DbField) iterator.next();
			Log.deb("Initializing peer " + dbField.getPath());
			peer = dbField.getPeerDocument();
			if (model != null) peer.getMachineAdministrator().setMachineModel(model);
		}

		//--- forms
		List forms = desk.getFormDescriptors();
		Iterator iterator1 = forms.iterator();
		while (iterator1.hasNext()) {
			FormDescriptor form = (FormDescriptor) iterator1.next();
			Log.deb("Initializing peer " + form.getPath());
			peer = form.getPeerDocument();
			if (model != null) peer.getMachineAdministrator().setMachineModel(model);
		}

		//--- methods
		List methods = desk.getBussinesMethods();
		Iterator iterator2 = methods.iterator();
		while (iterator2.hasNext()) {
			BusinessMethodDescriptor method = (BusinessMethodDescriptor) iterator2.next();
			Log.deb("Initializing peer " + method.getPath());
			peer = method.getPeerDocument();
			if (model != null) peer.getMachineAdministrator().setMachineModel(model);
		}
	}


	private boolean registerMachineModel(DbObject desk) throws IOException, NoSuchActivityException {
		RepositoryDocument model = RepositoryController.getDocument("/defs/model.xml");
		if (model == null) {
			Log.err("/defs/model.xml not found, cannot register state machine model for the " + desk.getClassName() + " peer");
			throw new IOException("/defs/model.xml not found, cannot register state machine model for the " + desk.getClassName() + " peer");
		}
		UMLModelRegistry reg = (UMLModelRegistry) RepositoryController.getCurrentSession().getMachineContainerAdministrator().getModelRegistry("com.ixnovia.repository.impl.UMLModelsRegistry");
		reg.register("/defs/model.xml", null, desk.getStateMachineModelName(), null);
		return reg.isItemValid(desk.getStateMachineModelName());
	}


	/**
	 * Loads the java class definition from plaant repository.
	 *
	 * @param className fully qualified class name
	 * @return class bytes, or null if the class is not found
	 */    
	public byte[] loadClassFromRepository(String className) {
		RepositoryController.attach();
		try {
			Log.deb("Loading class  from repository: " + className);
			RepositoryFolder base = (RepositoryFolder)RepositoryController.getDocument("bin");
			Log.deb("base is : " + base);
			className = className.replace('.', '/') + ".class";

			RepositoryDocument cldoc = base.getDocument(className);

			return RepositoryUtils.readBytes(cldoc);
		} catch (Exception e) {
			Log.err("Class: " + className + " not found in repository.", e);

			return null;
		} finally {
			RepositoryController.detach();
		}
	}

	/**
	 * Vracia task queue
	 *
	 * @return task queue
	 */
	public String getTaskQueue() {
		return getData().getTaskQueueName();
	}

	/**
	 * Vracia database product
	 *
	 * @return database product
	 */
	public String getDatabaseProduct() {
		return getData().getDatabaseProduct();
	}


	private void checkAdmin() {
		try {
			RepositoryController.attach(new UserCredentials(com.ixnovia.plaant.dbdef.DbBrowserData.getAdminName(), com.ixnovia.plaant.dbdef.DbBrowserData.getAdminPassword()));
			try {
				RepositoryHandler sess = RepositoryController.getCurrentSession();
				sess.login(ctx.getCallerPrincipal().getName());
				if (!sess.getIdentity().getRole().isAdministrator()) throw new EJBException("This action may proceed the administrator only.");
			} finally {
				RepositoryController.detach();
			}
		} catch (com.ixnovia.security.impl.NoSuchUserException e) {
			throw new EJBException(e);
		} catch (com.ixnovia.security.impl.NoSuchRoleException e) {
			throw new EJBException(e);
		}
	}


	/**
	 * Znova načítava internú reprezentáciu projektu.
	 */
	public void reloadProject() {
		checkAdmin();
		try {
			getData().reloadApplication();
		} catch (java.lang.Exception e) {
			throw new EJBException(e);
		}
	}





	/**
	 * Znova načítava identity definície z repozitory.
	 *
	 * @param roles collection of roles
	 */
	public void reloadSecurity(java.util.Collection roles) {
		checkAdmin();
		try {
			getData().reloadSecurity(roles);
		} catch (java.lang.Exception e) {
			throw new EJBException(e);
		}
	}



	/**
	 * Resetuje pamäťovú repozitory.
	 */
	public void resetMemoryRepository() {
		checkAdmin();
		try {
			getData().resetMemoryRepository();
		} catch (java.lang.Exception e) {
			throw new EJBException(e);
		}
	}




	/**
	 * Shutdowns the active clients of the security context of the specific user.
	 */
	public void shutDownUser(String user) {
		checkAdmin();
		try {
			getData().shutdownUser(user);
		} catch (java.lang.Exception e) {
			throw new EJBException(e);
		}
	}


	/**
	 * Shutdowns the active clients of the security context of the specific role.
	 */
	public void shutDownRole(String role) {
		checkAdmin();
		try {
			getData().shutdownRole(role);
		} catch (java.lang.Exception e) {
			throw new EJBException(e);
		}
	}



	/**
	 * Returns the server base URL
	 */
	public String getApplicationURL() throws EJBException {
		return DbBrowserData.getServerBaseURL();
	}


	/**
	 * creates and returns connection to this EJB
	 * @return stub to DbBrowser
	 */
	public static com.ixnovia.plaant.DbBrowser getDbBrowser() {
		InitialContext ctx;
		try {
			ctx = new javax.naming.InitialContext();

			DbBrowserHome home = (DbBrowserHome)PortableRemoteObject.narrow(ctx.lookup("DbBrowserBean"), DbBrowserHome.class);

			return home.create();
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Reloads the document of the desk at the given path.
	 * @param path of desk to reload
	 */
	public void reloadDocument(String path) {
		getData().reloadDocument(path);
	}

	private long recursionsCounter = 0;



	public DefaultMutableTreeNode getAvailableFieldsTree(String classname) {
		long start = System.currentTimeMillis();
		recursionsCounter = 0;
		DbObject dbo = this.findObject(classname);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(dbo);
		LinkedList path = new LinkedList();
		appendFields(root, path, dbo);
		System.out.println("FieldsTree for" + classname + " read in:" + (System.currentTimeMillis() - start) + 
			", recursions:" + recursionsCounter);
		return root;
	}


	private void appendFields(DefaultMutableTreeNode node, LinkedList path, DbObject ob) {
		recursionsCounter++;
		path.addLast(ob.getClassName());
		List memb = ob.getMembers();
		for (int i = 0; i < memb.size(); i++) {
			DbField m = (DbField)memb.get(i);
			String ref = m.getRefClass();
			if (ref != null) {
				DbObject subob = null;
				subob = findObject(ref);
				// references already on the path are skipped, they would cause an infinite loop
				if (subob != null && !path.contains(ref)) {
					DefaultMutableTreeNode offspring = new DefaultMutableTreeNode(m);
					node.add(offspring);
					appendFields(offspring, path, subob);
				}
			}
			else {
				// regular field added
				DefaultMutableTreeNode offspring = new DefaultMutableTreeNode(m);
				node.add(offspring);
			}
		}
		Object pathTail = path.removeLast();
		if (!pathTail.equals(ob.getClassName())) {
			throw new RuntimeException("Inconsistency in tree path stack, expected:" + ob.getClassName() + ", found:" + pathTail);
		}
	}

	private Transliterator diacriticRemover;

	private synchronized Transliterator getDiacriticRemover() {
		if (diacriticRemover == null) {
			diacriticRemover = Transliterator.getInstance("NFD; [:Nonspacing Mark:] Remove; NFC;");
		}
		return diacriticRemover;
	}

	private String removeDiacritics(String input) {
		Transliterator tr = getDiacriticRemover();
		return tr.transliterate(input);
	}

	private static void checkPath(String path) {
		String[] segments = path.split("[/\\\\]");
		for (int i = 0; i < segments.length; i++) {
			if ("..".equals(segments[i]))
				throw new EJBException("Invalid repository path: " + path);
		}
	}


}
