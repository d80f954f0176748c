package com.ixnovia.security;

import java.io.Serializable;

/**
 * Name and password of an identity, as handed to a login.
 */
public class UserCredentials implements Serializable {

    private final String name;
    private final String password;

    /**
     * Credentials without a password, for a login done on behalf of the named user.
     */
    public UserCredentials(String name) {
        this(name, null);
    }

    public UserCredentials(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
