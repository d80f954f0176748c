/*
 * Describes one desk, a persistent class definition, as metadata: its table, key fields, declared
 * fields, form descriptors, business methods, unique keys, access flags and catalog trees, with an
 * optional parent desk held in deskRootObject. getMembers and getFormDescriptors merge the
 * declared lists with those of the parent chain and cache the result in allMembers and allForms;
 * the add and remove methods keep those caches in step once they exist. getLocalizedClone rebuilds
 * the whole description for a locale, parent included, resolving texts through the desk's resource
 * bundle, while clone copies the collections so the copy can change apart from its source. The
 * desk also serves as a repository object with three child folders, and it registers the common
 * security activities on a peer subject.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.PlaantResourceBundleHolder;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.repository.ApplicationObject;
import com.ixnovia.plaant.repository.BusinessMethodsFolder;
import com.ixnovia.plaant.repository.CommonActivity;
import com.ixnovia.plaant.repository.FieldsFolder;
import com.ixnovia.plaant.repository.FormsFolder;
import com.ixnovia.plaant.repository.PlaantRepositoryHandler;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.security.SecuritySubjectActivity;
import com.ixnovia.security.SecuritySubjectAdministratorException;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Implements Cloneable so that clone can start from super.clone and then replace the collections
 * it must not share with the source.
 */
public class DbObject extends ApplicationObject implements Cloneable
{
    static final long serialVersionUID = 1001L;
    

    /**
     * Shared empty result of getUniqueFields when no desk in the chain defines a key, so callers
     * get an empty array instead of null.
     */
    private static final DbField[] NO_FIELDS = new DbField[0];
    protected String humanReadableName;
    protected String packageName;
    protected String deskName;
    protected String className;
    protected String dbTable;
    /**
     * Every desk starts with its own integer ID key field; clone and getLocalizedClone give each
     * copy a separate instance.
     */
    protected DbField primaryKeyField = new DbField("ID", "ID", DbFieldType.INTEGER_TYPE, "ID");
    protected DbField classNameField = new DbField("className", "className", DbFieldType.STRING_TYPE, "className");
    

    protected List members; // only those declared in this class
    /**
     * Filled lazily by getMembers; null means not built yet, and clone and disposeDbObject set it
     * back to null so it is rebuilt.
     */
    protected List allMembers; // members + inherited ones from parents
    protected List forms; // only those declared in this class 
    protected List allForms; // forms + those from rootDesk
    protected List roles;
    /**
     * Keys are read as "roleClass-roleName" strings by getObjectRefs, which splits them at the
     * last hyphen; the values are not read here.
     */
    protected HashMap objectRoles;
    /**
     * Holds only the parent desk's name; the resolved parent desk itself is kept in
     * deskRootObject.
     */
    protected String deskRoot; // DbObject's class hierarchy catalog
    protected DbObject deskRootObject;
    protected String bundleName;

    /**
     * Keyed by BusinessMethod ID through addBussinesMethod; only the full constructor creates it,
     * so the no-argument constructor leaves it null until setBusMethods assigns a map.
     */
    protected HashMap bussinesMethods; // all of the business methods
    protected TreeNode businessMethodTree; // for the catalog tree
    protected TreeNode formsTree; // for the catalog tree

    /**
     * Transient, so it is null after deserialization until setDbBundles sets it again; getBundle
     * and getLocalizedClone pass it on to the bundle lookup.
     */
    transient protected DbBundles dbBundles;
    
    /**
     * Turned on from a child's setDeskRootObject; only the direct parent is marked, although every
     * ancestor gets the child's name.
     */
    private boolean hasChildren = false;
    /**
     * The four access flags default to granted and are copied one by one into a localized clone.
     */
    private boolean createAccess = true;
    private boolean deleteAccess = true;
    private boolean settingsAccess = true;
    private boolean editAccess = true;    
    private List<String> childrenNames;
    private String humanHelp;
    
    /**
     * History is enabled or not.
     */
    private boolean historyEnabled = false;
    
    private boolean onGetRecordDeclared = false;
    
    private String stateMachineModelName;
    private boolean systemDesk = false;

    /**
     * Transient; when null, findDbObject falls back to a remote DbBrowser lookup.
     */
    private transient DbBrowserData dbBrowserData;

    /**
     * Created lazily by getDomain, so each DbObject instance has at most one Domain.
     */
    private Domain domain;

    /**
     * Passed with user to findDbObject so referenced desks resolve for the same locale and user;
     * getLocalizedClone sets it to the requested locale.
     */
    private Locale locale = null;
    private String user = null;
    
    /**
     * Stores fields defined unique to each row - keys
     */
    protected List uniqueFields = new ArrayList();
    
    
    /**
     * Leaves every collection except uniqueFields null, including bussinesMethods.
     */
    public DbObject() { } // default constructor for serialization
    


