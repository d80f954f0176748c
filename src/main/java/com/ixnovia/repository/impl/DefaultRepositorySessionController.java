package com.ixnovia.repository.impl;

import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.RepositorySessionGroup;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

/**
 * Gives each attached thread its session group (see RepositoryController). A group is built by
 * createGroup, which subclasses extend with their sessions, and every session in it is logged in
 * with the credentials of the attach. Detaching closes the group.
 */
public abstract class DefaultRepositorySessionController {

    private final ThreadLocal groups = new ThreadLocal();

    /**
     * A new, empty group. Subclasses add their sessions; usePrototypes asks for sessions of the
     * subclass's prototypes, of which this base has none.
     */
    public RepositorySessionGroup createGroup(boolean usePrototypes) {
        return new RepositorySessionGroup();
    }

    /**
     * Attaches with the repository's default credentials, the system properties
     * com.ixnovia.repository.user and com.ixnovia.repository.password (admin / 123).
     */
    public RepositorySessionGroup attachGroup() {
        try {
            return attachGroup(new UserCredentials(
                System.getProperty(AbstractRepositoryHandler.USER_PROPERTY, "admin"),
                System.getProperty(AbstractRepositoryHandler.PASSWORD_PROPERTY, "123")));
        } catch (NoSuchUserException e) {
            throw new RuntimeException(e);
        } catch (NoSuchRoleException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the thread's group and logs each of its sessions in with the credentials. A failed
     * login closes the group again.
     */
    public RepositorySessionGroup attachGroup(UserCredentials uc)
        throws NoSuchRoleException, NoSuchUserException {
        RepositorySessionGroup g = createGroup(true);
        boolean done = false;
        try {
            RepositoryHandler[] sessions = g.getSessions();
            for (int i = 0; i < sessions.length; i++) {
                sessions[i].login(uc);
            }
            done = true;
        } finally {
            if (!done) {
                g.close();
            }
        }
        groups.set(g);
        return g;
    }

    /**
     * Closes the thread's group, if it has one.
     */
    public void detachGroup() {
        RepositorySessionGroup g = (RepositorySessionGroup)groups.get();
        groups.set(null);
        if (g != null) {
            g.close();
        }
    }
}
