package com.ixnovia.security.impl;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActiveConfiguration;
import com.ixnovia.active.ActiveSessionException;
import com.ixnovia.active.NoSuchActiveException;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.model.StateMachine;
import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.security.Identity;
import com.ixnovia.security.RoleFactory;
import com.ixnovia.security.SecurityException;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.statemachine.NoSuchModelExeption;
import com.ixnovia.statemachine.StateMachineException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Security session over the identities, roles and models of a repository administrator. The
 * subjects of the session (its state machines) are stored by the subclass.
 */
public abstract class SecuritySessionImpl implements SecuritySession {

    private final RepositoryAdministrator admin;
    private final boolean concurrentMode;
    /**
     * Each thread's logins, the current one last: a login inside an attached block (see
     * RepositoryController) and its logout give the outer block its identity back.
     */
    private final ThreadLocal logins = new ThreadLocal();

    /**
     * @param admin the RepositoryAdministrator holding identities, roles and models
     * @param concurrentMode Boolean, whether the administrator runs in concurrent mode
     */
    public SecuritySessionImpl(Object admin, Object concurrentMode) {
        this.admin = (RepositoryAdministrator) admin;
        this.concurrentMode = Boolean.TRUE.equals(concurrentMode);
    }

    public boolean isConcurrentMode() {
        return concurrentMode;
    }

    /**
     * Logs in with a password; a wrong password throws SecurityException.
     */
    public Identity login(String user, String password) throws NoSuchUserException {
        if (!admin.login(user, password)) {
            throw new SecurityException("Wrong password for " + user);
        }
        return push(new IdentityImpl(user, admin));
    }

    private Identity push(Identity ident) {
        LinkedList l = (LinkedList) logins.get();
        if (l == null) {
            l = new LinkedList();
            logins.set(l);
        }
        l.addLast(ident);
        return ident;
    }

    /**
     * Switches to the given identity; the administrator refuses this unless an administrator is
     * logged in.
     */
    public Identity login(String user) throws NoSuchUserException {
        if (!admin.login(user)) {
            throw new SecurityException("Login as " + user + " refused");
        }
        return push(new IdentityImpl(user, admin));
    }

    public Identity login(UserCredentials credentials) throws NoSuchUserException {
        if (credentials.getPassword() == null) {
            return login(credentials.getName());
        }
        return login(credentials.getName(), credentials.getPassword());
    }

    /**
     * Ends this thread's last login; the login before it, if any, is current again.
     */
    public void logout() {
        LinkedList l = (LinkedList) logins.get();
        if (l != null && !l.isEmpty()) {
            l.removeLast();
        }
        if (getIdentity() == null) {
            admin.logoutIdentity();
        } else {
            admin.setLoggedIdentity(getIdentity());
        }
    }

    public void close() {
        logout();
    }

    public Identity getIdentity() {
        LinkedList l = (LinkedList) logins.get();
        return l == null || l.isEmpty() ? null : (Identity) l.getLast();
    }

    public Identity getIdentity(String name) throws NoSuchUserException {
        if (!admin.identityExists(name)) {
            throw new NoSuchUserException(name);
        }
        return new IdentityImpl(name, admin);
    }

    public Identity[] getIdentities() {
        Set names = admin.getAllIdentities();
        Identity[] ret = new Identity[names.size()];
        int i = 0;
        for (Iterator it = names.iterator(); it.hasNext(); i++) {
            ret[i] = new IdentityImpl((String) it.next(), admin);
        }
        return ret;
    }

    public RoleFactory getRoleFactory() {
        return new RoleFactory(admin);
    }

    public RepositoryAdministrator getSecurityAdministrator() {
        return admin;
    }

    public RepositoryAdministrator getContainerAdministrator() {
        return admin;
    }

    public Object createMemento() {
        return getIdentity();
    }

    public void setMemento(Object memento) {
        logins.set(null);
        if (memento != null) {
            push((Identity) memento);
        }
        admin.setLoggedIdentity((Identity) memento);
    }

    /**
     * The model registered under the given id.
     */
    public StateMachine getModel(String modelId) throws StateMachineException {
        try {
            return admin.getModel(modelId);
        } catch (NoSuchModelExeption e) {
            throw new StateMachineException(e.getMessage(), e);
        }
    }

    /**
     * The subject of the given id, null if the session holds none.
     */
    public SecuritySubject getSubject(Object id) throws NoSuchActiveException {
        return (SecuritySubject) getActive(id);
    }

    public abstract Active getActive(Object id) throws NoSuchActiveException;

    public abstract Active create(ActiveConfiguration config) throws ActiveSessionException, NoSuchActivityException;

    public abstract void remove(Object id) throws ActiveSessionException;
}