    /**
     * Derives the full class name from package and desk name; for example "app" and "Order" give
     * "app.Order".
     */
    public DbObject(DbBrowserData dbBrowserData, String humanReadableName, String packageName, 
                    String deskName, String dbTable, String deskRoot, boolean systemDesk)
    {
        this.dbBrowserData = dbBrowserData;
        
        this.humanReadableName = humanReadableName;
        this.packageName = packageName;
        this.deskName = deskName;
        this.className = packageName + "." + this.deskName;
        this.dbTable = dbTable;
        this.deskRoot = deskRoot;                
        this.systemDesk = systemDesk;
        
        // The business method map is the only collection created here; members and forms are
        // created by the first add.
        bussinesMethods = new HashMap();
    }   
    

    public void setBundleName(String bundleName)
    {
        this.bundleName = bundleName;
    }

    public Domain getDomain()
    {
        if (domain == null) 
        {
            // create domain based on this dbobject
            // one class - one DbObject - one Domain
            // one dbobject in possibly multiple dbobjects collections (from different dbbs) 
            domain = new DomainImpl(this);
        }
        return domain;
    }

    /**
     * Compares against the declared members only, so an inherited field is not found here.
     */
    private boolean isDeclaredMember(String localName)
    {
        if (members == null) return false;
        for (Iterator it = members.iterator(); it.hasNext(); ) 
        {
            DbField dbField = (DbField) it.next();
            if (localName.equals(dbField.getName())) return true;
        }
        return false;
    }
    
    /**
     * Walks up the parent chain to the desk that declares the field; for a field declared in the
     * grandparent, this desk and its parent both delegate and the grandparent returns its own
     * Domain. Throws RuntimeException when no desk in the chain declares the name.
     */
    public Domain getDeclaringDomain(String localName)
    {
        if (isDeclaredMember(localName)) return getDomain();
        
        if (this.deskRootObject != null) 
        {
            return deskRootObject.getDeclaringDomain(localName);
        } 
        else
        {
            throw new RuntimeException("There is not field name='" + localName + "' in class='" + getClassName() + "'");
        }
    }

    public void setHumanHelp(String humanHelp) {
        this.humanHelp = humanHelp;
    }
    
    public void setDbBundles(DbBundles dbBundles)
    {
        this.dbBundles = dbBundles;
    }
    
    
    public DbBundles getDbBundles()
    {
        return dbBundles;
    }

    /**
     * Besides linking the parent, registers this class name with the parent and, through
     * addChildName, with every ancestor above it. Caches already built by getMembers or
     * getFormDescriptors are not touched, so they include the parent only when built after this
     * call.
     */
    public void setDeskRootObject(DbObject deskRootObject)
    {
        this.deskRootObject = deskRootObject;
        if (this.deskRootObject != null)
        {
            this.deskRootObject.setHasChildren(true);
            // register this desk as a child of the root desk
            deskRootObject.addChildName(getClassName());
        }
    }
    
    /**
     * Keeps the given list itself, so later addChildName calls add to that same list;
     * getLocalizedClone passes its own list this way, which makes source and clone share one list.
     */
    public void setChildrenNames(List cn)
    {
        childrenNames = cn;
    }

    public void setHasChildren(boolean hasChildren)
    {
        this.hasChildren = hasChildren;
    }

    /**
     * Local method. 
     * Used to set basicli the forms tree 
     * from eg. getLocalizedClone(Locale loc).
     * 
     * @param formsTree
     */
    public void setFormsTree(TreeNode formsTree)
    {
        this.formsTree = formsTree;
    }
    
    /**
     * local method, used to set
     * the businessMethodTree from 
     * eg. getLocalizedClone(Locale loc)
     * 
     * @param bfTree
     */
    public void setBusinessMethodTree(TreeNode bfTree)
    {
        this.businessMethodTree = bfTree;
    }
    
    public String getHumanHelp() {
        return humanHelp;
    }
    
    /**
     * 
     * @return String - bundle name
     */
    public String getBundleName()
    {
        return bundleName;
    }
    
    /**
     * Starts from a field-by-field copy, then gives the copy its own member, unique field and
     * method collections (holding the same element objects), its own deep-copied form descriptors,
     * and a recursively cloned parent chain.
     */
    public Object clone() throws CloneNotSupportedException 
    {
        DbObject retval = null;
        retval = (DbObject) super.clone();

        if (retval.members != null) 
        {
            // The cast requires an ArrayList, which addMember always creates.
            retval.members = (List) ((ArrayList)retval.members).clone();
        }
        // Cleared so getMembers rebuilds the merged list from the copied members and the cloned
        // parent instead of reusing the source's cache.
        retval.allMembers = null;

        if (retval.uniqueFields != null)
        {
            retval.uniqueFields = new ArrayList(retval.uniqueFields);
        }

        if (retval.bussinesMethods != null)
        {
            retval.bussinesMethods = (HashMap) retval.bussinesMethods.clone();
        }

        if (retval.forms != null)
        {
            retval.forms = (List) ((ArrayList)retval.forms).clone();
            // do deep clone to allow independent localization
            for (int i=0; i<retval.forms.size(); i++)
            {
                // Each descriptor is cloned so that localizing the copy leaves the source's forms
                // unchanged.
                retval.forms.set(i, ((FormDescriptor) retval.forms.get(i)).clone());
            }
        }
        retval.allForms = null;
        retval.setPeerPath(this.peerPath);
        retval.setStateMachineModelName(this.stateMachineModelName);

        if (retval.deskRootObject != null) 
        {
            // Recursive, so every ancestor up to the root is copied and the clone no longer shares
            // its parent chain with the source.
            retval.deskRootObject = (DbObject) retval.deskRootObject.clone();
        }
        
        // ID and className fields are cloned as well
        retval.classNameField = (DbField)this.classNameField.clone();
        retval.primaryKeyField = (DbField)this.primaryKeyField.clone();

        return retval;
    }
    
