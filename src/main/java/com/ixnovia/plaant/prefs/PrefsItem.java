package com.ixnovia.plaant.prefs;

import java.io.Serializable;

/**
 * PrefsItem is a container of basic info for listObjects method of Prefs Service (on the server) / Preferences component
 * (on the client).
 *
 */

public class PrefsItem implements Serializable {

    /**
     * Symbolic name of the stored value
     */
    public String keyName;
    /**
     * Java name of the stored object's value class
     */
    public String keyType;
    /**
     * Principal name of the preferences item owner
     */
    public String principalName;

    public PrefsItem(String kName, String kType, String pName) {
        keyName = kName;
        keyType = kType;
        principalName = pName;
    }

}
