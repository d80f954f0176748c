/*
 * Builds per-principal copies of catalog trees (desk, form and business-method trees) that keep
 * only nodes the security subject may SHOW. It also answers simple activity checks against a
 * subject's ActivityGuard. Each tree method clones the root without children and recursively
 * copies allowed nodes and every group into it. It then repeats pruning passes over empty groups
 * until a pass removes nothing, and returns null for a result with no children. The
 * principal-specific basic-access check logs in as an administrator taken from system properties,
 * switches to the principal, and afterwards restores the prior session from a memento.
 */
package com.ixnovia.plaant;

import com.ixnovia.active.ActivityGuard;
import com.ixnovia.plaant.dbdef.BusinessMethod;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.FormDescriptor;
import com.ixnovia.plaant.repository.CommonActivity;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.security.impl.NoSuchUserException;

import java.util.Locale;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class DefaultSecurityProvider implements SecurityProvider {

    int counter;

    public TreeNode getSecureDeskTreeForPrincipal(TreeNode apTree, DbBrowserData dbb, Locale loc) {
        counter = 0;
        if (apTree == null) return null;
        // DefaultMutableTreeNode.clone copies the node without parent or children and shares its
        // user object, so the result starts empty and is filled below.
        TreeNode apTreeForPrincipal = (TreeNode) ((DefaultMutableTreeNode) apTree).clone();
        // With a null DbObject, form and businessMethod nodes cannot be resolved, so this tree
        // must hold only desk and group nodes.
        apTreeForPrincipal = getSecureApTreeForPrincipal(null, apTree, apTreeForPrincipal, dbb, loc);
        // Removing an empty group can leave its parent group empty, so passes repeat. For example,
        // group A holding only an empty group B loses B in pass one and A in pass two, and pass
        // three reports no change.
        while (needAdjustApTreeForPrincipal(apTreeForPrincipal)) {
        }
        // When no child survives, nothing is visible, and that is reported as null rather than as
        // a bare root.
        if(apTreeForPrincipal.isLeaf())
            return null;
        return apTreeForPrincipal;
    }

    public TreeNode getSecureFormTreeForPrincipal(DbObject mainDbo) {
        TreeNode apTree = mainDbo.getFormsTree();
        if (apTree == null) {
            return null;
        }
        TreeNode apTreeForPrincipal = (TreeNode) ((DefaultMutableTreeNode) apTree).clone();
        // Here the data and locale are null, so only form, businessMethod and group nodes fit,
        // because desk nodes need them.
        apTreeForPrincipal = getSecureApTreeForPrincipal(mainDbo, apTree, apTreeForPrincipal, null, null);
        while (needAdjustApTreeForPrincipal(apTreeForPrincipal)) {
        }
        if(apTreeForPrincipal.isLeaf())
            return null;
        return apTreeForPrincipal;
    }

    public TreeNode getSecureFunctionTreeForPrincipal(DbObject mainDbo) {
        TreeNode apTree = mainDbo.getBusinessMethodTree();
        if (apTree == null) {
            return null;
        }
        TreeNode apTreeForPrincipal = (TreeNode) ((DefaultMutableTreeNode) apTree).clone();
        apTreeForPrincipal = getSecureApTreeForPrincipal(mainDbo, apTree, apTreeForPrincipal, null, null);
        while (needAdjustApTreeForPrincipal(apTreeForPrincipal)) {
        }
        if(apTreeForPrincipal.isLeaf())
            return null;
        return apTreeForPrincipal;
    }

    /**
     * Each has*Access casts to SecuritySubject, failing with ClassCastException for other objects,
     * and asks its guard about one CommonActivity.
     */
    public boolean hasBasicAccess(Object securitySubject) {
        SecuritySubject su = (SecuritySubject) securitySubject;
        return su.getActivityGuard().allowed(CommonActivity.SHOW);
    }

    public boolean hasCreateAccess(Object securitySubject) {
        SecuritySubject su = (SecuritySubject) securitySubject;
        return su.getActivityGuard().allowed(CommonActivity.CREATE);
    }

    public boolean hasSettingsAccess(Object securitySubject) {
        SecuritySubject su = (SecuritySubject) securitySubject;
        return su.getActivityGuard().allowed(CommonActivity.SETTINGS);
    }

    public boolean hasDeleteAccess(Object securitySubject) {
        SecuritySubject su = (SecuritySubject) securitySubject;
        return su.getActivityGuard().allowed(CommonActivity.DELETE);
    }

    public boolean hasEditAccess(Object securitySubject) {
        SecuritySubject su = (SecuritySubject) securitySubject;
        return su.getActivityGuard().allowed(CommonActivity.EDIT);
    }

    public boolean hasBasicAccess(Object securitySubject, String principal) {
        SecuritySubject su = (SecuritySubject) securitySubject;
        Object memento = null;
        // The memento captures the session before both logins so the finally block can restore it
        // whether the check returns or throws.
        memento = su.getSecuritySession().createMemento();
        try {
            // If the password property is unset, getAdminPassword throws IllegalStateException
            // before any login, and the memento is still restored.
            su.getSecuritySession().login(getAdminName(), getAdminPassword());
            su.getSecuritySession().login(principal);
            return su.getActivityGuard().allowed(CommonActivity.SHOW);
        }
        catch (NoSuchUserException e) {
            throw new RuntimeException(e);
        }
        finally {
            if (memento != null) {
                su.getSecuritySession().setMemento(memento);
            }
        }
    }

    /**
     * Read from com.ixnovia.repository.user, defaulting to admin when the property is unset.
     */
    private String getAdminName() {
        String adminUser = System.getProperty("com.ixnovia.repository.user");
        if (adminUser == null) {
            adminUser = "admin";
        }
        return adminUser;
    }

    /**
     * Read from com.ixnovia.repository.password, which must be set.
     */
    private String getAdminPassword() {
        String adminPassword = System.getProperty("com.ixnovia.repository.password");
        if (adminPassword == null) {
            throw new IllegalStateException("com.ixnovia.repository.password is not set");
        }
        return adminPassword;
    }

    /**
     * Walks the direct children of apTree and, for each group or allowed node, adds a clone under
     * apTreeForPrincipal and recurses into it. A denied node therefore drops out together with its
     * whole subtree.
     */
    private TreeNode getSecureApTreeForPrincipal(DbObject mainDbo, TreeNode apTree, TreeNode apTreeForPrincipal, DbBrowserData dbbe, Locale loc) {
        DefaultMutableTreeNode childNode = null;
        for (int i = 0; i < apTree.getChildCount(); i++) {
            childNode = (DefaultMutableTreeNode) apTree.getChildAt(i);
            CatalogNode cn = (CatalogNode) childNode.getUserObject();
            SecuritySubject secsub = null;
            // Groups get no security subject and are kept unconditionally, while their children
            // are still filtered and empty groups are pruned later.
            if (!cn.getType().equals("group")) {
                DbObject db = null;
                if (cn.getType().equals("desk")) {
                    db = dbbe.getDbObject(cn.getName(), loc, null);
                    secsub = (SecuritySubject) db;
                    // The bundle name is written onto the CatalogNode, which the clone shares with
                    // the source tree, so the source tree changes too.
                    cn.setBundleName(db.getBundleName());
                }
                else {
                    if (cn.getType().equals("form")) {
                        FormDescriptor fd = mainDbo.getFormDescriptor(cn.getName());
                        secsub = (SecuritySubject) fd;
                        // A missing form descriptor is fatal, unlike a missing business method or
                        // an unknown type, which only leave secsub null and hide the node.
                        if (fd == null) {
                            throw new NullPointerException("FORM DESCRIPTOR IS NULL !!");
                        }
                        cn.setBundleName(fd.getBundleName());
                    }
                    else {
                        if (cn.getType().equals("businessMethod")) {
                            BusinessMethod bf = mainDbo.getBussinesMethod(cn.getName());
                            secsub = (SecuritySubject) bf;
                        }
                    }
                }
            }
            ActivityGuard ag = null;
            if (secsub != null) {
                ag = secsub.getActivityGuard();
            }
            // The null check also guards ag, which stays null whenever no subject was found.
            boolean secure = (secsub != null && ag.allowed(CommonActivity.SHOW));
            if (cn.getType().equals("group") || secure) {
                DefaultMutableTreeNode childNodeNew = (DefaultMutableTreeNode) childNode.clone();
                ((DefaultMutableTreeNode) apTreeForPrincipal).add(childNodeNew);
                // Recurses with the source child and its clone so the next level is filtered the
                // same way. The return value is the clone passed in, so it is ignored.
                getSecureApTreeForPrincipal(mainDbo, childNode, childNodeNew, dbbe, loc);
            }
        }
        return apTreeForPrincipal;
    }

    /**
     * Removes childless group nodes at every depth in one pass and reports whether any were
     * removed.
     */
    private boolean needAdjustApTreeForPrincipal(TreeNode apTreeForPrincipal) {
        boolean wasAdjusted = false;
        DefaultMutableTreeNode childNode = null;
        for (int i = 0; i < apTreeForPrincipal.getChildCount(); i++) {
            childNode = (DefaultMutableTreeNode) apTreeForPrincipal.getChildAt(i);
            CatalogNode cn = (CatalogNode) childNode.getUserObject();
            if (cn.getType().equals("group")) {
                if (childNode.getChildCount() == 0) {
                    ((DefaultMutableTreeNode) apTreeForPrincipal).remove(childNode);
                    wasAdjusted = true;
                    continue;
                }
            }
            // keep an earlier removal reported so the caller repeats the pass
            wasAdjusted = needAdjustApTreeForPrincipal(childNode) || wasAdjusted;
        }
        return wasAdjusted;
    }

}