    /**
     * Returns null when no bundle name is set; otherwise passes the inverse of systemDesk and this
     * desk's DbBundles to the lookup.
     */
    public ResourceBundle getBundle(Locale loc)
    {
        if (bundleName == null) return null;
        
        return PlaantResourceBundleHolder.getBundle(bundleName, loc, !systemDesk, dbBundles);
    }
    
    /**
     * Builds a new desk through the constructor and resolves its texts as keys in the bundle for
     * loc: the human name, the help text, every field, form, business method and catalog node, and
     * the parent desk recursively. loc must not be null, because the log line reads its ISO3 codes
     * before the bundle check.
     */
    public DbObject getLocalizedClone(Locale loc)
    {
        Log.deb("Making desk " + getClassName() + " localized (" + loc.getISO3Language() + loc.getISO3Country() + ")");
        
        // Without a bundle there is nothing to localize, so the same instance is returned, with
        // its locale left unchanged.
        if (this.bundleName == null) return this;

        ResourceBundle bundle = PlaantResourceBundleHolder.getBundle(bundleName, loc, !systemDesk, dbBundles);

        // The stored human-readable name serves as the bundle key for the localized name.
        DbObject obj = new DbObject(dbBrowserData, ResourceBundleHelper.getString(bundle, this.humanReadableName), this.packageName,
                                    this.deskName, this.dbTable, this.deskRoot, this.systemDesk);

        obj.setBundleName(this.bundleName);
        obj.setPeerPath(this.peerPath);
        obj.setStateMachineModelName(this.stateMachineModelName);
        obj.setHistoryEnabled(this.historyEnabled);
        obj.setOnGetRecordDeclared(this.onGetRecordDeclared);
        obj.setCreateAccess(this.createAccess);
        obj.setDeleteAccess(this.deleteAccess);
        obj.setEditAccess(this.editAccess);
        obj.setSettingsAccess(this.settingsAccess);
        obj.setHasChildren(this.hasChildren);
        obj.setLocale(loc);
        obj.setUser(getUser());
        if (getHumanHelp() != null)
        {
            obj.setHumanHelp(ResourceBundleHelper.getString(bundle, this.getHumanHelp()));
        }
        // The localized parent gets this class name through setDeskRootObject, the same way the
        // source parent did.
        if (this.getDeskRootObject() != null) obj.setDeskRootObject(this.getDeskRootObject().getLocalizedClone(loc));
        if (members != null)
        {
            Iterator it = members.iterator();
            while (it.hasNext())
            {
                DbField fld = (DbField) it.next();
                // Adding through addMember keeps the source order and leaves the new desk's
                // allMembers cache unbuilt.
                obj.addMember(fld.getLocalizedClone(bundle));
            }
        }

        if (forms != null)
        {
            Iterator it = forms.iterator();
            while (it.hasNext())
            {
                FormDescriptor fd = (FormDescriptor) it.next();
                obj.addFormDescriptor(fd.getLocalizedClone(bundle, loc));
            }
        }

        if (formsTree != null)
        {
            // DefaultMutableTreeNode.clone copies only the node, without parent or children, and
            // shares its user object, so setBundleName below also changes the source tree's root
            // node; the children are added by getLocalizedApTree.
            TreeNode formsTreeLocalized = (TreeNode)((DefaultMutableTreeNode)this.formsTree).clone();
            CatalogNode cno = (CatalogNode)((DefaultMutableTreeNode)formsTreeLocalized).getUserObject();
            // Only form and group nodes get a localized root label; any other root type keeps the
            // shared catalog node.
            if (cno.getType().equals("form") || cno.getType().equals("group"))
            {
                cno.setBundleName(this.bundleName);
                ((DefaultMutableTreeNode)formsTreeLocalized).setUserObject(cno.getLocalizedClone(loc));
            }
            // Walks the source tree, because the cloned root has no children.
            formsTreeLocalized = getLocalizedApTree(this.formsTree, formsTreeLocalized, loc, bundleName);
            obj.setFormsTree(formsTreeLocalized);
        }

        if (businessMethodTree != null)
        {
            TreeNode bfTreeLocalized = (TreeNode)((DefaultMutableTreeNode)this.businessMethodTree).clone();
            CatalogNode cno = (CatalogNode)((DefaultMutableTreeNode)bfTreeLocalized).getUserObject();
            // Same root handling as the forms tree, with business method and group nodes
            // localized.
            if (cno.getType().equals("businessMethod") || cno.getType().equals("group"))
            {
                cno.setBundleName(this.bundleName);
                ((DefaultMutableTreeNode)bfTreeLocalized).setUserObject(cno.getLocalizedClone(loc));
            }
            bfTreeLocalized = getLocalizedApTree(this.businessMethodTree, bfTreeLocalized, loc, bundleName);
            obj.setBusinessMethodTree(bfTreeLocalized);
        }

        if (getBusMethods() != null && !getBusMethods().isEmpty())
        {
            Iterator itbf = getBusMethods().keySet().iterator();
            while (itbf.hasNext())
            {
                String key = (String) itbf.next();
                // Re-adding through addBussinesMethod keys each localized method by its own ID.
                obj.addBussinesMethod(((BusinessMethod)getBusMethods().get(key)).getLocalizedClone(bundle));
            }
        }

        // Passes the same list object, so children registered later on either desk show up on
        // both.
        obj.setChildrenNames(this.getChildrenNames());
        //propagate annotation
        obj.setAnnotation(this.getAnnotation());
        // Copies the default annotation and then the annotation of every namespace.
        String[] ns = this.getNamespaces();
        for (int i=0; i<ns.length; i++)
        {
            obj.setAnnotation(ns[i], this.getAnnotation(ns[i]));
        }
        // add unique fields
        for (Iterator uniq = this.uniqueFields.iterator(); uniq.hasNext();)
        {
            // Adds the source DbField objects, not the localized member copies, so isUniqueField
            // on the clone matches the original instances.
            obj.addUniqueField((DbField) uniq.next());
        }
                
        // ID and className fields are cloned as well
        obj.classNameField = (DbField)this.classNameField.clone();
        obj.primaryKeyField = (DbField)this.primaryKeyField.clone();
        
        return obj;
    }

    
    
