/*
 * Answers a client's identity, password and role questions by calling the server's UserTree on
 * every request, keeping no copy of its own. A RemoteException becomes IllegalStateException and
 * PrincipalNotFoundException becomes NoSuchUserException. A login sets a new logged identity only
 * after it is accepted. The server is asked for no role list here: getAllRoles() and isAdminRole()
 * derive roles by walking every identity, costing remote calls per identity.
 */
package com.ixnovia.repository.impl.ejb;

import com.ixnovia.repository.impl.DefaultRepositoryAdministrator;
import com.ixnovia.security.ejb.PrincipalNotFoundException;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Administrator of the server's repository as a client sees it: identities, passwords, roles
 * and identity properties are asked of the server's UserTree bean; the registries of activities
 * and models are the client's own.
 */
public class RepositoryAdministratorStub extends DefaultRepositoryAdministrator {

    private final UserTree tree;

    public RepositoryAdministratorStub(UserTree tree) {
        super(false);
        this.tree = tree;
    }

    private static IllegalStateException remote(RemoteException e) {
        return new IllegalStateException("Repository server failed: " + e);
    }

    /**
     * A wrong password returns false and leaves the logged identity as it was; an unknown user
     * throws NoSuchUserException.
     */
    public boolean login(String user, String pass) throws NoSuchUserException {
        try {
            if (!tree.checkPassword(user, pass)) {
                return false;
            }
        } catch (RemoteException e) {
            throw remote(e);
        } catch (PrincipalNotFoundException e) {
            throw new NoSuchUserException(user);
        }
        setLoggedIdentity(new com.ixnovia.security.impl.IdentityImpl(user, this));
        return true;
    }

    /**
     * A switch without password is allowed only to a logged administrator.
     */
    public boolean login(String user) throws NoSuchUserException {
        // Existence is checked first, so an unknown user throws even when the caller may not
        // switch.
        if (!identityExists(user)) {
            throw new NoSuchUserException(user);
        }
        // Decided by the default role of the identity logged in now; with nobody logged in the
        // switch is refused.
        if (getLoggedIdentity() == null || !getLoggedIdentity().getRole().isAdministrator()) {
            return false;
        }
        setLoggedIdentity(new com.ixnovia.security.impl.IdentityImpl(user, this));
        return true;
    }

    public boolean identityExists(String user) {
        try {
            return tree.userExists(user);
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    public Set getAllIdentities() {
        try {
            List l = tree.getAllUsersPrincipalsList();
            // A null list from the server gives an empty set; the TreeSet sorts the names and
            // drops duplicates.
            return l == null ? new TreeSet() : new TreeSet(l);
        } catch (RemoteException e) {
            throw remote(e);
        }
    }

    public Set getIdentityRoles(String user) throws NoSuchUserException {
        try {
            return new TreeSet(tree.getPrincipalsRoles(user));
        } catch (RemoteException e) {
            throw remote(e);
        } catch (PrincipalNotFoundException e) {
            throw new NoSuchUserException(user);
        }
    }

    public String getDefaultRole(String user) throws NoSuchUserException {
        try {
            com.ixnovia.security.Role r = tree.getIdentity(user).getRole();
            return r == null ? null : r.getName();
        } catch (RemoteException e) {
            throw remote(e);
        } catch (PrincipalNotFoundException e) {
            throw new NoSuchUserException(user);
        }
    }

    /**
     * The roles of all identities on the server.
     */
    public Set getAllRoles() {
        // One remote roles call per identity; a user removed between listing and asking is
        // skipped, not reported.
        Set ret = new TreeSet();
        for (Iterator it = getAllIdentities().iterator(); it.hasNext();) {
            try {
                ret.addAll(getIdentityRoles((String)it.next()));
            } catch (NoSuchUserException e) {
                // removed on the server meanwhile
            }
        }
        return ret;
    }

    /**
     * A role is an administrator role when an identity having it as default role says so.
     */
    public boolean isAdminRole(String role) throws NoSuchRoleException {
        // Returns true at the first identity whose default role has this name and is an
        // administrator role; found only records that the name exists as someone's default role.
        boolean found = false;
        for (Iterator it = getAllIdentities().iterator(); it.hasNext();) {
            String user = (String)it.next();
            try {
                com.ixnovia.security.Role r = tree.getIdentity(user).getRole();
                if (r != null && role.equals(r.getName())) {
                    if (r.isAdministrator()) {
                        return true;
                    }
                    found = true;
                }
            } catch (RemoteException e) {
                throw remote(e);
            } catch (PrincipalNotFoundException e) {
                // removed on the server meanwhile
            }
        }
        // A role held by someone only as an extra role is still known through getAllRoles(), so it
        // answers false instead of throwing.
        if (!found && !getAllRoles().contains(role)) {
            throw new NoSuchRoleException(role);
        }
        return false;
    }

    public void setPassword(String user, String pass) throws NoSuchUserException {
        try {
            tree.changePassword(user, pass);
        } catch (RemoteException e) {
            throw remote(e);
        } catch (PrincipalNotFoundException e) {
            throw new NoSuchUserException(user);
        }
    }

    public Properties getIdentityProperties(String user) throws NoSuchUserException {
        try {
            // A fresh Properties filled from the server's answer, so a null answer gives an empty
            // set and changes by the caller stay in this copy.
            Properties p = new Properties();
            Properties q = tree.getPrincipalsProperties(user);
            if (q != null) {
                p.putAll(q);
            }
            return p;
        } catch (RemoteException e) {
            throw remote(e);
        } catch (PrincipalNotFoundException e) {
            throw new NoSuchUserException(user);
        }
    }
}
