package com.ixnovia.security;

/**
 * A security role of the repository.
 */
public interface Role {

    String getName();

    boolean isAdministrator();

    void setEnabled(boolean enabled);
}