    public String getClassName()
    {
        return className;
    }
    
    public void setClassName(String clname)
    {
        this.className = clname;
    }
    
    public String getDeskName()
    {
        return deskName;
    }
    
    public void setDeskName(String nm)
    {
        this.deskName = nm;
    }
    
    public String getPackageName()
    {
        return packageName;
    }
    
    public void setPackageName(String nm)
    {
        this.packageName = nm;
    }
    
    public String getHumanReadableName()
    {
        return humanReadableName;
    }
    
    public void setHumanReadableName(String nm)
    {
        this.humanReadableName = nm;
    }
    
    public String getTable()
    {
        return dbTable;
    }
    
    public void setDbTable(String dbTable)
    {
        this.dbTable = dbTable;
    }

    public DbField getPrimaryKeyField()
    {
        return primaryKeyField;
    }
    
    public void setPrimaryKeyField(DbField primaryKeyField)
    {
        this.primaryKeyField = primaryKeyField;
    }

    public DbField getClassNameField()
    {
        return classNameField;
    }
    
    public void setClassNameField(DbField classNameField)
    {
        this.classNameField = classNameField;
    }

    public String getDeskRoot()
    {
        return deskRoot;
    }
    
    public DbObject getDeskRootObject()
    {
        return deskRootObject;
    }

    public List<String> getChildrenNames()
    {
        return childrenNames;
    }
    
    /**
     * returns all members i.e. including fields declared in all
     * ancestors/rootDesks
     *
     * @return
     */
    public List getMembers()
    {
        if (allMembers == null)
        {
            if (members != null)
            {
                allMembers = new ArrayList();
                allMembers.addAll(members);
            } 
            else 
            {
                allMembers = new ArrayList();
            }
            if (deskRootObject != null)
            {
                allMembers.addAll(deskRootObject.getMembers());
            }
        }
        return allMembers;
    }

    /**
     * returns only declared members, 1 level only
     * @return
     */
    public List getDeclaredMembers()
    {
        // Returns the live declared list, which is null before the first addMember.
        return members;
    }
    
    public List getDeclaredForms()
    {
        return forms;
    }
    
    /**
     * resolve dotted notation
     *
     * @param id
     * @return
     */
    public DbField getMember(String id)
    {
        if (id == null) return null;
        
        int dotPos = id.indexOf('.');
        // id is a dotted notation so resolve it
        if (dotPos > -1)
        {
            DbField subf = getMember(id.substring(0, dotPos));
            if (subf == null) return null;
            // find the transient field
            String subclass = subf.getRefClass();
            DbObject subobj = findDbObject(subclass);
            if (subobj == null)
            {
                return null; // cannot locate the class for reference
            } 
            else 
            {
                return subobj.getMember(id.substring(dotPos + 1));
            }
        } 

        List mbs = getMembers();
        if (mbs == null) return null;
        Iterator it = mbs.iterator();
        while (it.hasNext())
        {
            DbField dbf = (DbField) it.next();
            // Searches the merged list, so a declared field shadows an inherited one of the same
            // name.
            if (id.equals(dbf.getName())) return dbf;
        }

        return null;
    }
    
