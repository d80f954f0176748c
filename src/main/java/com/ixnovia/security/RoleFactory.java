/*
 * Turns role names into RoleImpl objects, each carrying its administrator flag and the repository
 * administrator so it can later be enabled or disabled.
 */
package com.ixnovia.security;

import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.RoleImpl;

import java.util.Iterator;
import java.util.Set;

/**
 * Gives the roles the security administrator of a session knows.
 */
public class RoleFactory {

    private final RepositoryAdministrator admin;

    public RoleFactory(RepositoryAdministrator admin) {
        this.admin = admin;
    }

    public Role getRole(String name) throws NoSuchRoleException {
        // An unknown name is refused before any RoleImpl is built.
        if (!admin.getAllRoles().contains(name)) {
            throw new NoSuchRoleException(name);
        }
        return new RoleImpl(name, admin.isAdminRole(name), admin);
    }

    public Role[] getRoles() {
        Set names = admin.getAllRoles();
        Role[] ret = new Role[names.size()];
        int i = 0;
        try {
            for (Iterator it = names.iterator(); it.hasNext(); i++) {
                String name = (String) it.next();
                ret[i] = new RoleImpl(name, admin.isAdminRole(name), admin);
            }
        } catch (NoSuchRoleException e) {
            // The names came from getAllRoles, so a NoSuchRoleException from isAdminRole means the
            // role set changed meanwhile; it is rethrown unchecked, keeping only the message.
            throw new IllegalStateException(e.getMessage());
        }
        return ret;
    }
}
