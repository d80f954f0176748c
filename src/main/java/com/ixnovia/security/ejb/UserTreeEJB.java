/*
 * Answers user and role questions from clients by reading the repository's security administrator.
 * Each business method calls attach to open a repository session and get the administrator, works
 * on it, and calls detach in a finally block, so no session outlives a call. Names are checked
 * with checkExists, and a missing user becomes PrincipalNotFoundException. Results are plain
 * lists, properties or a detached identity copy, so nothing returned needs the closed session.
 */
package com.ixnovia.security.ejb;

import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.security.Identity;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.security.impl.IdentityImpl;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean behind UserTree. Its users and roles are the security identities and roles of the
 * repository, read through the security administrator of a repository session opened with the
 * repository administrator's credentials (com.ixnovia.repository.user / password).
 */
public class UserTreeEJB implements SessionBean {

    /**
     * Prefix of the identity property keys; property() adds email, first_name or last_name to it.
     */
    static final String PROPS_PREFIX = "com.ixnovia.security.identity.";

    private SessionContext ctx;

    public void setSessionContext(SessionContext sc) {
        ctx = sc;
    }

    public void ejbCreate() throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * Opens a repository session as the repository administrator; detach() must follow.
     */
    RepositoryAdministrator attach() {
        // The user defaults to admin, but the password has no default: without the system property
        // every method that calls attach fails with EJBException.
        String user = System.getProperty("com.ixnovia.repository.user", "admin");
        String password = System.getProperty("com.ixnovia.repository.password");
        if (password == null) {
            throw new EJBException("com.ixnovia.repository.password is not set");
        }
        try {
            RepositoryController.attach(new UserCredentials(user, password));
        } catch (NoSuchUserException e) {
            throw new EJBException(e);
        } catch (NoSuchRoleException e) {
            throw new EJBException(e);
        }
        // Valid only between RepositoryController.attach and detach; callers must not keep it past
        // detach.
        return RepositoryController.getCurrentSession().getSecurityAdministrator();
    }

    void detach() {
        RepositoryController.detach();
    }

    private void checkExists(RepositoryAdministrator admin, String principal) throws PrincipalNotFoundException {
        // A null principal is rejected here before the administrator is asked.
        if (principal == null || !admin.identityExists(principal)) {
            throw new PrincipalNotFoundException(principal);
        }
    }

    public String getCurrentPrincipal() {
        return ctx.getCallerPrincipal().getName();
    }

    public boolean checkPassword(String principal, String password) throws PrincipalNotFoundException {
        RepositoryAdministrator admin = attach();
        try {
            checkExists(admin, principal);
            // The result is the administrator's answer to the password check.
            return admin.login(principal, password);
        } catch (NoSuchUserException e) {
            throw new PrincipalNotFoundException(principal);
        } finally {
            detach();
        }
    }

    public boolean changePassword(String principal, String newPassword) throws PrincipalNotFoundException {
        RepositoryAdministrator admin = attach();
        try {
            checkExists(admin, principal);
            admin.setPassword(principal, newPassword);
            return true;
        } catch (NoSuchUserException e) {
            throw new PrincipalNotFoundException(principal);
        } finally {
            detach();
        }
    }

    public boolean userExists(String principal) {
        RepositoryAdministrator admin = attach();
        try {
            // No checkExists here, so an unknown name yields false instead of an exception.
            return admin.identityExists(principal);
        } finally {
            detach();
        }
    }