    /**
     * caching reference to DbBrowser
     * 
     * @return
     */
    private DbBrowser getDbBrowser()
    {
        // Obtained once with null properties and reused on later calls.
        if (dbb == null)
        {
            dbb = PlaantUtilities.getDbBrowser((Properties)null);
        }
        return dbb;
    }
    
    private DbBrowser dbb;
    
    /**
     * Prefers the local browser data and passes this desk's locale and user; otherwise asks the
     * DbBrowser and logs a RemoteException before returning null, which getMember treats as an
     * unresolved reference.
     */
    protected DbObject findDbObject(String subclass)
    {
        if (dbBrowserData != null)
        {
            return dbBrowserData.getDbObject(subclass, this.locale, this.user);
        }
        
        try
        {
            return getDbBrowser().findObject(subclass, this.locale, this.user);
        } 
        catch (RemoteException e)
        {
          Log.err(e);
          return null;
        }
    }
            
    
    /**
     * @return array of strings, size x 2, values are (roleClass, roleName)
     */
    public String[][] getObjectRefs()
    {
        if (objectRoles != null)
        {
            Object[] keys = objectRoles.keySet().toArray();
            String[][] retvalue = new String[keys.length][2];
            int ll = keys.length;
            for (int i = 0; i < ll; i++)
            {               
                // parse the string to get roleClass, roleName
                String str = keys[i].toString();
                int index = str.lastIndexOf('-');
                if (index > -1 && index < str.length())
                {
                    retvalue[i][0] = str.substring(0, index);
                    retvalue[i][1] = str.substring(index + 1, str.length());
                } 
                else 
                {
                    retvalue[i][0] = str;
                    retvalue[i][1] = "";
                }
            }
            return retvalue;
        } 
        else 
        {
            return new String[0][0];
        }
    }
    
    /**
     * returns FormDescriptor with the given name
     * 
     * @param name
     * @return
     */
    public FormDescriptor getFormDescriptor(String name)
    {
        List mbs = getFormDescriptors();
        if (mbs == null) return null;
        
        Iterator it = mbs.iterator();
        while (it.hasNext())
        {
            FormDescriptor fd = (FormDescriptor)it.next();
            if (name.equals(fd.getName())) return fd;
        }
        return null;
    }

    /**
     * return all FormDescriptors incl. those declared in deskRoot(s)
     * 
     * @return
     */
    public List getFormDescriptors()
    {
        if (allForms == null)
        {
            if (forms != null)
            {
                allForms = new ArrayList();
                allForms.addAll(forms);
            } 
            else 
            {
                allForms = new ArrayList();                
            }
            if (deskRootObject != null)
            {
                allForms.addAll(deskRootObject.getFormDescriptors());
            }
        }
        return allForms;
    }

    public TreeNode getFormsTree()
    {
        return formsTree;
    }
    
    /**
     *  returns all methods
     * @return
     */
    public ArrayList getBussinesMethods()
    {
        return (new ArrayList(bussinesMethods.values()));
    }
    
    public BusinessMethod getBussinesMethod(String methodName)
    {
        return (BusinessMethod) bussinesMethods.get(methodName);
    }
    
    public TreeNode getBusinessMethodTree()
    {
        return businessMethodTree;
    }

    
    /**
     * Records the name once and then repeats it on every ancestor, so a root desk lists all of its
     * descendants. For example, when C gets parent B and B has parent A, C's name is added to B
     * and then to A.
     */
    public void addChildName(String childName)
    {
    	if (childrenNames == null) childrenNames = new ArrayList();
        if (!childrenNames.contains(childName))
        {
        	childrenNames.add(childName);
        	Log.deb("ADDINGCHILDNAME FOR:" + getClassName()+"-CHILD:"+childName);
        }

        //Propagate to main root desk
        if (deskRootObject != null)
        {
            deskRootObject.addChildName(childName);
        }
    }
    
    public boolean hasChildren()
    {
        return hasChildren;
    }
    
    
    /**
     * Always appends to the declared list, even a field that is already there; the merged cache is
     * updated only when it already exists and lacks the field. Caches of child desks are not
     * updated.
     */
    public void addMember(DbField member)
    {
        if (members == null) members = new ArrayList();
        members.add(member);
        if (allMembers != null && (!allMembers.contains(member)))
        {
            allMembers.add(member);
        }
    }
    
    /**
     * Same as addMember but takes any object; the lookups here cast each member to DbField, so a
     * member of another type fails when they reach it.
     */
    public void addMemberHack(Object dbFieldObject)
    {
        if (members == null) members = new ArrayList();
        members.add(dbFieldObject);
        if (allMembers != null && (!allMembers.contains(dbFieldObject)))
        {
            allMembers.add(dbFieldObject);
        }
    }

