package com.ixnovia.security;

import java.util.Properties;

/**
 * A security identity (a user) of the repository.
 */
public interface Identity {

    String getName();

    /**
     * The default role of the identity.
     */
    Role getRole();

    Properties getProperties();

    String getProperty(String namespace, String key);

    void setProperty(String namespace, String key, String value);

    void setEnabled(boolean enabled);
}
