package com.ixnovia.security;

import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.security.impl.NoSuchUserException;

/**
 * A session logged in as one identity. A login by name alone switches to that identity and is
 * meant for a session already logged in with a password (the administrator).
 */
public interface SecuritySession {

    Identity login(String user) throws NoSuchUserException;

    Identity login(String user, String password) throws NoSuchUserException;

    Identity login(UserCredentials credentials) throws NoSuchUserException;

    void logout();

    /**
     * The identity logged in, null before a login.
     */
    Identity getIdentity();

    Identity getIdentity(String name) throws NoSuchUserException;

    Identity[] getIdentities();

    RoleFactory getRoleFactory();

    RepositoryAdministrator getSecurityAdministrator();

    RepositoryAdministrator getContainerAdministrator();

    /**
     * Saves the login state, to be put back by setMemento.
     */
    Object createMemento();

    void setMemento(Object memento);
}
