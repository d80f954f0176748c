package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.PlaantResourceBundleHolder;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * value bean representing the report
 
 */
public class DbReport implements Serializable {


  static final long serialVersionUID = 1001;

  protected String reportName, deskName, humanReadableName, dataName, dataType; // data concerning its data
  protected String dataContext; // e.g. located beneath the certtain report for sales

  protected String proxyClassName; // if specified the proxy is created if we need object that
                                 // we will work with
  protected Collection ioDevices; // IODevices definition
  protected WizardUI wizardUI; // where and how the wizard is being shown definition (icon, label) etc.
  protected Collection templates; // list of DbTemplate
  protected List roles;
  protected String bundleName;
  /**
   * Transient, so after deserialization this is null until setDbBundles is called again; the
   * bundle lookup in getLocalizedClone receives whatever is set here.
   */
  private transient DbBundles dbBundles;
  private String humanHelp;

  public DbReport(String reportName, String humanReadableName) {
    this.humanReadableName = humanReadableName;
    this.reportName = reportName;
  }

   public void setBundleName(String name)
  {
      bundleName = name;
  }

  public void setDbBundles(DbBundles dbBundles)
  {
      this.dbBundles = dbBundles;
  }

  public void setHumanHelp(String humanHelp)
  {
      this.humanHelp = humanHelp;
  }

  public void setRoles(List roles)
  {
      this.roles = roles;
  }

    /**
     * Sets the class name of the proxy of the application desk that this wizard will work with.
     * @param proxyClassName
     */
    public void setProxyClassName(String proxyClassName) {
        this.proxyClassName = proxyClassName;
    }
    /**
     *
     * @return String containing the context of this data i.e. "located beneath the certtain report for sales".
     */
    public String getDataContext() {
        return dataContext;
    }

    /**
     * Sets the context of this data i.e. i.e. "located beneath the certtain report for sales".
     * @param dataContext context of this report
     */
    public void setDataContext(String dataContext) {
        this.dataContext = dataContext;
    }

     /**
     * Sets name of the desk used as starting point by this wizard.
     * @param dataName
     */
    public void setDataName(String dataName)
    {
        this.dataName = dataName;
    }


    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }


    public String getDataName() {
        return dataName;
    }
    /**
     *
     * @return CLASS name of the report the template uses (not the human readable name)
     */
    public String getReportName() {
        return reportName;
    }
    public String getDataType()
    {
        return dataType;
    }
    /**
     * Sets the ui definition defining where and how the wizard is being shown
     * @param wizardUI
     */
    public void setWizardUI(WizardUI wizardUI) {
        this.wizardUI = wizardUI;
    }
    /**
     * Sets the collection of DbTemplate being used by this type of the wizard
     * @param templates
     */
    public void setTemplates(Collection templates) {
        this.templates = templates;
    }
    /**
     * Sets the collection of IODevice (input/output devices being used by this wizard).
     */
    public void setIODevices(Collection ioDevices)
    {
        this.ioDevices = ioDevices;
    }

    public Collection getTemplates() {
        return templates;
    }
    /**
     * Collection of IODevice (input/output devices being used by this wizard).
     */
    public Collection getIODevices()
    {
        return ioDevices;
    }
    public WizardUI getWizardUI()
    {
        return wizardUI;
    }
    public String getProxyClassName()
    {
        return proxyClassName;
    }

     public String getHumanHelp()
    {
        return humanHelp;
    }

    public String getBundleName()
    {
        return bundleName;
    }

 public String getDeskName()
    {
        return deskName;
    }
/**
 * set the name of the desk this report belongs to
     */
    public void setDeskName(String deskName)
    {
        this.deskName = deskName;
    }
    /**
     * localize This object according to the given locale (which MUST be a
     * subset of the current ResourceBundle family).
     */
    public DbReport getLocalizedClone(Locale loc) {
      if (bundleName==null) return this;

      ResourceBundle bundle = PlaantResourceBundleHolder.getBundle(bundleName,loc,true,dbBundles);
      DbReport obj = null;
      try {
         // humanReadableName holds a bundle key here; the clone stores the translated text for
         // that key.
         obj = new DbReport(reportName ,ResourceBundleHelper.getString(bundle,humanReadableName));
              obj.setBundleName(bundleName);
          // Help is translated only when set; otherwise the clone's help stays null.
          if(getHumanHelp()!=null) obj.setHumanHelp(ResourceBundleHelper.getString(bundle,getHumanHelp()));
               
         obj.setDeskName(deskName);
         obj.setDataName(dataName);
         obj.setDataType(dataType);
         obj.setDataContext(dataContext);
         obj.setProxyClassName(proxyClassName);
         // The collections and the wizard UI are handed over by reference, so the clone and this
         // report share them and a change through either is seen by both.
         obj.setIODevices(ioDevices);
         obj.setWizardUI(wizardUI);
         obj.setTemplates(templates);
         obj.setRoles(roles);
         obj.setBundleName(bundleName);
      } catch (Exception ex) {Log.err(ex); return this;}
      return obj;
    }

    public String getHumanReadableName()
    {
         return humanReadableName;
    }
    public void setHumanReadableName(String nm)
    {
         this.humanReadableName = nm;
    }
    public List getRoles()
    {
        return roles;
    }
    /**
     * Shows the human readable name, which in a localized clone is the translated text.
     */
    public String toString()
    {
        return humanReadableName;
    }
    private TreeNode getLocalizedApTree(TreeNode apTree, TreeNode  apTreeLocalized,
                                        Locale loc, String bundleName)
    {
        DefaultMutableTreeNode childNode = null;
        for(int i=0; i<apTree.getChildCount(); i++)
        {
            childNode = (DefaultMutableTreeNode)apTree.getChildAt(i);
            CatalogNode cn = (CatalogNode)childNode.getUserObject();
            cn.setBundleName(bundleName);
            DefaultMutableTreeNode childNodeNew =
                        (DefaultMutableTreeNode)childNode.clone();
            childNodeNew.setUserObject(cn.getLocalizedClone(loc));
            ((DefaultMutableTreeNode)apTreeLocalized).add(childNodeNew);
            getLocalizedApTree(childNode,childNodeNew, loc, bundleName);
        }
        return apTreeLocalized;
    }
}
