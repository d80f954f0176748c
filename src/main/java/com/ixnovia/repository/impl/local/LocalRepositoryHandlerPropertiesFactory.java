/*
 * Reads just the mounting point property and wraps it in a DefaultLocalRepositoryConfiguration,
 * which starts single-user with no services or listeners; all other properties are ignored.
 */
package com.ixnovia.repository.impl.local;

import com.ixnovia.repository.RepositoryConfiguration;

import java.util.Properties;

/**
 * Builds a local repository configuration from properties; the mounting point is the property
 * com.ixnovia.repository.local.mountingPoint.
 */
public class LocalRepositoryHandlerPropertiesFactory {

    public static final String MOUNTING_POINT = "com.ixnovia.repository.local.mountingPoint";

    protected final Properties props;

    public LocalRepositoryHandlerPropertiesFactory(Properties props) {
        this.props = props;
    }

    public RepositoryConfiguration construct() {
        String mp = props.getProperty(MOUNTING_POINT);
        // A missing property fails here, when the configuration is built, rather than later when a
        // handler mounts it.
        if (mp == null) {
            throw new IllegalArgumentException("Property " + MOUNTING_POINT + " is not set");
        }
        return new DefaultLocalRepositoryConfiguration(mp);
    }
}
