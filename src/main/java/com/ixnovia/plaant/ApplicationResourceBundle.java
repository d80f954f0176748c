/*
 * Property-file resource bundle that falls back to a separately set root bundle when a key is
 * missing from its own properties.
 */
package com.ixnovia.plaant;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class ApplicationResourceBundle  extends PropertyResourceBundle {

    ResourceBundle root;

    public ApplicationResourceBundle(InputStream stream)  throws IOException{
        super(stream);
    }

    public ResourceBundle getRoot() {
        return root;
    }

    public void setRoot(ResourceBundle root) {
        this.root = root;
    }

    public Object handleGetObject(String key) {
        Object retval = super.handleGetObject(key);
        // The root is only consulted on a local miss, and root.getObject throws
        // MissingResourceException when the root lacks the key too.
        if(null == retval && null != root) {
            retval = root.getObject(key);
        }
        return retval;
    }
}
