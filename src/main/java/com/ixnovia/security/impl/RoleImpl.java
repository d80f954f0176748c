package com.ixnovia.security.impl;

import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.security.Role;

import java.io.Serializable;

/**
 * A role as read from the security administrator.
 */
public class RoleImpl implements Role, Serializable {

    private final String name;
    private final boolean administrator;
    private final transient RepositoryAdministrator admin;

    public RoleImpl(String name, boolean administrator, RepositoryAdministrator admin) {
        this.name = name;
        this.administrator = administrator;
        this.admin = admin;
    }

    public String getName() {
        return name;
    }

    public boolean isAdministrator() {
        return administrator;
    }

    /** Enables or disables the role in the security administrator it was read from. */
    public void setEnabled(boolean enabled) {
        admin.setRoleEnabled(name, enabled);
    }

    public String toString() {
        return name;
    }
}
