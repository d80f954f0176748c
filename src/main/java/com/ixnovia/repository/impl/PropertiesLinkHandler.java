/*
 * Builds repository sessions from a Properties object by reflection. getConfiguration creates the
 * factory class named by the factory property, passing it the Properties, and calls its
 * no-argument construct method. createSession then creates the handler class named by the handler
 * property with that configuration and logs it in. connect, createSecuritySession and
 * createMachineSession each return such a session with null credentials.
 */
package com.ixnovia.repository.impl;

import com.ixnovia.active.ActiveSession;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.statemachine.StateMachineSession;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

/**
 * Link to a repository described by properties. com.ixnovia.repository.factory names the class
 * that builds the configuration from the properties (constructor taking Properties, method
 * construct()), com.ixnovia.repository.handler the session class (constructor taking the
 * RepositoryConfiguration).
 */
public class PropertiesLinkHandler implements DocumentLink, Serializable {

    public static final String FACTORY_PROPERTY = "com.ixnovia.repository.factory";
    public static final String HANDLER_PROPERTY = "com.ixnovia.repository.handler";

    private final Properties props;

    public PropertiesLinkHandler(Properties props) {
        this.props = props;
    }

    /**
     * getConstructor matches the parameter type exactly, so a class whose constructor declares a
     * subtype or supertype of argType is not found and fails here as an IllegalStateException.
     */
    private static Object create(String className, Class argType, Object arg) {
        try {
            return Class.forName(className).getConstructor(new Class[] {argType}).newInstance(new Object[] {arg});
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the constructor. Unchecked ones reach the caller
            // unchanged, and checked ones keep only their text in the IllegalStateException.
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException)t;
            }
            throw new IllegalStateException("Cannot create " + className + ": " + t);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + className + ": " + e);
        }
    }

    private String property(String name) {
        // A missing property fails here with a message naming it, instead of passing null on to
        // Class.forName.
        String v = props.getProperty(name);
        if (v == null) {
            throw new IllegalArgumentException("Property " + name + " is not set");
        }
        return v;
    }

    public RepositoryConfiguration getConfiguration() {
        // Nothing is cached: every call builds a new factory and a new configuration, so each
        // createSession gets its own configuration.
        Object factory = create(property(FACTORY_PROPERTY), Properties.class, props);
        try {
            return (RepositoryConfiguration)factory.getClass().getMethod("construct", new Class[0])
                .invoke(factory, new Object[0]);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException)t;
            }
            throw new IllegalStateException("Cannot build the repository configuration: " + t);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot build the repository configuration: " + e);
        }
    }

    /**
     * Opens a new session, logged in with the credentials (the repository's default ones when
     * null).
     */
    public RepositoryHandler createSession(String alias, UserCredentials credentials) {
        RepositoryHandler h = (RepositoryHandler)create(property(HANDLER_PROPERTY), RepositoryConfiguration.class,
                                                        getConfiguration());
        try {
            h.login(credentials);
        } catch (com.ixnovia.security.impl.NoSuchUserException e) {
            // The handler is closed before the error is rethrown, so a session whose login failed
            // is never returned.
            h.close();
            throw new com.ixnovia.security.SecurityException(e.getMessage(), e);
        }
        return h;
    }

    public ActiveSession connect(String alias) {
        return createSession(alias, null);
    }

    public SecuritySession createSecuritySession(String alias) {
        return createSession(alias, null);
    }

    public StateMachineSession createMachineSession(String alias) {
        return createSession(alias, null);
    }

    public Object getId() {
        // Reads the property directly rather than through property(), so the id is null instead of
        // an exception when the handler class is not set.
        return props.getProperty(HANDLER_PROPERTY);
    }
}
