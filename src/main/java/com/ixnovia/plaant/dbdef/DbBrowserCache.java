/*
 * Wraps another DbBrowser and answers repeat queries from fields and maps filled on first use, so
 * later calls skip the wrapped browser. Objects, lists, descriptors, localized strings, class
 * bytes and field trees are cached by key. Locale, principal, application name, project id,
 * reports data and task queue are cached as single values. View, preview and metadata operations,
 * chains and reloads go straight to the wrapped browser; raw object listings, wizard UI, data
 * sources and the repository handler throw UnsupportedOperationException. Only the user locale can
 * be reset.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.desk.DataSourceManager;
import com.ixnovia.plaant.desk.EntityDescriptor;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ServerConfig;
import com.ixnovia.repository.impl.db.DbRepositoryHandler;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;

/**
 * A Caching proxy for DbBrowser.
 */
public class DbBrowserCache implements DbBrowser {

    /**
     * Message carried by every UnsupportedOperationException thrown here.
     */
    private static String ERROR_MESSAGE = "Forbidden in DbBrowserCache!";

    /**
     * The wrapped browser; every cache miss and pass-through call goes to it.
     */
    protected DbBrowser b;

    // Collection of DbObject
    protected Collection locObjects;
    // Map of DbObject
    protected Map locObjectsAsMap;
    protected Collection origObjects;

    // Collection of reports
    protected Collection locReports;
    protected Map locReportsByDeskNames;

    //key - listName, value - java.util.List of values(Strings)
    protected Map lists;
    protected TreeNode treeNode;
    /**
     * Localized strings keyed by the desk name followed directly by the key, or by the key alone
     * when no desk is given.
     */
    private HashMap locStrings = new HashMap();
    private HashMap descriptors = new HashMap();
    private HashMap entities = new HashMap();
    private String taskQueue;
    private Locale currentUserLocale;
    private Locale[] declaredLocales;
    private String currentPrincipal;
    String appName;
    String projectId;
    ReportsModel reportsModel;
    List chains;
    ServerConfig serverConfig;

    /**
     * The browser must be non-null, since cache misses and pass-through calls dereference it
     * without a check.
     */
    public DbBrowserCache(DbBrowser browser) {
	this.b = browser;
    }