    /**
     * Same cache handling as addMember, applied to the declared and merged form lists.
     */
    public void addFormDescriptor(FormDescriptor member)
    {
        if (forms == null) forms = new ArrayList();
        forms.add(member);
        if (allForms != null && (!allForms.contains(member)))
        {
            allForms.add(member);
        }
    }
    
    /**
     * Removes the first equal element from each list; the field stays in any cache of a child
     * desk.
     */
    public void removeMember(DbField member)
    {
        if (members != null && members.contains(member))
        {
            members.remove(member); 
        }
        if (allMembers != null && allMembers.contains(member))
        {
            allMembers.remove(member);
        }
    }

    public String toString()
    {
        return humanReadableName;
    }

    /**
     * Writes the class name, then one tab-indented line per merged member.
     */
    public String dump()
    {
        StringBuffer sb = new StringBuffer(className + "\n");
        Iterator it = getMembers().iterator();
        while (it.hasNext())
        {
            DbField dbf = (DbField) it.next();
            sb.append("\t" + dbf.dump() + "\n");
        }
        
        return sb.toString();
    }

    /**
     * add ScreenForm to the Desk
     * 
     * @param name
     * @param form
     * @param roles
     * @param peerPath
     */
    public void addDefaultScreenForm(String name, Form form, List roles, String peerPath)
    {
        if (forms == null) forms = new ArrayList();
        
        FormDescriptor fm = new FormDescriptor(name, form.getHumanNameKey(), form, systemDesk, bundleName);
        fm.setPeerPath(peerPath);
        if (form.getHumanHelpKey() != null)
        {
            fm.setHumanHelp(form.getHumanHelpKey());
        }
        forms.add(fm);                
        
        if (allForms != null && (!allForms.contains(fm)))
        {
            allForms.add(fm);
        }
    }

    /**
     * remove the GUI Form from the Desk
     * 
     * @param fd
     */
    public void removeDefaultScreenForm(FormDescriptor fd)
    {
        if (forms != null && forms.contains(fd))
        {
            forms.remove(fd);
        }
        if (allForms != null && allForms.contains(fd))
        {
            allForms.remove(fd);
        }
    }
    
    /**
     * Keyed by ID, so a method with an ID already present replaces the earlier one.
     */
    public void addBussinesMethod(BusinessMethod bm)
    {
        bussinesMethods.put(bm.getID(), bm);
    }
    
    public void removeBussinesMethod(BusinessMethod bm)
    {
        bussinesMethods.remove(bm.getID());
    }
    
    /**
     * Replaces the map by reference, so the caller and this desk share it afterwards.
     */
    void setBusMethods(HashMap bmethods)
    {
        this.bussinesMethods = bmethods;
    }
    
    HashMap getBusMethods()
    {
        return this.bussinesMethods;
    }
    
    /**
     * Recursively navigates the tree and localize all description (Application palette)
     * 
     * @param apTree to be localized
     * @param apTreeLocalized node receiving the localized children
     * @param loc
     * @param bundleName
     * @return
     */
    private TreeNode getLocalizedApTree(TreeNode apTree, TreeNode apTreeLocalized, Locale loc, String bundleName)
    {
        //now add all the child nodes to the local tree
        DefaultMutableTreeNode childNode = null;
        for (int i=0; i<apTree.getChildCount(); i++)
        {
            childNode = (DefaultMutableTreeNode) apTree.getChildAt(i);
            CatalogNode cn = (CatalogNode) childNode.getUserObject();
            cn.setBundleName(bundleName);
            DefaultMutableTreeNode childNodeNew = (DefaultMutableTreeNode)childNode.clone();
            childNodeNew.setUserObject(cn.getLocalizedClone(loc));
            ((DefaultMutableTreeNode)apTreeLocalized).add(childNodeNew);
            getLocalizedApTree(childNode, childNodeNew, loc, bundleName);
        }        
        return apTreeLocalized;
    }

    
    /**
     * checks whether this class is a system class or not
     */
    public boolean isSystemDesk()
    {
        return systemDesk;
    }
    

    /**
     * Descriptors and bundle lookups already created keep the old flag.
     */
    public void setSystemDesk(boolean systemDesk)
    {
    	if (systemDesk) Log.deb("[" + packageName + "." + deskName + "] is system desk");
        this.systemDesk = systemDesk;
    }
    


    /**
     * Created only by setRepositoryHandler and null until it runs.
     */
    private FieldsFolder fieldsFolder;
    private BusinessMethodsFolder methodsFolder;
    private FormsFolder formsFolder;        
    

