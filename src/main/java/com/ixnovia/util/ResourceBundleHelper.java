package com.ixnovia.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads texts from resource bundles: a key the bundle does not hold gives the key itself, so a
 * missing translation shows up on screen instead of stopping the caller.
 */
public class ResourceBundleHelper {

    private ResourceBundleHelper() {
    }

    public static String getString(ResourceBundle bundle, String key) {
        if (bundle == null || key == null) {
            return key;
        }
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            Log.deb("Missing resource " + key);
            return key;
        }
    }
}