    public Collection getObjects() throws RemoteException {
	throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    public Collection getSecureObjects() throws RemoteException {
	throw new UnsupportedOperationException(ERROR_MESSAGE);
    }



    public Map getObjectsAsMap() throws RemoteException{
	throw new UnsupportedOperationException(ERROR_MESSAGE);
    }
    
    /**
     * A null answer from the wrapped browser is not remembered, so the next call asks again.
     */
    public Locale currentUserLocale() throws RemoteException {
	if (currentUserLocale == null){
	    currentUserLocale = b.currentUserLocale();
	}
	return currentUserLocale;
    }

    /**
     * Clears the local copy and then asks the wrapped browser to clear its own, so the next
     * currentUserLocale call fetches afresh.
     */
    public void resetCachedUserLocale() throws RemoteException {
	currentUserLocale = null;
	b.resetCachedUserLocale();
    }

    /**
     * Cached after the first non-null answer; every caller gets the same array.
     */
    public Locale[] getDeclaredLocales() throws RemoteException {
	if (this.declaredLocales == null){
	    this.declaredLocales = b.getDeclaredLocales();
	}
	return this.declaredLocales;
    }

    public Collection getOriginalObjects() throws RemoteException{
	throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    /**
     * Returns null when the class is unknown, otherwise the members of the cached object.
     */
    public Collection getFields(String beanClassName) throws RemoteException {
	DbObject obj = findObject(beanClassName);
	if (obj == null){
	    return null;
	}
	return obj.getMembers();
    }

    /**
     * The map is created on first use; a null list is not stored, so an unknown list name reaches
     * the wrapped browser on every call.
     */
    public List getListValues(String listName) throws RemoteException {
	if (lists==null){
	    lists = new HashMap();
	}
	Object o = lists.get(listName);
	if (o == null){
	    o = b.getListValues(listName);
	    if (o != null){
		lists.put(listName, o);
	    }
	}
	return (List)o;
    }

    /**
     * A RemoteException is logged and swallowed, returning null, and the lookup is tried again on
     * the next call.
     */
    public String getCurrentPrincipal(){
	if (currentPrincipal == null){
	    try {
		currentPrincipal = b.getCurrentPrincipal();
	    } catch (RemoteException rex){
		Log.err (rex);
	    }
	}
	return currentPrincipal;
    }


    public String getApplName() throws RemoteException {
	if (appName == null) {
	    appName = b.getApplName();
	}
	return appName;
    }

    public String getProjectId() throws RemoteException {
	if (projectId == null) {
	    projectId = b.getProjectId();
	}
	return projectId;
    }

    /**
     * The secure desk tree is fetched once, and each call returns a fresh copy, so callers can add
     * or remove nodes without touching the cached tree. The root and every descendant must be
     * DefaultMutableTreeNode or the casts fail.
     */
    public TreeNode getDeskTree() throws RemoteException {

	if (treeNode == null) {
	    treeNode = b.getSecureDeskTree();
	}

	// DefaultMutableTreeNode.clone copies only the node and its user object reference, with no
	// parent or children; getTreeClone then rebuilds the children below it.
	TreeNode clonedNode = (TreeNode) ((DefaultMutableTreeNode) treeNode).clone();

	clonedNode = getTreeClone(treeNode, clonedNode);

	return clonedNode;
    }

    public TreeNode getSecureDeskTree() throws RemoteException {
	throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    /**
     * Walks origNode depth first, cloning each child, adding the clone under clonedNode and
     * recursing into it. For a root with children A and B, where A has child C, the copy gets A'
     * and B' under the root and C' under A'. User objects stay shared between both trees.
     */
    private TreeNode getTreeClone (TreeNode origNode, TreeNode clonedNode) {

	DefaultMutableTreeNode childNode = null;

	for (int i = 0; i < origNode.getChildCount(); i++) {
	    childNode = (DefaultMutableTreeNode) origNode.getChildAt(i);

	    DefaultMutableTreeNode childNodeNew = (DefaultMutableTreeNode) childNode.clone();

	    ((DefaultMutableTreeNode) clonedNode).add(childNodeNew);

	    getTreeClone (childNode, childNodeNew);

	}

	return clonedNode;

    }

    /**
     * Uses the same cache as findSecureObject, so both return the same secure object for a class
     * name.
     */
    public DbObject findObject(String beanClassName) throws RemoteException {
	return findTheObject(beanClassName);
    }

    /**
     * Bypasses the cache and asks the wrapped browser with the given locale and user.
     */
    public DbObject findObject(String beanClassName, Locale loc, String user) throws RemoteException {
	return b.findObject(beanClassName, loc, user);
    }

    public DbObject findOriginalObject(String beanClassName) throws RemoteException {
	throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    /**
     * Scans the cached objects in insertion order for an exact class-name match. On a miss it asks
     * the wrapped browser for the secure object and appends it. A null answer is returned without
     * being cached, so an unknown name is fetched again on each call.
     */
    private DbObject findTheObject(String beanClassName) throws RemoteException {
	if (locObjects != null){
	    Iterator it = locObjects.iterator();
	    while (it.hasNext()) {
		DbObject o = (DbObject)it.next();
		if (o.getClassName().equals(beanClassName)){
		    return o;
		}
	    }
	}
	DbObject dbo = b.findSecureObject(beanClassName);
        if (dbo == null)
          return dbo;
	if (locObjects == null) {
	    locObjects = new ArrayList();
	}
	locObjects.add(dbo);
	return dbo;
    }


    /**
     * As with the other single-value caches, a null answer is not kept and is fetched again on the
     * next call.
     */
    public ReportsModel getReportsModel() throws RemoteException {
	if (reportsModel == null) {
	    reportsModel = b.getReportsModel();
	}
	return reportsModel;
    }


    public List getChains(Locale loc, String desk) throws RemoteException {
	// No caching.
	return b.getChains(loc, desk);
    }

    public ServerConfig getReportsServerConfig () throws RemoteException {
	if (serverConfig == null) {
	    serverConfig = b.getReportsServerConfig();
	}
	return serverConfig;
    }

    /**
     * Not supported by the cache.
     */
    public WizardUI createWizardUI(Element wizardPanels) throws RemoteException {
	throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    public WizardUI createWizardUI(org.dom4j.Element wizardPanels) throws RemoteException {
	throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    /**
     * The first call for a class name stores whatever the wrapped browser returns, null included,
     * and later calls read only the map.
     */
    public EntityDescriptor getDescriptor(String className) throws RemoteException {
	if (!descriptors.containsKey(className)){
	    EntityDescriptor desc = b.getDescriptor(className);
	    descriptors.put(className, desc);
	}
	return (EntityDescriptor)descriptors.get(className);
    }

    /**
     * Not supported by the cache.
     */
    public DataSourceManager getDataSourceManager() throws RemoteException {
	throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    public DbObject findSecureObject(String beanClassName) throws RemoteException {
	return findTheObject(beanClassName);
    }

    /**
     * Not supported by the cache.
     */
    public DbRepositoryHandler getDbRepositoryHandler() {
	throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    public String[] getViewNames(String deskName) throws RemoteException {
	return b.getViewNames(deskName);
    }

    public String[] getPublicViewNames(String deskName) throws RemoteException {
	return b.getPublicViewNames(deskName);
    }

    public Metadata loadView(String viewName, String deskName) throws RemoteException {
	return b.loadView(viewName, deskName);
    }

    public Metadata loadPublicView(String viewName, String deskName) throws RemoteException {
	return b.loadPublicView(viewName, deskName);
    }

    public Metadata loadDefaultView(String deskName) throws RemoteException {
	return b.loadDefaultView(deskName);
    }

    public void deleteView(String viewName, String deskName) throws RemoteException {
	b.deleteView(viewName, deskName);
    }

    public boolean checkView(String viewName, String deskName) throws RemoteException {
	return b.checkView(viewName, deskName);
    }

    public String[] getPreviewNames(String deskName) throws RemoteException {
	return b.getPreviewNames(deskName);
    }

    public String[] getPublicPreviewNames(String deskName) throws RemoteException {
	return b.getPublicPreviewNames(deskName);
    }

    public Metadata loadPreview(String viewName, String deskName) throws RemoteException {
	return b.loadPreview(viewName, deskName);
    }

    public Metadata loadPublicPreview(String viewName, String deskName) throws RemoteException {
	return b.loadPublicPreview(viewName, deskName);
    }

    public void savePreview(String viewName, Metadata metadata, String deskName) throws RemoteException {
	b.savePreview(viewName, metadata, deskName);
    }

    public void deletePreview(String viewName, String deskName) throws RemoteException {
	b.deletePreview(viewName, deskName);
    }

    public boolean checkPreview(String viewName, String deskName) throws RemoteException {
	return b.checkPreview(viewName, deskName);
    }

    public void initializePeers() throws RemoteException {
	b.initializePeers();
    }

    /**
     * Class bytes are kept per class name, null results included, and each call returns the same
     * cached array.
     */
    public byte[] loadClassFromRepository(String className) throws RemoteException {
	if (!entities.containsKey(className)) {
	    entities.put(className, b.loadClassFromRepository(className));
	}

	return (byte[]) entities.get(className);
    }

    /**
     * Builds the cache key from desk name and key: desk Sales with key title gives Salestitle, and
     * a null desk gives title. Misses are stored even when the value is null, so later calls for
     * that pair do not reach the wrapped browser.
     */
    public String getLocalizedString(String deskName, String key) throws RemoteException {
	String val;
	String cmpName;
	if (deskName == null){
	    cmpName = key;
	}
	else {
	    cmpName = deskName + key;
	}
	if (locStrings.containsKey(cmpName)) {
	    return (String)locStrings.get(cmpName);
	}
	val = b.getLocalizedString(deskName, key);
	locStrings.put(cmpName, val);
	return val;
    }

    public String getTaskQueue() throws RemoteException {
	if (this.taskQueue == null) {
	    this.taskQueue = b.getTaskQueue();
	}
	return this.taskQueue;
    }

    /**
     * Returns null without asking the wrapped browser.
     */
    public String getDatabaseProduct() throws RemoteException {
      return null;
    }

    /**
     * Passes the reload through without clearing any data cached in this instance.
     */
    public void reloadProject() throws RemoteException {
      b.reloadProject();
    }

    public void reloadSecurity(Collection roles) throws RemoteException {
        b.reloadSecurity(roles);
    }

    public void resetMemoryRepository() throws RemoteException {
        b.resetMemoryRepository();    
    }

    public String getCurrentRole() throws RemoteException {
        return b.getCurrentRole();
    }

    public void shutDownUser(String user) throws RemoteException {
        b.shutDownUser(user);
    }

    public void shutDownRole(String role) throws RemoteException {
    }

    public String getApplicationURL() throws RemoteException {
	return b.getApplicationURL();
    }

    public MutableTreeNode getViewNamesTree(String deskName) throws RemoteException {
	return b.getViewNamesTree(deskName);
    }

    public MutableTreeNode getPreviewNamesTree(String deskName) throws RemoteException {
	return b.getPreviewNamesTree(deskName);
    }

    public Metadata loadMetadata(String path) throws RemoteException {
	return b.loadMetadata(path);
    }

    public void saveMetadata(String path, Metadata metadata) throws RemoteException {
	b.saveMetadata(path, metadata);
    }

    public void createMetadataFolder(String path) throws RemoteException {
	b.createMetadataFolder(path);
    }

    public void deleteMetadata(String path) throws RemoteException {
	b.deleteMetadata(path);
    }

    public boolean checkMetadataExists(String path) throws RemoteException {
	return b.checkMetadataExists(path);
    }

    public void reloadDocument(String verIds) throws RemoteException {
        //no cache
    }
    
    /**
     * Field trees by class name, filled by getAvailableFieldsTree with null results included.
     */
    private Map availableFieldsMap = new HashMap();    
    /**
     * Unlike getDeskTree, this returns the cached tree itself, so a caller's changes show up in
     * later calls.
     */
    public DefaultMutableTreeNode getAvailableFieldsTree(String className) throws RemoteException {
        if(!availableFieldsMap.containsKey(className)){
            DefaultMutableTreeNode avt = b.getAvailableFieldsTree(className);
            availableFieldsMap.put(className, avt);
        }
        return (DefaultMutableTreeNode)availableFieldsMap.get(className);
    }        
}
