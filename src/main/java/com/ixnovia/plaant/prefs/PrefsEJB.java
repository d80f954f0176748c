/*
 * Stores and reads per-principal string preferences in two back ends: properties on a repository
 * Identity (setString, getString, getMetadata) and rows of a relational table keyed by keyname and
 * principal (setStringDB, getStringDB, listObjectsDB, prefsUpdate). setSessionContext must run
 * before any of these. It saves the context, takes the table name from JNDI, and creates the
 * UserTree and DbBrowser beans. getStringDB, listObjectsDB, prefsUpdate and getMetadata depend on
 * those beans. A null identity argument means the caller principal's name is used, or for
 * getStringDB the caller's whole principal chain. prefsUpdate sweeps the whole table, deleting
 * rows of principals that no longer exist and rewriting changed metadata XML.
 */
package com.ixnovia.plaant.prefs;

import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.Preferenceable;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbDefFormatException;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.security.Identity;
import com.ixnovia.security.ejb.PrincipalNotFoundException;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.ejb.UserTreeHome;
import com.ixnovia.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

public class PrefsEJB implements SessionBean {
    /**
     * Default table name, replaced in setSessionContext by a non-null JNDI value; it is
     * concatenated into every SQL string rather than bound as a parameter.
     */
    private String prefsTable = "plaant_prefs";//Name of DB table containing information about preferences
    /**
     * Created in setSessionContext and removed in ejbRemove; supplies principal chains and user
     * existence checks.
     */
    private transient UserTree uTree;//Reference to UserTree EJB
    /**
     * Created in setSessionContext and removed in ejbRemove; getMetadata reads its object map.
     */
    private transient DbBrowserI dbb;//Reference to DbBrowser EJB
    private transient SessionContext ctx;

    public final static String PREFS_DATA_SOURCE_REF = "java:comp/env/jdbc/PlaantEJBDataSource";
    public final static String PREFS_TABLE_NAME = "java:comp/env/PrefsTableName";
    public final static String USER_TREE_REF = "java:comp/env/ejb/UserTree";
    public final static String DBBROWSER_REF = "java:comp/env/ejb/DbBrowser";

    /**
     * Compared against the exact runtime class name in isSupportedClass.
     */
    public final static String SUPPORTED_CLASSES[] = {
      "java.lang.String",
      "java.lang.Integer",
      "java.lang.Boolean",
      "java.lang.Double",
    };//List of directly supported class types

    public final static String REPOSITORY_ENCODING = "UTF-8";

    /**
     * Namespace under which setString and getString keep every key on the repository Identity.
     */
    public final static String PLAANT_IDENTITY_PROPS_KEY = "com.ixnovia.plaant.metadata";

    /**
     * Attaches a repository session, logs in as the DbBrowserData admin and sets the property on
     * the target identity. Any Throwable is logged and rethrown as IllegalStateException carrying
     * the cause's text. The finally block logs out and detaches even when login itself failed.
     */
    public void setString(String id, String obj, String identity) {
        String identityId;
        if (identity != null) {
            identityId = identity;
        } else {
            identityId = ctx.getCallerPrincipal().getName();
        }
        // The controller must be attached before getCurrentSession is used here and in the finally
        // block.
        RepositoryController.attach();
        try {
            RepositoryController.getCurrentSession().login(DbBrowserData.getAdminName(),
                      DbBrowserData.getAdminPassword());
            Identity ident = RepositoryController.getCurrentSession().
                      getIdentity(identityId);
            ident.setProperty(PLAANT_IDENTITY_PROPS_KEY, id, obj);
        } catch (Throwable ex) {
            Log.err("Cannot store prefs for " + identityId + ", key:" + id, ex);
            throw new IllegalStateException(
                      "Cannot store prefs for " + identityId + ", key:" + id +
                      ", caused by:" + ex);
        } finally {
            // Logout runs before detach because the session comes from the attached controller.
            RepositoryController.getCurrentSession().logout();
            RepositoryController.detach();
        }
    }

