package com.ixnovia.security.impl;

import com.ixnovia.security.Role;

import java.io.Serializable;

/**
 * A role as read from the security administrator.
 */
public class RoleImpl implements Role, Serializable {

    private final String name;
    private final boolean administrator;

    public RoleImpl(String name, boolean administrator) {
        this.name = name;
        this.administrator = administrator;
    }

    public String getName() {
        return name;
    }

    public boolean isAdministrator() {
        return administrator;
    }

    public String toString() {
        return name;
    }
}
