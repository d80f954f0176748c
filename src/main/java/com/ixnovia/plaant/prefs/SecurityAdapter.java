/*
 * Callback for logging in a user with a password and user name.
 */
package com.ixnovia.plaant.prefs;

public interface SecurityAdapter {
  public void loginUser(String password, String user);
}
