package com.ixnovia.repository.impl.memory;

import com.ixnovia.active.ServiceConfiguration;
import com.ixnovia.repository.impl.DefaultListenerConfiguration;
import com.ixnovia.security.UserCredentials;

/**
 * Configuration of a repository kept in memory: the credentials the session is opened with, its
 * alias, its modes, and the listeners and services it starts with.
 */
public interface MemoryRepositoryConfiguration {

    void setCredentials(UserCredentials credentials);

    UserCredentials getCredentials();

    void setAlias(String alias);

    String getAlias();

    /**
     * With forced security, a document operation needs a logged identity.
     */
    void setForceSecurity(boolean force);

    boolean isForceSecurity();

    void setMultiUserMode(boolean multiUser);

    /**
     * Adds a listener at the position given; listeners are created in the order of positions.
     */
    void addListenerConfiguration(DefaultListenerConfiguration config, int position);

    DefaultListenerConfiguration[] getListenerConfigurations();

    void addServiceConfiguration(ServiceConfiguration config);
}
