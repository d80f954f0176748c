package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This code encapsulates some DbObject metadata.
 */
public class EntityDescriptor implements Serializable {
    /**
     * Also it encapsulates some DbObject metadata. It is also
     * subject for  refactoring.
     */
    private Domain domain;
    /**
     * Also it encapsulates some DbObject metadata. It is also
     * subject for refactoring.
     */
    private String primaryKeyField;
    /**
     * Also it encapsulates some DbObject metadata. It is also
     * subject for refactoring.
     */
    private String columnList;
    /**
     * Also it encapsulates some DbObject metadata. It is also
     * subject for refactoring.
     */
    private String tableName;
    /**
     * Also it encapsulates some DbObject metadata. It is also
     * subject for refactoring.
     */
    private String entityClassField;
    /**
     * Show, whether this descriptor has children
     * @serial
     */
    private boolean hasChildren;
    /**
     * List of child names
     * @serial
     */
    private List<String> childrenNames;
    /**
     * Also it encapsulates some DbObject metadata. It is also
     * subject for refactoring.
     */
    private List fields = new ArrayList();
    /**
     * Also it encapsulates some DbObject metadata. It is also
     * subject for refactoring.
     */
    private List references = new ArrayList();
    /**
     * Also it encapsulates some DbObject metadata. It is also
     * subject for refactoring. Attachments.
     */
    private List binaries = new ArrayList();
    /**
     * Also it encapsulates some DbObject metadata. It is also
     * subject for refactoring.
     */
    private List referencesFrom = new ArrayList();
    /**
     * Also it encapsulates some DbObject metadata. It is also
     * subject for refactoring.
     */
    private List collections = new ArrayList();

    /**
     * Table and component fields of other classes that point at this domain. This list is filled
     * only by createReferencesFrom and stays empty until then.
     */
    private List tabsFrom = new ArrayList();
    /**
     * Support variable that is used at entity creation time
     * It helps to resolve some relationship types
     */
    private DbBrowser dbBrowser;

