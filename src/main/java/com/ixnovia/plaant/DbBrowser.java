/*
 * Declares the remote operations of the database browser service. It covers listing and finding
 * database objects, fields and list values, and desk trees. It also covers reports configuration,
 * localized strings, the current user, locale and principal, saved views and previews, generic
 * metadata paths, and administrative actions such as project reload and user shutdown. Every
 * method throws RemoteException, so callers must handle remote failure on each call. DbBrowserI
 * joins this interface with EJBObject to form the remote component interface, and the string
 * constants hold the bean name and three property keys sharing the com.ixnovia.plaant prefix.
 */
package com.ixnovia.plaant;

import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.WizardUI;
import com.ixnovia.plaant.desk.EntityDescriptor;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ServerConfig;

import java.util.List;
import java.util.Locale;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;

public interface DbBrowser {

    public final static String DBBROWSER_JNDI_NAME = "DbBrowserBean";
    public final static String HOST_NAME_JNDI_PROP = "com.ixnovia.plaant.wwwHost";
    public final static String WWW_SERVER_PORT_JNDI_PROP = "com.ixnovia.plaant.wwwPort";
    public final static String WWW_PROTOCOL_JNDI_PROP = "com.ixnovia.plaant.wwwProtocol";

    /**
     * Object access comes in plain, Secure and Original variants, both as collections and as
     * single lookups by name. What each variant filters is decided by the implementation, not
     * here.
     */
    public java.util.Collection getObjects() throws java.rmi.RemoteException;

    public java.util.Collection getSecureObjects() throws java.rmi.RemoteException;

    public java.util.Map getObjectsAsMap() throws java.rmi.RemoteException;

    public java.util.Collection getOriginalObjects() throws java.rmi.RemoteException;

    public DbObject findObject(String name) throws java.rmi.RemoteException;

    public DbObject findSecureObject(String name) throws java.rmi.RemoteException;

    /**
     * Overload that also passes a locale and a bundle name, the same pair BundlenameLocalePair
     * models as a key.
     */
    public DbObject findObject(String name, java.util.Locale locale, String bundleName)throws java.rmi.RemoteException;

    public DbObject findOriginalObject(String name) throws java.rmi.RemoteException;

    public java.util.Collection getFields(String objectName) throws java.rmi.RemoteException;

    public java.util.List getListValues(String name) throws java.rmi.RemoteException;

    public javax.swing.tree.TreeNode getDeskTree() throws java.rmi.RemoteException;

    public javax.swing.tree.TreeNode getSecureDeskTree() throws java.rmi.RemoteException;

    public String getApplName()throws java.rmi.RemoteException;

    public String getProjectId()throws java.rmi.RemoteException;

    public ReportsModel getReportsModel() throws java.rmi.RemoteException;

    public List getChains(Locale locale, String groupName) throws java.rmi.RemoteException;

    public ServerConfig getReportsServerConfig() throws java.rmi.RemoteException;

    /**
     * The two overloads accept the wizard definition root either as a W3C DOM element or as a
     * dom4j element.
     */
    public WizardUI createWizardUI(Element rootElement) throws java.rmi.RemoteException;
    public WizardUI createWizardUI(org.dom4j.Element rootElement) throws java.rmi.RemoteException;

    public EntityDescriptor getDescriptor(String name) throws java.rmi.RemoteException;

    public com.ixnovia.plaant.desk.DataSourceManager getDataSourceManager() throws java.rmi.RemoteException;

    /**
     * DefaultApplicationBundle calls this together with getProjectId to pick the default bundle
     * for the current user.
     */
    public java.util.Locale currentUserLocale() throws java.rmi.RemoteException;

    public void resetCachedUserLocale() throws java.rmi.RemoteException;

    /**
     * Views and previews each have a private and a public name list, and each list is paired with
     * a load method that takes the same objectName plus one of those names.
     */
    public String[] getViewNames(String objectName) throws java.rmi.RemoteException;

    public String[] getPublicViewNames(String objectName) throws java.rmi.RemoteException;

    public com.ixnovia.plaant.metadata.Metadata loadView(String objectName, String viewName) throws java.rmi.RemoteException;

