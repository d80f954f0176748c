/*
 * Represents an identity in one of two modes. Built with an administrator, it reads and writes
 * role and properties by name on each call. Built by the copy constructor, its admin field is
 * null: it answers from role and properties captured once, and writes throw IllegalStateException.
 * Because admin is transient, a deserialized instance also has a null admin and answers from those
 * fields.
 */
package com.ixnovia.security.impl;

import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.security.Identity;
import com.ixnovia.security.Role;

import java.io.Serializable;
import java.util.Properties;

/**
 * An identity whose role and properties are read from, and written to, the security
 * administrator; or, built without one, a read-only copy of them.
 */
public class IdentityImpl implements Identity, Serializable {

    private final String name;
    private final transient RepositoryAdministrator admin;
    private Role role;
    private Properties properties;

    public IdentityImpl(String name, RepositoryAdministrator admin) {
        this.name = name;
        this.admin = admin;
    }

    /**
     * A copy of the identity that needs no administrator once built.
     */
    public IdentityImpl(Identity ident) {
        this.name = ident.getName();
        this.admin = null;
        // A snapshot taken at build time: later changes in the administrator are not seen.
        this.role = ident.getRole();
        this.properties = ident.getProperties();
    }

    public String getName() {
        return name;
    }

    public Role getRole() {
        if (admin == null) {
            return role;
        }
        try {
            String role = admin.getDefaultRole(name);
            // An identity without a default role gets null, not a RoleImpl.
            if (role == null) {
                return null;
            }
            return new RoleImpl(role, admin.isAdminRole(role), admin);
        } catch (NoSuchUserException e) {
            // The name was valid when this identity was built, so a missing user or role is
            // reported unchecked.
            throw new IllegalStateException(e.getMessage());
        } catch (NoSuchRoleException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public Properties getProperties() {
        if (admin == null) {
            return properties;
        }
        try {
            return admin.getIdentityProperties(name);
        } catch (NoSuchUserException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public String getProperty(String namespace, String key) {
        if (admin == null) {
            // The copy looks up namespace and key joined by a dot, e.g.
            // com.ixnovia.security.identity and email give com.ixnovia.security.identity.email.
            return properties == null ? null : properties.getProperty(namespace + "." + key);
        }
        return admin.getIdentityProperty(name, namespace, key);
    }

    public void setProperty(String namespace, String key, String value) {
        // The check comes first, so a copy fails with a clear IllegalStateException before admin
        // is used.
        checkWritable();
        admin.setIdentityProperty(name, namespace, key, value);
    }

    public void setEnabled(boolean enabled) {
        checkWritable();
        admin.setIdentityEnabled(name, enabled);
    }

    private void checkWritable() {
        if (admin == null) {
            throw new IllegalStateException("The identity " + name + " is a read-only copy");
        }
    }

    public String toString() {
        return name;
    }
}