    /* (non-Javadoc)
     * @see com.ixnovia.plaant.repository.ApplicationObject#setRepositoryHandler(com.ixnovia.plaant.repository.PlaantRepositoryHandler)
     */
    public void setRepositoryHandler(PlaantRepositoryHandler handler)
    {
        try
        {
            super.setRepositoryHandler(handler);

            fieldsFolder = new FieldsFolder(this);
            methodsFolder = new BusinessMethodsFolder(this);
            formsFolder = new FormsFolder(this);
        }
        catch (StateMachineException e)
        {
            throw new RuntimeException(e);
        }
        catch (NoSuchActivityException e)
        {
            throw new RuntimeException(e);
        }
    }


    /* (non-Javadoc)
     * @see com.ixnovia.plaant.repository.ApplicationObject#getDocumentsInternal()
     */
    public RepositoryDocument[] getDocumentsInternal() throws IOException
    {
        RepositoryDocument[] docs = new RepositoryDocument[3];
        docs[0] = fieldsFolder;
        docs[1] = methodsFolder;
        docs[2] = formsFolder;
        return docs;
    }

    /**
     * The repository name is the full class name, for example "app.Order".
     */
    protected String getNameInternal()
    {
        return this.getClassName();
    }
    

    /**
     * Requires a repository handler; the desk always sits directly under the handler's root
     * folder.
     */
    public RepositoryFolder getParentDocument() throws IllegalStateException, IOException
    {        
        return getRepositoryHandler().getRootFolder();
    }

    /**
     * Define peer subject with necessary activities.
     * 
     * @param peer peer subject
     * @throws SecuritySubjectAdministratorException
     * @throws NoSuchActivityException 
     */
    protected void hangActivitiesOn(SecuritySubject peer)
            throws SecuritySubjectAdministratorException, NoSuchActivityException
    {
        if (peer.getActivityGuard().allowed(SecuritySubjectActivity.ADMINISTRATE))
        {            
            // SHOW
            if (!peer.getSession().getContainerAdministrator().hasActivityRegistered(CommonActivity.SHOW.getId()))
            {
                peer.getSession().getContainerAdministrator().registerFormalActivity(
                        CommonActivity.SHOW.getId(), CommonActivity.SHOW.getName(), CommonActivity.SHOW.getDescription());
            }
            peer.getSecurityAdministrator().addActivity(CommonActivity.SHOW.getId());
            
            // CREATE        
            if (!peer.getSession().getContainerAdministrator().hasActivityRegistered(CommonActivity.CREATE.getId()))
            {
                peer.getSession().getContainerAdministrator().registerFormalActivity(
                        CommonActivity.CREATE.getId(), CommonActivity.CREATE.getName(), CommonActivity.CREATE.getDescription());
            }
            peer.getSecurityAdministrator().addActivity(CommonActivity.CREATE.getId());
            
            // DELETE        
            if (!peer.getSession().getContainerAdministrator().hasActivityRegistered(CommonActivity.DELETE.getId()))
            {
                peer.getSession().getContainerAdministrator().registerFormalActivity(
                        CommonActivity.DELETE.getId(), CommonActivity.DELETE.getName(), CommonActivity.DELETE.getDescription());
            }            
            peer.getSecurityAdministrator().addActivity(CommonActivity.DELETE.getId());
      
            // EDIT        
            if (!peer.getSession().getContainerAdministrator().hasActivityRegistered(CommonActivity.EDIT.getId()))
            {
                peer.getSession().getContainerAdministrator().registerFormalActivity(
                        CommonActivity.EDIT.getId(), CommonActivity.EDIT.getName(), CommonActivity.EDIT.getDescription());
            }            
            peer.getSecurityAdministrator().addActivity(CommonActivity.EDIT.getId());

            // SETTINGS        
            if (!peer.getSession().getContainerAdministrator().hasActivityRegistered(CommonActivity.SETTINGS.getId()))
            {
                peer.getSession().getContainerAdministrator().registerFormalActivity(
                        CommonActivity.SETTINGS.getId(), CommonActivity.SETTINGS.getName(), CommonActivity.SETTINGS.getDescription());
            }            
            peer.getSecurityAdministrator().addActivity(CommonActivity.SETTINGS.getId());
        }
        else
        {
            Log.err("Current user is not the administrator. Cannot hang subject activities on the peer.");
        }
    }
    
    /**
     * Returns a new insertion-ordered set holding SHOW, CREATE and DELETE.
     */
    public Set getActivities()
    {
        Set all = new LinkedHashSet();
        all.add(CommonActivity.SHOW);        
        all.add(CommonActivity.CREATE);        
        all.add(CommonActivity.DELETE);
        return all;
    }
    
    public boolean isCreateAccess()
    {
        return createAccess;
    }
    
    public boolean isDeleteAccess()
    {
        return deleteAccess;
    }

    public void setCreateAccess(boolean createAccess)
    {
        this.createAccess = createAccess;
    }

    public void setDeleteAccess(boolean deleteAccess)
    {
        this.deleteAccess = deleteAccess;
    }    

    public boolean isEditAccess() {
        return editAccess;
    }
    