    public com.ixnovia.plaant.metadata.Metadata loadPublicView(String objectName, String viewName) throws java.rmi.RemoteException;

    public com.ixnovia.plaant.metadata.Metadata loadDefaultView(String objectName) throws java.rmi.RemoteException;

    public void deleteView(String objectName, String viewName) throws java.rmi.RemoteException;

    public boolean checkView(String objectName, String viewName) throws java.rmi.RemoteException;

    public String[] getPreviewNames(String objectName) throws java.rmi.RemoteException;

    public String[] getPublicPreviewNames(String objectName) throws java.rmi.RemoteException;

    public com.ixnovia.plaant.metadata.Metadata loadPreview(String objectName, String viewName) throws java.rmi.RemoteException;

    public com.ixnovia.plaant.metadata.Metadata loadPublicPreview(String objectName, String viewName) throws java.rmi.RemoteException;

    /**
     * Unlike the other preview methods, savePreview takes the metadata before the name.
     */
    public void savePreview(String objectName, com.ixnovia.plaant.metadata.Metadata data, String previewName) throws java.rmi.RemoteException;

    public void deletePreview(String objectName, String previewName) throws java.rmi.RemoteException;

    public boolean checkPreview(String objectName, String previewName) throws java.rmi.RemoteException;

    public void initializePeers() throws java.rmi.RemoteException;

    /**
     * Each call resolves one key remotely, so looking up many keys this way costs one round trip
     * per key.
     */
    public String getLocalizedString(String locKey, String bundleName) throws java.rmi.RemoteException;

    public String getCurrentPrincipal()throws java.rmi.RemoteException;

    public String getCurrentRole()throws java.rmi.RemoteException;

    public java.util.Locale[] getDeclaredLocales()throws java.rmi.RemoteException;

    // tries to load class of given name from internal repository
    public byte[] loadClassFromRepository(String className)throws java.rmi.RemoteException;

    public String getTaskQueue()throws java.rmi.RemoteException;

    public String getDatabaseProduct()throws java.rmi.RemoteException;

    // causes to reload current project
    public void reloadProject()throws java.rmi.RemoteException;

    // sets security to the apprppriate project (current project)
    public void reloadSecurity(java.util.Collection securityDescriptors)throws java.rmi.RemoteException;

    // causes to reset the in-project-server localy
    // stored project (caused n.p on Designer side)
    public void resetMemoryRepository()throws java.rmi.RemoteException;

    // instructs given User to shutdown himself
    public void shutDownUser(String user)throws java.rmi.RemoteException;

    // instrutcs all Users of given Role to shutdown themselves
    public void shutDownRole(String role)throws java.rmi.RemoteException;

    public String getApplicationURL()throws java.rmi.RemoteException;

    /**
     * Returned as MutableTreeNode, so a caller may insert or remove children of the result.
     */
    public javax.swing.tree.MutableTreeNode getViewNamesTree(String objectName)throws java.rmi.RemoteException;
    public javax.swing.tree.MutableTreeNode getPreviewNamesTree(String objectName)throws java.rmi.RemoteException;

    // loads metadata of already registered type
    public com.ixnovia.plaant.metadata.Metadata loadMetadata(String mdPath)throws java.rmi.RemoteException;

    // saves metadata on given path
    public void saveMetadata(String mdPath, com.ixnovia.plaant.metadata.Metadata data)throws java.rmi.RemoteException;

    // creates new folder on given path which cannot exist
    public void createMetadataFolder(String mdPath)throws java.rmi.RemoteException;

    // deletes metadata from given path
    public void deleteMetadata(String mdPath)throws java.rmi.RemoteException;

    // checks whether given path exists
    public boolean checkMetadataExists(String mdPath)throws java.rmi.RemoteException;

    /**
     * Reloads document in all User's projections
     *
     * @param path - path to the document
     */
    public void reloadDocument(String path)throws java.rmi.RemoteException, com.ixnovia.repository.DocumentDoesNotExistException;

    /**
     * Returns a DefaultMutableTreeNode rather than the TreeNode of the desk-tree methods, which
     * gives the caller its mutators and user objects.
     */
    public DefaultMutableTreeNode getAvailableFieldsTree(String objectName)throws java.rmi.RemoteException;

}