    /**
     * Stores string value into the Data Base
     * @param name is name of the Data store key. Identity is the name
     *    of the client who posts the value, or null (in which case the
     *    current Principal name is used). A null obj is not stored.
     */
    public void setStringDB(String name, String obj, String identity) {
        // Key and type written for a stored String are always "java.lang.String", since obj is a
        // String.
        String identityId;
        PreparedStatement UPDATE = null;
        // A null value returns before any connection is opened, so existing data for the key is
        // left untouched.
        if (obj == null) {
            return;
        }
        InputStream in = null;
        Log.deb("MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM");
        Log.deb("EJBPREFS storing keyname:" + name);
        Log.deb("MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM");
        if (identity != null) {
            identityId = identity;
        } else {
            identityId = ctx.getCallerPrincipal().getName();
        }
        Connection con = null;
        PreparedStatement stmt = null;
        PreparedStatement stmtU = null;
        ResultSet result;
        try {
            try {
                con = getConnection();
                String qry = "select keyname, keydata, keytype, principal from " + prefsTable +
                          " where keyname = ? and principal = ?";
                stmt = con.prepareStatement(qry);
                stmt.setString(1, name);
                stmt.setString(2, identityId);
                result = stmt.executeQuery();
                // An existing row for this (keyname, principal) pair is updated in place;
                // otherwise a new row is inserted. For example, ("theme", "bob") with no row leads
                // to one INSERT of four values.
                if (result.next()) { //There is something stored at that key and principal

                    // keytype and keydata are written by two separate UPDATE statements on the
                    // same connection.
                    String qryUpd = "UPDATE " + prefsTable + " SET keytype=? WHERE keyname=?" +
                              " AND principal=?";
                    Log.deb(qryUpd);
                    stmtU = con.prepareStatement(qryUpd);
                    stmtU.setString(1, obj.getClass().getName());
                    stmtU.setString(2, name);
                    stmtU.setString(3, identityId);
                    stmtU.executeUpdate();
                    UPDATE = con.prepareStatement(
                              "UPDATE " + prefsTable + " set keydata= ? WHERE keyname=? AND " +
                              "principal=?");
                    UPDATE.setString(1, obj);
                    UPDATE.setString(2, name);
                    UPDATE.setString(3, identityId);
                    UPDATE.executeUpdate();
                } else { //Need to store obj
                    in = new ByteArrayInputStream(obj.getBytes());
                    UPDATE = con.prepareStatement(
                              "INSERT INTO " + prefsTable +
                              "(keyname,keydata,keytype,principal) VALUES(?,?,?,?)");
                    UPDATE.setString(1, name);
                    UPDATE.setString(2, obj);
                    UPDATE.setString(3, obj.getClass().getName());
                    UPDATE.setString(4, identityId);
                    UPDATE.executeUpdate();
                }

            } catch (Exception ex) {
                Log.err(ex);
                throw new EJBException(
                          "Cannot store preferences object: " + ex.getMessage());
            }
        }

        finally {
            // Statements are closed before the connection; a failure here is rethrown as an
            // EJBException.
            try {
                if (stmtU != null) {
                    stmtU.close();
                }
                if (UPDATE != null) {
                    UPDATE.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
                Log.deb("Po finally UPDATE");
            } catch (Exception ex) {
                Log.err(ex);
                throw new EJBException(
                          "cannot finish store of preferences object: " + ex.getMessage());
            }
        }

    }

    /**
     * Called by the container before any business method. The PrefsTableName lookup throws if the
     * name is unbound, which ends here as an EJBException, so the entry is effectively required.
     * The null check only covers a bound null value.
     */
    public void setSessionContext(SessionContext sc) {
        ctx = sc;
        try {
            Context initCtx = new InitialContext();
            String tableName = (String) initCtx.
                      lookup(PREFS_TABLE_NAME);
            if (tableName != null) {
                prefsTable = tableName;
            }
            // Both remote homes are narrowed before create, as RMI-IIOP lookups require.
            Object result = initCtx.lookup(USER_TREE_REF);
            UserTreeHome utHome = (UserTreeHome)
                      PortableRemoteObject.narrow(result, UserTreeHome.class);
            uTree = utHome.create();
            result = initCtx.lookup(DBBROWSER_REF);
            DbBrowserHome dbHome = (DbBrowserHome)
                      PortableRemoteObject.narrow(result, DbBrowserHome.class);
            dbb = dbHome.create();
        } catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }
    }


