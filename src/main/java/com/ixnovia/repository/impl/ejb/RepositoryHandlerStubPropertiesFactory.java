package com.ixnovia.repository.impl.ejb;

import com.ixnovia.repository.RepositoryConfiguration;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Builds the configuration of a client session on the server's repository from properties: the
 * java.naming.* properties make its JNDI environment.
 */
public class RepositoryHandlerStubPropertiesFactory {

    protected final Properties props;

    public RepositoryHandlerStubPropertiesFactory(Properties props) {
        this.props = props;
    }

    public RepositoryConfiguration construct() {
        Hashtable env = new Hashtable();
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            if (key.startsWith("java.naming.")) {
                env.put(key, props.getProperty(key));
            }
        }
        return new EJBRepositoryConfiguration(env);
    }
}
