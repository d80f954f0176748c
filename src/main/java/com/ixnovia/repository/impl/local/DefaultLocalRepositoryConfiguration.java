package com.ixnovia.repository.impl.local;

import com.ixnovia.active.ServiceConfiguration;
import com.ixnovia.repository.impl.DefaultListenerConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain local repository configuration.
 */
public class DefaultLocalRepositoryConfiguration implements LocalRepositoryConfiguration {

    private String mountingPoint;
    private boolean multiUser;
    private final Map services = new LinkedHashMap();
    private final List listeners = new ArrayList();

    public DefaultLocalRepositoryConfiguration(String mountingPoint) {
        this.mountingPoint = mountingPoint;
    }

    /**
     * Copies the mounting point of the given configuration, and its mode, services and listeners
     * when it is a DefaultLocalRepositoryConfiguration.
     */
    public DefaultLocalRepositoryConfiguration(LocalRepositoryConfiguration config) {
        this.mountingPoint = config.getMountingPoint();
        if (config instanceof DefaultLocalRepositoryConfiguration) {
            DefaultLocalRepositoryConfiguration c = (DefaultLocalRepositoryConfiguration)config;
            this.multiUser = c.multiUser;
            this.services.putAll(c.services);
            this.listeners.addAll(c.listeners);
        }
    }

    public String getMountingPoint() {
        return mountingPoint;
    }

    public void setMountingPoint(String mountingPoint) {
        this.mountingPoint = mountingPoint;
    }

    public boolean isMultiUserMode() {
        return multiUser;
    }

    public void setMultiUserMode(boolean multiUser) {
        this.multiUser = multiUser;
    }

    /**
     * The service added under the name; "adminBridge", unless one was added, is the bridge to the
     * administrator of the mounting point.
     */
    public ServiceConfiguration getServiceConfiguration(String name) {
        if (AdminBridge.NAME.equals(name) && !services.containsKey(name)) {
            return new AdminBridge(mountingPoint);
        }
        return (ServiceConfiguration)services.get(name);
    }

    public void addServiceConfiguration(ServiceConfiguration config) {
        services.put(config.getName(), config);
    }

    /**
     * Adds a listener at the position given (a position past the end appends); the session
     * creates its listeners in this order.
     */
    public void addListenerConfiguration(DefaultListenerConfiguration config, int position) {
        listeners.add(Math.min(position, listeners.size()), config);
    }

    public DefaultListenerConfiguration[] getListenerConfigurations() {
        return (DefaultListenerConfiguration[])listeners.toArray(new DefaultListenerConfiguration[listeners.size()]);
    }
}