    /**
     * Used only by getString for fine-level tracing.
     */
    Logger logger = Logger.getLogger("com.ixnovia.plaant.prefs.PrefsEJB");

    /**
     * Mirrors setString. It returns whatever the repository holds for the key under
     * PLAANT_IDENTITY_PROPS_KEY, and wraps failures in IllegalStateException. Logout and detach
     * always run.
     */
    public String getString(String id, String identity) {
        logger.log(Level.FINE, "PREFS LOAD -identity:" + identity + ", id:" + id);
        String identityId;
        if (identity != null) {
            identityId = identity;
        } else {
            identityId = ctx.getCallerPrincipal().getName();
        }
        RepositoryController.attach();
        try {
            RepositoryController.getCurrentSession().login(DbBrowserData.getAdminName(),
                      DbBrowserData.getAdminPassword());
            Identity ident = RepositoryController.getCurrentSession().
                      getIdentity(identityId);
            return ident.getProperty(PLAANT_IDENTITY_PROPS_KEY, id);
        } catch (Throwable ex) {
            Log.err("Cannot load prefs for " + identityId + ", key:" + id, ex);
            throw new IllegalStateException(
                      "Cannot load prefs for " + identityId + ", key:" + id +
                      ", caused by:" + ex);
        } finally {
            RepositoryController.getCurrentSession().logout();
            RepositoryController.detach();
        }
    }

