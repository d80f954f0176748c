package com.ixnovia.repository.impl.ejb;

import com.ixnovia.active.ServiceConfiguration;
import com.ixnovia.repository.RepositoryConfiguration;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configuration of a client session on the server's repository: the JNDI environment the
 * server's beans are looked up with.
 */
public class EJBRepositoryConfiguration implements RepositoryConfiguration {

    private final Hashtable environment;
    private boolean multiUser;
    private final Map services = new LinkedHashMap();

    public EJBRepositoryConfiguration(Hashtable environment) {
        this.environment = environment;
    }

    /**
     * The environment itself, not a copy: a principal and credentials put into it are used by
     * every later lookup.
     */
    public Hashtable getEnvironment() {
        return environment;
    }

    public boolean isMultiUserMode() {
        return multiUser;
    }

    public void setMultiUserMode(boolean multiUser) {
        this.multiUser = multiUser;
    }

    public ServiceConfiguration getServiceConfiguration(String name) {
        return (ServiceConfiguration)services.get(name);
    }

    public void addServiceConfiguration(ServiceConfiguration config) {
        services.put(config.getName(), config);
    }
}
