package com.ixnovia.active;

/**
 * Configuration from which a session creates an Active: its id, the class of the link that
 * points to it and the class of its administrator.
 */
public interface ActiveConfiguration {
    Object getId();

    void setLinkClass(Class linkClass);

    void setAdministratorClass(Class administratorClass);
}