    /**
     * Reads one key across several principals and returns the keydata of the row whose principal
     * comes earliest in the list, or null when no row matches. For example, with chain [alice,
     * staff, all] and rows only for staff and all, staff has index 1 and all has index 2, so
     * staff's value is returned.
     */
    public String getStringDB(String id, String identity) {
        String theObject = null;
        Connection con = null;
        ResultSet res = null;
        PreparedStatement stm = null;
        try {
            con = getConnection();
            String qry =
                      "select principal, keydata from " + prefsTable + " where keyname=? and (";
            StringBuffer buff = new StringBuffer(qry);
            boolean notFirst = false;
            List ids;
            // With no explicit identity, the caller's principal chain from UserTree is searched; a
            // missing caller principal is treated as "anonymous".
            if (identity == null) { //Use principal chain

                Principal pr = ctx.getCallerPrincipal();
                String name;
                if (pr == null) {
                    name = "anonymous";
                } else {
                    name = pr.getName();
                }
                ids = uTree.getPrincipalChain(name);
            } else {
                ids = new ArrayList();
                ids.add(identity);
            }
            Iterator it = ids.iterator();
            // Emits one "principal=?" per chain entry, joined by " or", inside the parentheses
            // opened above.
            while (it.hasNext()) {
                it.next();
                if (notFirst) {
                    buff.append(" or");
                } else {
                    notFirst = true;
                }
                buff.append(" principal=?");
            }
            buff.append(")");
            stm = con.prepareStatement(buff.toString());
            stm.setString(1, id);
            // Placeholder 1 is the keyname, so principals bind from 2 in chain order, matching the
            // generated OR list.
            int param = 2;
            it = ids.iterator();
            while (it.hasNext()) {
                stm.setString(param++, (String) it.next());
            }
            res = stm.executeQuery();
            // Lowest chain position seen so far; the strict comparison below keeps the first row
            // on a tie.
            int theIndex = Integer.MAX_VALUE;
            while (res.next()) {
                // Trimmed so that trailing spaces in the stored principal do not stop the equality
                // match with chain entries.
                String principal = res.getString("principal").trim();
                it = ids.iterator();
                int ii = 0;
                while (it.hasNext()) {
                    String theID = (String) it.next();
                    if (theID.equals(principal)) {
                        break;
                    }
                    ii++;
                }
                // A principal not found in the chain gets ii equal to the chain size. It still
                // beats MAX_VALUE, but any chain member beats it.
                if (ii < theIndex) {
                    theIndex = ii;
                    theObject = res.getString("keydata");
                }
            }
        } catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        } finally {
            // Each resource is closed in its own try so one failing close does not skip the
            // others; errors are only logged.
            try {
                if (res != null) {
                    res.close();
                }
            } catch (Exception ex) {
                Log.err(ex);
            }
            try {
                if (stm != null) {
                    stm.close();
                }
            } catch (Exception ex) {
                Log.err(ex);
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                Log.err(ex);
            }
        }
        return theObject;
    }

    /**
     * listObjects list of all objecs for given principal
     * @param   prefix String prefix of the keyId (null means for all)
     * @param   identity String the name of the client
     * @param   deep boolean if true, used the chain of all principals.
     * @return  Collection of PrefsItem values
     **/
    public Collection listObjectsDB(String prefix, String identity, boolean deep) {
        String princ;
        if (identity == null) {
            princ = ctx.getCallerPrincipal().getName();
        } else {
            princ = identity;
        }
        Collection list = new ArrayList();
        Connection con = null;
        PreparedStatement stm = null;
        ResultSet res = null;
        try {
            con = getConnection();
            StringBuffer cmd = new StringBuffer(
                      "select keyname, keytype, principal from " + prefsTable + " where principal in (");
            List principals;
            // deep widens the search to the UserTree principal chain of the resolved name;
            // otherwise only that one name is used.
            if (deep) {
                principals = uTree.getPrincipalChain(princ);
            } else {
                principals = new ArrayList();
                principals.add(princ);
            }
            Iterator it = principals.iterator();
            boolean notFirst = false;
            while (it.hasNext()) {
                it.next();
                if (notFirst) {
                    cmd.append(",");
                } else {
                    notFirst = true;
                }
                cmd.append('?');
            }
            cmd.append(')');
            // The prefix becomes a LIKE pattern with "%" appended. For example, "ui." matches
            // "ui.color"; any % or _ inside the prefix keeps its wildcard meaning.
            if (prefix != null) {
                cmd.append(" and keyname like ?");
            }
            stm = con.prepareStatement(cmd.toString());
            // Principals bind to placeholders 1..n and the prefix, if present, to n+1, matching
            // the order in which the SQL was built.
            int param = 1;
            it = principals.iterator();
            while (it.hasNext()) {
                stm.setString(param++, (String) it.next());
            }
            if (prefix != null) {
                stm.setString(param, prefix + "%");
            }
            res = stm.executeQuery();
            while (res.next()) {
                list.add(new PrefsItem(res.getString("keyname"),
                          res.getString("keytype"), res.getString("principal").trim()));
            }
        } catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        } finally {
            try {
                if (res != null) {
                    res.close();
                }
            } catch (Exception ex) {
                Log.err(ex);
            }
            try {
                if (stm != null) {
                    stm.close();
                }
            } catch (Exception ex) {
                Log.err(ex);
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                Log.err(ex);
            }
        }
        return list;
    }

    /**
     * All setup happens in setSessionContext, which runs before this.
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * Removes both helper beans, each in its own try so a failure on the first does not skip the
     * second. A field is nulled only when its remove succeeds.
     */
    public void ejbRemove() {
        try {
            uTree.remove();
            uTree = null;
        } catch (Exception e) {
            Log.err(e);
        }
        try {
            dbb.remove();
            dbb = null;
        } catch (Exception e) {
            Log.err(e);
        }
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * Clears only the context; the helper bean references are left for ejbRemove.
     */
    public void unsetSessionContext() {
        Log.deb("PrefsEJB unset sessioncontext");
        ctx = null;
    }

    public void clientQuit() {
    }

    /**
     * Looks up the DataSource afresh on every call and returns a new connection, which the caller
     * must close. Any failure is logged and rethrown as a RuntimeException with only the message.
     */
    private Connection getConnection() throws NamingException {
        try {
            Context initCtx = new InitialContext();
            DataSource ds = (DataSource)
                      initCtx.lookup(PREFS_DATA_SOURCE_REF);
            return ds.getConnection();
        } catch (Exception ex) {
            Log.err(ex);
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * A null value counts as supported. Otherwise the class name must match a SUPPORTED_CLASSES
     * entry exactly, or the object must implement Preferenceable.
     */
    private boolean isSupportedClass(Object obj) {
        if (obj == null) {
            return true;
        }
        String className = obj.getClass().getName();
        for (int i = 0; i < SUPPORTED_CLASSES.length; i++) {
            if (className.equals(SUPPORTED_CLASSES[i])) {
                return true;
            }
        }
        return obj instanceof Preferenceable;
    }

    /**
     * A RemoteException becomes an EJBException; PrincipalNotFoundException propagates to the
     * caller.
     */
    private boolean prefsPrincipalExists(String prefsPrincipal) throws PrincipalNotFoundException {
        try {
            return uTree.userExists(prefsPrincipal);
        } catch (RemoteException e) {
            Log.err(e);
            throw new EJBException(e);
        }
    }

    /**
     * Reads the XML through the repository-backed getString, not the table. The DbBrowser object
     * map is fetched only when something is stored, and null is returned otherwise. The identity
     * argument is passed on to createFromXml as given, even when it is null.
     */
    public Metadata getMetadata(String mtdName, String identity) {
        MetadataImpl retMeta = null;
        try {
            String mtdXml = getString(mtdName, identity);
            if (mtdXml != null) {
                Map desks = dbb.getObjectsAsMap();
                retMeta = MetadataImpl.createFromXml(mtdXml, desks, identity);
              }
        } catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }

        return retMeta;
    }

    /**
     * In-memory copy of one table row for prefsUpdate; the deleted and updated flags decide the
     * later delete and update passes.
     */
    class Pref {
        String principal, keyname, keydata, keytype;
        Metadata mtd;
        boolean deleted, updated;

        Pref(String principal, String keyname, String keydata) {
            this.principal = principal;
            this.keyname = keyname;
            this.keydata = keydata;
            // keytype is fixed here rather than read from the table, and prefsUpdate never writes
            // it back.
            this.keytype = "java.lang.String";
        }

        /**
         * Parses the XML, then replaces the result with its secured form, and copies the delete
         * and change flags from it. A DbDefFormatException marks the row for deletion. Any other
         * exception is only logged, leaving both flags as they were.
         */
        public void createMetadata(HashMap desks) {
            try {
                this.mtd = MetadataImpl.createFromXml(
                          this.keydata, desks, this.principal);
                this.mtd = MetadataImpl.getSecureMetadata(this.mtd, null,
                          this.principal, desks);
                this.deleted = mtd.isForDelete();
                this.updated = mtd.isChanged();
            }
             catch (DbDefFormatException dfex) {
                //Must be deleted
                this.mtd = null;
                deleted = true;
            } catch (Exception ex) {
                Log.err(ex);
            }
        }

        /**
         * Principal and keyname are joined with no separator, so ("ab", "c") and ("a", "bc") give
         * the same id, and the later row replaces the earlier one in the map.
         */
        String getId() {
            return this.principal + this.keyname;
        }

    }

    /**
     * Loads every row into prefsModel and marks rows deleted when their principal is unknown to
     * UserTree. It then parses the remaining rows that hold metadata XML, deletes the marked rows
     * and rewrites changed metadata. All four passes walk the same sorted id list on one
     * connection.
     */
    public void prefsUpdate(HashMap desks) {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet result;
        String qry;
        Iterator it;
        String princ, keyname, keydata;
        HashMap prefsModel = new HashMap();
        Log.prn("PrefsUpdate-Start");
        try {
            try {
                con = getConnection();
                qry = "select principal, keyname, keydata from "
                          + prefsTable + " order by principal";
                stmt = con.prepareStatement(qry);
                result = stmt.executeQuery();
                while (result.next()) {
                    // All three columns are trimmed before use; a null column throws here and ends
                    // as an EJBException.
                    princ = result.getString("principal").trim();
                    keyname = result.getString("keyname").trim();
                    keydata = result.getString("keydata").trim();
                    Pref pref = new Pref(princ, keyname, keydata);
                    prefsModel.put(pref.getId(), pref);
                }
                // An empty table returns at once; the finally block still closes the statement and
                // connection.
                if (prefsModel.isEmpty()) {
                    return;
                }
                Set st = prefsModel.keySet();
                ArrayList lst = new ArrayList(st);
                // Sorting by the joined id usually keeps a principal's rows adjacent, so each run
                // costs one userExists call. Ids "aba", "abb" and "abc" from principals ab, a and
                // ab interleave, and then ab is simply checked again when its run restarts.
                Collections.sort(lst);
                it = lst.iterator();
                String key = (String) it.next();
                Pref grpPref = (Pref) prefsModel.get(key);
                boolean prefPrincExists =
                          prefsPrincipalExists(grpPref.principal);
                if (!prefPrincExists) {
                    grpPref.deleted = true;
                }
                while (it.hasNext()) {
                    key = (String) it.next();
                    Pref currPref = (Pref) prefsModel.get(key);
                    // Rows of the same principal as the current run inherit its existence result
                    // without another remote call.
                    if (grpPref.principal.equals(currPref.principal)) {
                        if (!prefPrincExists) {
                            currPref.deleted = true;
                        }
                        continue;
                    }
                    grpPref = currPref;
                    prefPrincExists = prefsPrincipalExists(grpPref.principal);
                    if (!prefPrincExists) {
                        grpPref.deleted = true;
                    }
                }
                it = lst.iterator();
                while (it.hasNext()) {
                    key = (String) it.next();
                    Pref pref = (Pref) prefsModel.get(key);
                    if (pref.deleted) {
                        continue;
                    }
                    // Only rows not already marked deleted whose keydata starts with "<metadata"
                    // are parsed. All others keep updated false and are never rewritten.
                    if (pref.keydata.startsWith("<metadata")) {
                        pref.createMetadata(desks);
                    }
                }
                qry = "delete from " + prefsTable + " where "
                          + "principal = ? and keyname = ?";
                // Closing the previous statement before reusing the variable leaves only the last
                // one for the finally block; closing it also closes its result set.
                stmt.close();
                stmt = con.prepareStatement(qry);
                it = lst.iterator();
                while (it.hasNext()) {
                    key = (String) it.next();
                    Pref pref = (Pref) prefsModel.get(key);
                    // Deletes run before updates, one statement execution per marked row.
                    if (pref.deleted) {
                        stmt.setString(1, pref.principal);
                        stmt.setString(2, pref.keyname);
                        stmt.executeUpdate();
                        Log.deb("Deleted:" + pref.getId());
                    }
                }
                qry = "update " + prefsTable + " set keydata = ? where "
                          + "principal = ? and keyname = ?";
                stmt.close();
                stmt = con.prepareStatement(qry);
                it = lst.iterator();
                while (it.hasNext()) {
                    key = (String) it.next();
                    Pref pref = (Pref) prefsModel.get(key);
                    // updated becomes true only after createMetadata succeeded, so pref.mtd is
                    // non-null here.
                    if (pref.updated) {
                        String mtd = pref.mtd.convertToXml();
                        stmt.setString(1, mtd);
                        stmt.setString(2, pref.principal);
                        stmt.setString(3, pref.keyname);
                        stmt.executeUpdate();
                        Log.deb("Updated:" + pref.getId());
                    }
                }

            } catch (Exception ex) {
                Log.err(ex);
                throw new EJBException(ex);
            }
        }

        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
                Log.prn("PrefsUpdate-End");
            } catch (Exception ex) {
                Log.err(ex);
                throw new EJBException(ex);
            }
        }

    }

}