    /**
     * Creates new EntityDescriptor instance.
     * @param dbo some metadata container used the base for creating
     * entity descriptor.
     * @param dbBrowser used the base to resolve some relationship types
     */
    public EntityDescriptor(DbObject dbo, DbBrowser dbBrowser) {

        // Kept so later lookups can climb to the root domain's descriptor and resolve container
        // tables.
        this.dbBrowser = dbBrowser;

        // Members are sorted by type. REFKEY goes to references, TABLE and COMPONENT go to
        // collections (COMPONENT marked composite), BINARY goes to binaries, state machine fields
        // are dropped, and every other type becomes a plain column in fields.
        if (dbo.getDeclaredMembers() != null)
            for (Iterator members = dbo.getDeclaredMembers().iterator(); members.hasNext();) {
                RefFieldMap rfm;
                DbField dbf = (DbField) members.next();
                if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)) {
                    rfm = new RefFieldMap(dbf.getName(), dbf.getDbName(), dbf.getRefClass());
                    rfm.isCollection = false;
                    rfm.deskName = dbo.getDeskName();
                    rfm.deskClassName = dbo.getClassName();
                    rfm.useRTable = dbf.isRTable();
                    // Without an rTable, the reference column lives in this object's own table.
                    if (!rfm.useRTable) {
                        rfm.refContainerTable = dbo.getTable();
                    }
                    references.add(rfm);
                } else if (dbf.getType().equals(DbFieldType.TABLE_TYPE) || dbf.getType().equals(DbFieldType.COMPONENT_TYPE)) {
                    rfm = new RefFieldMap(dbf.getName(), dbf.getDbName(), dbf.getRefClass());
                    rfm.relationshipType = dbf.getRelationshipType();
                    rfm.isCollection = true;
                    rfm.useRTable = dbf.isRTable();
                    if (!rfm.useRTable) {
                        // A collection without an rTable is stored in the referenced class's
                        // table, so that class must be found. A failed remote lookup is logged and
                        // then ends in the same IllegalStateException as an unknown class.
                        DbObject tabDbo = null;
                        try {
                            tabDbo = dbBrowser.findObject(dbf.getRefClass());
                        } catch (RemoteException e) {
                            Log.err(e);
                        }
                        if (tabDbo == null)
                            throw (new IllegalStateException("REFCLASS NOT DEFINED FOR" + dbf.getName()));
                        rfm.refContainerTable = tabDbo.getTable();
                    }
                    if (dbf.getType().equals(DbFieldType.COMPONENT_TYPE)) {
                        rfm.isComposite = true;
                    }
                    collections.add(rfm);
                } else if (dbf.getType().equals(DbFieldType.BINARY_TYPE)) {
                    // A binary field with no declared class falls back to BinDataBean.
                    String s = (dbf.getRefClass() == null) ? "BinDataBean" : dbf.getRefClass();
                    rfm = new RefFieldMap(dbf.getName(), dbf.getDbName(), s);
                    rfm.useRTable = dbf.isRTable();
                    if (!rfm.useRTable) {
                        rfm.refContainerTable = dbo.getTable();
                    }
                    binaries.add(rfm);
                } else if (dbf.getType().equals(DbFieldType.STATEMACHINE_TYPE)) {
                    // state machine fields are not mapped
                } else {
                    fields.add(new FieldMap(dbf.getName(), dbf.getDbName(), dbf.getType(), dbf.getDbColumnMetadata()));
                }

            }

        tableName = dbo.getTable();
        // The object must declare a primary key field and a class name field, because both are
        // dereferenced here.
        primaryKeyField = dbo.getPrimaryKeyField().getDbName();
        entityClassField = dbo.getClassNameField().getDbName();
        domain = new DomainImpl(dbo);
        hasChildren = dbo.hasChildren();
        childrenNames = dbo.getChildrenNames();
    }

    /**
     * This method initializes load of two last collections -referernce from and tab from.
     * It can be only loaded after class hierarchy traversing aggregated in
     * metadata container.
     * @param dbObjects list with link to meta data.
     */
    public void createReferencesFrom(Collection dbObjects) {
        // Collects fields of other classes whose referenced class equals this domain's qualified
        // name, so it needs the complete set of objects. Entries are appended, so a second call
        // adds duplicates. Any failure is rethrown as IllegalStateException carrying only the
        // original exception's text.
        try {
            for (Iterator it = dbObjects.iterator(); it.hasNext();) {
                Iterator rit;
                DbObject dbo = (DbObject) it.next();
                if (dbo.getDeclaredMembers() == null)
                    continue;
                for (rit = dbo.getDeclaredMembers().iterator(); rit.hasNext();) {
                    DbField dbf = (DbField) rit.next();
                    if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)) {
                        if (domain.getQName().equals(dbf.getRefClass())) {
                            RefFieldMap rfm = new RefFieldMap(dbf.getName(), dbf.getDbName(), dbf.getRefClass());
                            rfm.deskName = dbo.getDeskName();
                            rfm.deskClassName = dbo.getClassName();
                            rfm.useRTable = dbf.isRTable();
                            if (!rfm.useRTable) {
                                // For an incoming reference, the key column sits in the referring
                                // object's table.
                                rfm.refContainerTable = dbo.getTable();
                            }
                            referencesFrom.add(rfm);
                        }
                    } else if (dbf.getType().equals(DbFieldType.TABLE_TYPE) || dbf.getType().equals(DbFieldType.COMPONENT_TYPE)) {
                        if (domain.getQName().equals(dbf.getRefClass())) {
                            RefFieldMap rfm = new RefFieldMap(dbf.getName(), dbf.getDbName(), dbf.getRefClass());
                            rfm.deskName = dbo.getDeskName();
                            rfm.deskClassName = dbo.getClassName();
                            rfm.useRTable = dbf.isRTable();
                            if (!rfm.useRTable) {
                                DbObject tabDbo = null;
                                try {
                                    // Here the referenced class equals this domain, so the lookup
                                    // resolves this class's own object.
                                    tabDbo = dbBrowser.findObject(dbf.getRefClass());
                                } catch (RemoteException e) {
                                    Log.err(e);
                                }
                                if (tabDbo == null)
                                    throw (new IllegalStateException(
                                            "REFCLASS NOT DEFINED FOR" + dbf.getName()));
                                rfm.refContainerTable = tabDbo.getTable();
                            }
                            tabsFrom.add(rfm);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    /** @return List with FieldMap descriptions. */
    public List<FieldMap> getFields() {
        // The internal list is returned, not a copy.
        return fields;
    }

    /** @return List with RefFieldMap descriptions. */
    public List getReferences() {
        return references;
    }

    /** @return List with RefFieldMap descriptions. */
    public List getBinaries() {
        return binaries;
    }

    /** @return List with RefFieldMap descriptions. */
    public List getReferencesFrom() {
        return referencesFrom;
    }

    /** @return List with RefFieldMap descriptions. */
    public List getTabsFrom() {
        return tabsFrom;
    }

    /**
     * This method retrieve metadata description for "field" parameter.
     * It works for translated names.
     * If not find, then calls metadata for its prototype and repeats search.
     * @param name the logical name (in client tier) of interested parameter.
     * @return RefFieldMap instance that is a translator of some field
     * from client tier names to DB names.
     */
    public RefFieldMap getReference(String name) {
        // Looks up a reference by logical name, first among this class's own references and then,
        // recursively, in the root domain's descriptor. A null name or an exhausted hierarchy
        // gives null. A remote failure becomes a RuntimeException.
        try {
            if (name == null)
                return null;
            Iterator it = references.iterator();
            EntityDescriptor rd;
            RefFieldMap retval = null;
            while (it.hasNext()) {
                retval = (RefFieldMap) it.next();
                if (name.equals(retval.name))
                    return retval;
            }
            // getRootName gives an empty string at the top of the hierarchy, which ends the
            // recursion.
            if ((getRootName() == null) || getRootName().equals(""))
                return null;
            rd = null;
            rd = dbBrowser.getDescriptor(getRootName());
            if (rd == null)
                return null;
            else
                return rd.getReference(name);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This method retrieve attachment description for "field" parameter.
     * It works for translated names.
     * If not find, then calls metadata for its prototype and repeats search.
     * @param name the logical name (in client tier) of interested parameter.
     * @return RefFieldMap instance that is a translator of some field
     * from client tier names to DB names.
     */
    public RefFieldMap getBinaryReference(String name) {
        // Same lookup as getReference, over binaries.
        try {
            if (name == null)
                return null;
            Iterator it = binaries.iterator();
            EntityDescriptor rd;
            RefFieldMap retval = null;
            while (it.hasNext()) {
                retval = (RefFieldMap) it.next();
                if (name.equals(retval.name))
                    return retval;
            }
            if ((getRootName() == null) || getRootName().equals(""))
                return null;
            rd = null;
            rd = dbBrowser.getDescriptor(getRootName());
            if (rd == null)
                return null;
            else
                return rd.getBinaryReference(name);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }


    /** @return List with RefFieldMap descriptions. */
    public List getCollections() {
        return collections;
    }

    /**
     * This method retrieve metadata description for "field" parameter.
     * It works for translated names.
     * If not find, then calls metadata for its prototype and repeats search.
     * @param name the logical name (in client tier) of interested parameter.
     * @return RefFieldMap instance that is a translator of some field
     * from client tier names to DB names.
     */
    public RefFieldMap getCollection(String name) {
        // Same lookup as getReference, over collections.
        try {
            if (name == null)
                return null;
            Iterator it = collections.iterator();
            EntityDescriptor rd;
            RefFieldMap retval = null;
            while (it.hasNext()) {
                retval = (RefFieldMap) it.next();
                if (name.equals(retval.name))
                    return retval;
            }
            if ((getRootName() == null) || getRootName().equals(""))
                return null;

            rd = null;
            rd = dbBrowser.getDescriptor(getRootName());
            if (rd == null)
                return null;
            else
                return rd.getCollection(name);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the domain of the current class
     * @return Domain instance
     */
    public Domain getDomain() {
        return domain;
    }

    /**
     * This method retrieves root domain name
     * @return domain name of the parent class of the class that is represented by current
     * entity descriptor
     */
    public String getRootName() {
        // An empty string, not null, marks a class without a root domain.
        if (domain.getRootDomain() != null)
            return domain.getRootDomain().getQName();
        return "";
    }

    /**
     * Method for retrieving column list for class represented by entity descriptor
     * @return comma separated list of column names for select query
     */
    public String  getColumnList() {
        // Built once and cached. Fields added through getFields after the first call are not
        // reflected.
        if (columnList == null) {
            if (fields.size() == 0) {
                // With no plain columns, every column is selected.
                columnList = " * ";
            } else {
                // The key column is written literally as ID, not taken from primaryKeyField.
                // Fields mapped to NAME and CODE give " ID, NAME, CODE ".
                StringBuffer clb = new StringBuffer(" ID, ");
                for (Iterator i = fields.iterator(); i.hasNext();) {
                    FieldMap fm = (FieldMap) i.next();
                    clb.append(fm.map);
                    if (i.hasNext())
                        clb.append(", ");
                    else
                        clb.append(' ');
                }
                columnList = clb.toString();
            }
        }
        return columnList;
    }
    /** @return table name for current class (TABLE() modifier from metadata). */
    public String getTableName() {
        return tableName;
    }

    /**
     * This method is a way of retrieving unique key of this class
     * @return name of primary key's field
     */
    public String getPrimaryKeyField() {
        return primaryKeyField;
    }

    /** @return name of field that contains className. */
    public String getEntityClassField() {
        return entityClassField;
    }

    /**
     * Return true if this object has children.
     * @return hasChildren
     */
    public boolean hasChildren() {
        return hasChildren;
    }

    /**
     * Return list with children names.
     * @return childrenNames
     */
    public List<String> getChildrenNames() {
        return childrenNames;
    }

}