    public void setEditAccess(boolean editAccess) {
        this.editAccess = editAccess;
    }    
    
    
    /**
     * Clears each list before dropping it, so a list shared with another desk, such as
     * childrenNames passed into a localized clone, is emptied there too. Business methods, unique
     * fields, trees and the folders are left in place.
     */
    public void disposeDbObject()
    {
        deskRootObject = null;
        if (members != null)
        {
        	members.clear();
        	members = null;
        }
        if (allMembers != null)
        {
        	allMembers.clear();
        	allMembers = null;
        }
        if (forms != null)
        {
        	forms.clear();
        	forms = null;
        }
        if (allForms != null)
        {
        	allForms.clear();
        	allForms = null;
        }
        if (childrenNames != null)
        {
        	childrenNames.clear();
        	childrenNames = null;
        }
    }

    /**
     * add unique field
     * 
     * @param dbField
     */
    void addUniqueField(DbField dbField)
    {
        this.uniqueFields.add(dbField);
    }

    /**
     * remove unique field
     * 
     * @param dbField
     */
    void removeUniqueField(DbField dbField)
    {
        this.uniqueFields.remove(dbField);
    }
    
    
    
    /**
     * Finds first unique key definition. 
     * First look in the deskRoot hierarchy, then in the class itself.
     * 
     * @param dbObject
     * @return First unique key definition.
     */
    private static DbField[] findFirstUniqueKeyDefinition(DbObject dbObject)
    {
        // look in superclass
        DbObject deskRootObject = dbObject.getDeskRootObject();
        if (deskRootObject != null)
        {
            DbField[] fields = DbObject.findFirstUniqueKeyDefinition(deskRootObject);
            if (fields != null) return fields;
        }
        
        // look in dbObject 
        List uniqueFields = dbObject.uniqueFields;
        if (uniqueFields.size() > 0)
        {
            return (DbField[]) uniqueFields.toArray(new DbField[uniqueFields.size()]);
        }        
        
        return null;
    }

    /**
     * Returns the first unique key definition, or an empty array
     * when none is defined.
     * 
     * @return DbField[] array
     */    
    public DbField[] getUniqueFields()
    {       
        DbField[] firstUniqueKey = DbObject.findFirstUniqueKeyDefinition(this);
        return (firstUniqueKey == null) ? DbObject.NO_FIELDS : firstUniqueKey; 
    }


    /**
     * 
     * @param dbField
     * @return
     */
    public boolean isUniqueField(DbField dbField)
    {
        return this.uniqueFields.contains(dbField);
    }

    /**
     * @param stateMachineModelName The stateMachineModelName to set.
     */
    public void setStateMachineModelName(String stateMachineModelName)
    {
        this.stateMachineModelName = stateMachineModelName;
    }

    /**
     * @return Returns the stateMachineModelName.
     */
    public String getStateMachineModelName()
    {
        return stateMachineModelName;
    }
    

    /**
     * @return Returns the historyEnabled.
     */
    public boolean isHistoryEnabled()
    {
        return historyEnabled;
    }

    /**
     * @param historyEnabled The historyEnabled to set.
     */
    public void setHistoryEnabled(boolean historyEnabled)
    {
        this.historyEnabled = historyEnabled;
    }    


    /**
     * Looks into list members and returns the first member with 
     * specified dbname.
     * 
     * @param memberDbName
     * @return
     */
    public DbField findMemberByDbName(String memberDbName)
    {
        if (members == null) return null;
        for (Iterator it = members.iterator(); it.hasNext();)
        {
            DbField dbf = (DbField)it.next();
            if (dbf.getDbName().equalsIgnoreCase(memberDbName)) return dbf;            
        }        
        return null;
    }
    

    // cached tree of all the fields including super-fields
    private DefaultMutableTreeNode availableFieldsTreeRoot;
    
    public DefaultMutableTreeNode getAvailableFieldsTree()
    {
        // Built once through the DbBrowser, even when browser data is set, and kept afterwards;
        // clone copies the reference, so a clone shares the cached tree. A RemoteException is
        // logged and rethrown unchecked.
        if (this.availableFieldsTreeRoot == null)
        {
            try
            {
                this.availableFieldsTreeRoot = getDbBrowser().getAvailableFieldsTree(className);
            } 
            catch (RemoteException e)
            {
              Log.err(e);
              throw new RuntimeException(e);
            }
        }
        
        return this.availableFieldsTreeRoot;
    }

    public boolean isOnGetRecordDeclared() {
        return onGetRecordDeclared;
    }

    public void setOnGetRecordDeclared(boolean onGetRecordDeclared) {
        this.onGetRecordDeclared = onGetRecordDeclared;
    }
    
    public Locale getLocale() {
        return locale;
    }
    
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getUser() {
        return user;
    }
    
    public void setUser(String user) {
        this.user = user;
    }
    
    public boolean isSettingsAccess() {
        return settingsAccess;
    }
    
    public void setSettingsAccess(boolean settingsAccess) {
        this.settingsAccess = settingsAccess;
    }    
}
