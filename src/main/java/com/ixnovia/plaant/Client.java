/*
 * Lazily creates one shared Client and exposes the locale, database browser and preferences
 * through abstract accessors. The concrete class is named by the plaant.client system property, or
 * is the standard client class when that property is unset. The instance is built by reflection on
 * the first get call and kept in a static field, so later calls return it without rereading the
 * property.
 */
package com.ixnovia.plaant;

import java.util.Locale;

/**
 * Factory of clients, providing an access to client objects with the required functionality, e.g.
 * access to locale, preferences, browser...
 *
 */
public abstract class Client {

    public final static String CLIENT_CLASS_NAME_PROPERTY = "plaant.client";
    public final static String DEFAULT_CLIENT_CLASS_NAME = "com.ixnovia.plaant.client.StandardClient";

    private static Client client = null;

    /**
     * Creates or returns previously created client of returned by client factory.
     */
    public static Client get() {
        if(client == null) {
            String ccName = System.getProperty(CLIENT_CLASS_NAME_PROPERTY);
            if(ccName == null)
                ccName = DEFAULT_CLIENT_CLASS_NAME;

            try {
                // A loaded class that does not extend Client fails the cast here, and each
                // reflective failure becomes a RuntimeException naming the class.
                client = (Client)Class.forName(ccName).newInstance();
            }
            catch (ClassNotFoundException nfex) {
                throw new RuntimeException("Client class " + ccName + " not found");
            }
            catch (ClassCastException ccex) {
                throw new RuntimeException("Class " + ccName + " is not a subclass of Client class");
            }
            catch (InstantiationException ccex) {
                throw new RuntimeException("Instance of " + ccName + " cannot be created.");
            }
            catch (IllegalAccessException ccex) {
                throw new RuntimeException("Class " + ccName + " or its initializer is not accessible.");
            }
        }
        return client;
    }

    public abstract Locale getLocale();

    public abstract DbBrowserI getBrowser();

    public abstract PrefsI getPrefs();
}
