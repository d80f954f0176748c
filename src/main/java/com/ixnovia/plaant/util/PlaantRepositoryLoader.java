package com.ixnovia.plaant.util;

import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.impl.PropertiesLinkHandler;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The <code>PlaantRepositoryLoader</code> class loads the properties
 * to access the plaant repository and creates a session on it.
 *
 */
public final class PlaantRepositoryLoader {

    /**
     * Returns the repository properties loaded from the classpath.
     */
    public static Properties getProperties()
    throws IOException {
        Properties props = new Properties();
        // get the properties from classpath
        InputStream in = PlaantRepositoryLoader.class.getClassLoader().
                getResourceAsStream("com/ixnovia/plaant/repository.properties");
        try {
            props.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return props;
    }


    /**
     * Returns new session <code>com.ixnovia.repository.RepositoryHandler</code>
     * created with properties returned by method <code>getProperties</code>.
     */
    public static RepositoryHandler getRepositoryHandler()
    throws IOException, NoSuchUserException, NoSuchRoleException {
        // A new session is opened on every call; nothing here is cached, so each call returns a
        // separate handler.
        return new PropertiesLinkHandler(getProperties()).
                        createSession(null, null);
    }

}
