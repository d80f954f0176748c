package com.ixnovia.repository.impl.local;

import com.ixnovia.active.ServiceConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain local repository configuration.
 */
public class DefaultLocalRepositoryConfiguration implements LocalRepositoryConfiguration {

    private String mountingPoint;
    private boolean multiUser;
    private final Map services = new LinkedHashMap();

    public DefaultLocalRepositoryConfiguration(String mountingPoint) {
        this.mountingPoint = mountingPoint;
    }

    /**
     * Copies the mounting point of the given configuration, and its mode and services when it is
     * a DefaultLocalRepositoryConfiguration.
     */
    public DefaultLocalRepositoryConfiguration(LocalRepositoryConfiguration config) {
        this.mountingPoint = config.getMountingPoint();
        if (config instanceof DefaultLocalRepositoryConfiguration) {
            DefaultLocalRepositoryConfiguration c = (DefaultLocalRepositoryConfiguration)config;
            this.multiUser = c.multiUser;
            this.services.putAll(c.services);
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
}
