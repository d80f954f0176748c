package com.ixnovia.repository.impl;

import com.ixnovia.repository.ListenerConfigurator;

import java.io.Serializable;

/**
 * Names a session listener for a repository configuration: the listener class, its configuration
 * bean and the id the listener is known by. The session creates the listener through its
 * (RepositoryHandler, ListenerConfigurator) constructor.
 */
public class DefaultListenerConfiguration implements Serializable {

    private final String className;
    private final ListenerConfigurator configurator;
    private final String id;

    public DefaultListenerConfiguration(String className, ListenerConfigurator configurator, String id) {
        this.className = className;
        this.configurator = configurator;
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public ListenerConfigurator getConfigurator() {
        return configurator;
    }

    public String getId() {
        return id;
    }
}
