/*
 * Holds the settings a MemoryRepositoryHandler reads while it is constructed: the credentials it
 * logs in with, the force-security flag for its administrator and checks, the ordered listeners
 * and the services, among them an optional "adminBridge". Fields start null, false or empty, and
 * nothing is checked until the handler uses them.
 */
package com.ixnovia.repository.impl.memory;

import com.ixnovia.active.ServiceConfiguration;
import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.impl.DefaultListenerConfiguration;
import com.ixnovia.security.UserCredentials;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain memory repository configuration.
 */
public class DefaultMemoryRepositoryConfiguration implements MemoryRepositoryConfiguration, RepositoryConfiguration {

    /**
     * Null until set; the handler passes it to login as it is.
     */
    private UserCredentials credentials;
    private String alias;
    private boolean forceSecurity;
    private boolean multiUser;
    private final List listeners = new ArrayList();
    /**
     * Keyed by service name, so a second service of the same name replaces the first while keeping
     * its position.
     */
    private final Map services = new LinkedHashMap();

    public void setCredentials(UserCredentials credentials) {
        this.credentials = credentials;
    }

    public UserCredentials getCredentials() {
        return credentials;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setForceSecurity(boolean force) {
        this.forceSecurity = force;
    }

    public boolean isForceSecurity() {
        return forceSecurity;
    }

    public void setMultiUserMode(boolean multiUser) {
        this.multiUser = multiUser;
    }

    public boolean isMultiUserMode() {
        return multiUser;
    }

    /**
     * A position past the end appends.
     */
    public void addListenerConfiguration(DefaultListenerConfiguration config, int position) {
        // With two listeners, position 5 appends at index 2 and position 0 puts the new one first;
        // a negative position makes List.add throw IndexOutOfBoundsException.
        listeners.add(Math.min(position, listeners.size()), config);
    }

    public DefaultListenerConfiguration[] getListenerConfigurations() {
        // A new array on each call, so changing it does not reorder the list.
        return (DefaultListenerConfiguration[])listeners.toArray(new DefaultListenerConfiguration[listeners.size()]);
    }

    public ServiceConfiguration getServiceConfiguration(String name) {
        // Unlike the local configuration there is no default "adminBridge" here; null when nothing
        // was added under the name.
        return (ServiceConfiguration)services.get(name);
    }

    public void addServiceConfiguration(ServiceConfiguration config) {
        services.put(config.getName(), config);
    }
}