    public List getPrincipalChain(String principal) throws PrincipalNotFoundException {
        RepositoryAdministrator admin = attach();
        try {
            checkExists(admin, principal);
            List chain = new ArrayList();
            chain.add(principal);
            chain.addAll(roles(admin, principal));
            // roles supervising a role of the chain come after it, nearest first
            Set all = admin.getAllRoles();
            // The loop reads chain.size() on each pass, so roles added here are scanned too,
            // giving transitive supervisors. Index 0, the principal, is skipped. Example: bob with
            // roles [staff, dev], where lead supervises dev and boss supervises lead, gives [bob,
            // staff, dev, lead, boss]. The contains check keeps duplicates and cycles out.
            for (int i = 1; i < chain.size(); i++) {
                for (Iterator it = all.iterator(); it.hasNext();) {
                    String role = (String) it.next();
                    if (!chain.contains(role) && admin.getSupervisedRoles(role).contains(chain.get(i))) {
                        chain.add(role);
                    }
                }
            }
            return chain;
        } catch (NoSuchUserException e) {
            throw new PrincipalNotFoundException(principal);
        } catch (NoSuchRoleException e) {
            // Only getSupervisedRoles can throw this, for a role taken from getAllRoles, so it is
            // treated as a server fault.
            throw new EJBException(e);
        } finally {
            detach();
        }
    }

    /**
     * The roles of the identity, its default role first.
     */
    private List roles(RepositoryAdministrator admin, String principal) throws NoSuchUserException {
        List ret = new ArrayList();
        // Example: default staff and roles {dev, admin, staff} give [staff, admin, dev]; the
        // default is not repeated, and without one the list is just sorted.
        String def = admin.getDefaultRole(principal);
        if (def != null) {
            ret.add(def);
        }
        List others = new ArrayList(admin.getIdentityRoles(principal));
        Collections.sort(others);
        for (Iterator it = others.iterator(); it.hasNext();) {
            Object r = it.next();
            if (!ret.contains(r)) {
                ret.add(r);
            }
        }
        return ret;
    }

    public List getPrincipalsRoles(String principal) throws PrincipalNotFoundException {
        RepositoryAdministrator admin = attach();
        try {
            checkExists(admin, principal);
            return roles(admin, principal);
        } catch (NoSuchUserException e) {
            throw new PrincipalNotFoundException(principal);
        } finally {
            detach();
        }
    }

    public Properties getPrincipalsProperties(String principal) throws PrincipalNotFoundException {
        RepositoryAdministrator admin = attach();
        try {
            checkExists(admin, principal);
            Properties props = admin.getIdentityProperties(principal);
            // A null from the administrator becomes empty properties, so property() can call
            // getProperty on the result directly.
            return props == null ? new Properties() : props;
        } catch (NoSuchUserException e) {
            throw new PrincipalNotFoundException(principal);
        } finally {
            detach();
        }
    }

    public Identity getIdentity(String principal) throws PrincipalNotFoundException {
        RepositoryAdministrator admin = attach();
        try {
            checkExists(admin, principal);
            // The inner identity reads live from the administrator, and the outer copy takes its
            // role and properties once, so the returned identity still works after detach closes
            // the session.
            return new IdentityImpl(new IdentityImpl(principal, admin));
        } finally {
            detach();
        }
    }

    public String getPrincipalsEmail(String principal) throws PrincipalNotFoundException {
        return property(principal, "email");
    }

    public String getPrincipalsUserName(String principal) throws PrincipalNotFoundException {
        return property(principal, "first_name");
    }

    public String getPrincipalsUserSurname(String principal) throws PrincipalNotFoundException {
        return property(principal, "last_name");
    }

    private String property(String principal, String key) throws PrincipalNotFoundException {
        // A null principal means the caller, e.g. an email lookup reads
        // com.ixnovia.security.identity.email from the caller's properties.
        return getPrincipalsProperties(principal == null ? getCurrentPrincipal() : principal)
                .getProperty(PROPS_PREFIX + key);
    }

    public List getAllUsersPrincipalsList() {
        RepositoryAdministrator admin = attach();
        try {
            List ret = new ArrayList(admin.getAllIdentities());
            // A sorted copy is returned instead of the administrator's own set.
            Collections.sort(ret);
            return ret;
        } finally {
            detach();
        }
    }
}
