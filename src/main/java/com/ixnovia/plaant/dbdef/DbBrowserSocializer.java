/*
 * Declares one hook, socialize, that subclasses implement to handle a message string.
 */
package com.ixnovia.plaant.dbdef;

public abstract class DbBrowserSocializer {

    public abstract void socialize(String msg);
}
