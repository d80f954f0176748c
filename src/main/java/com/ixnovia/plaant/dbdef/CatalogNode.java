/*
 * Holds one entry of a catalog tree: a display name, an id, a type from the TYPE_ constants,
 * optional help text and flags. When a bundle name is set, getLocalizedClone treats the display
 * name and help as resource keys. It then builds a new node from the looked-up texts, fetching the
 * bundle through PlaantResourceBundleHolder with the attached DbBundles. Nodes count as equal when
 * their ids match, ignoring case, and their types match; toString gives the text shown in the
 * tree.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.PlaantResourceBundleHolder;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stores tree informations for dynamic UI users
 */
public class CatalogNode implements Serializable, Cloneable {
  
  private String humanName;
  private String id;
  private String type;
  /**
   * Null unless set; while it is null, getLocalizedClone returns this node unchanged instead of a
   * copy.
   */
  private String bundleName;
  private String humanHelp;
  private boolean fromSystemDesk = false; 
  private boolean isWebAccess;
  private boolean infoNode;
  /**
   * Not serialized, so a node read back from a stream has null here and passes null to the bundle
   * lookup.
   */
  private transient DbBundles dbBundles;
  public static final String TYPE_GROUP            = "group";
  public static final String TYPE_DESK             = "desk";
  public static final String TYPE_BUSINESS_METHOD  = "businessMethod";
  public static final String TYPE_FORM             = "form";
  public static final String TYPE_SEPARATOR        = "separator";
  public static final String TYPE_VIEW             = "view";
  public static final String TYPE_PREVIEW          = "preview";
  
  public static final String TYPE_REPORT           = "report";
  
  static final long serialVersionUID = 713727738211738428L;
  
  
  private CatalogNode() { }
  
  public CatalogNode(String humanName, String id, String type, boolean fromSysDesk) {
    this.humanName = humanName;
    this.id = id;
    this.type = type;
    this.fromSystemDesk = fromSysDesk;
  }
  
  public void setBundleName(String name) {
    this.bundleName = name;
  }
  
  public void setDbBundles(DbBundles dbBundles) {
    this.dbBundles = dbBundles;
  }
  
  public void setInfoNode(boolean infoNode) {
    this.infoNode = infoNode;
  }

  
  public void setHumanHelp(String humanHelp) {
    this.humanHelp = humanHelp;
  }
  
  public String getHumanHelp() {
    return this.humanHelp;
  }
  
  
  public String getHumanName() {
    return this.humanName;
  }
  
  public boolean getInfoNode(){
    return this.infoNode;
  }
  
  public String getName() {
    return id;
  }
  
  public String getType() {
      return type;
  }
  
  
  /**
   * The clone copies id, type, the system-desk flag, the info flag and web access, but not the
   * bundle name or DbBundles, so localizing the clone again returns it as is. An exception while
   * constructing the node is logged under the id and null is returned. An exception in the help
   * lookup, after construction, still returns the node without localized help.
   */
  public CatalogNode getLocalizedClone(Locale loc) {
    
    if (this.bundleName == null) {
      return this; 
    }
    
    ResourceBundle bundle = null;
    // The system-desk flag only decides the third argument passed to getBundle: false for
    // system-desk nodes, true otherwise.
    if (this.fromSystemDesk) {
      bundle = PlaantResourceBundleHolder.getBundle(bundleName, loc, false, dbBundles);
    } else {
      bundle = PlaantResourceBundleHolder.getBundle(bundleName, loc, true, dbBundles);
    }
    
    CatalogNode obj = null;
    try {
      // The stored human name is used as the key, so a node named orders.title gets the bundle's
      // text for orders.title as its new name.
      obj = new CatalogNode(ResourceBundleHelper.getString(bundle, this.getHumanName()),
              this.getName(), this.getType(), fromSystemDesk);
      obj.setInfoNode(this.getInfoNode());
      obj.setIsWebAccess(this.isWebAccess());
      if (this.getHumanHelp() != null) {
        obj.setHumanHelp(ResourceBundleHelper.getString(bundle, this.getHumanHelp()));
      }
    } catch (Exception ex) {
      Log.err(this.id, ex);
    }
    return obj;
    
  }
  
  /**
   * Separators show as three dashes before their name; every other node shows its name with HTML
   * tags removed.
   */
  public String toString() {
    if (this.getType().equals(CatalogNode.TYPE_SEPARATOR)) {
      return("---" + this.getHumanName());
    }
    // strip HTML tags
    return Messages.removeHtmlTags(this.getHumanName());
    
  }
  
  /**
   * Ids match ignoring case and types match exactly, so (Orders, form) equals (ORDERS, form) but
   * not (Orders, view).
   */
  public boolean equals(Object testNode) {
    
    if (!(testNode instanceof CatalogNode)) {
      return false;
    }
    
    CatalogNode tstNode = (CatalogNode) testNode;
    
    if (tstNode.getName().equalsIgnoreCase(this.getName()) &&
        tstNode.getType().equals(this.getType())) {
      
      return true;
    } else {
      return false;
    }
    
  }
  /**
   * @return Returns the fromSystemDesk.
   */
  public boolean isFromSystemDesk() {
    return fromSystemDesk;
  }
  
  /**
   * @return Returns the isWebAccess.
   */
  public boolean isWebAccess() {
    return this.isWebAccess;
  }

  
  /**
   * @param isWebAccess - true - enable the web access
   */
  public void setIsWebAccess(boolean isWebAccess) {
    this.isWebAccess = isWebAccess;
    
  }
  
  
  /**
   * Object.clone copies every field, including the transient DbBundles reference, without copying
   * the objects the fields point to.
   */
  public Object clone() throws CloneNotSupportedException {
    
    return super.clone();
  }

  
}
