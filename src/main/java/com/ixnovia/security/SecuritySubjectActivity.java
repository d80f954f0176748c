/*
 * Fixed set of activities; the private constructor leaves ADMINISTRATE as the only instance.
 */
package com.ixnovia.security;

import com.ixnovia.active.Activity;

import java.io.Serializable;

/**
 * Activities every security subject offers.
 */
public class SecuritySubjectActivity implements Activity, Serializable {

    /** Administering the activities of the subject. */
    public static final SecuritySubjectActivity ADMINISTRATE = new SecuritySubjectActivity("ADMINISTRATE");

    private final String name;

    private SecuritySubjectActivity(String name) {
        this.name = name;
    }

    public String getId() {
        return "com.ixnovia.security.activity." + name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return name;
    }

    /**
     * Equality compares ids with any Activity, so another implementation with the id
     * com.ixnovia.security.activity.ADMINISTRATE is equal; hashCode hashes the same id to stay
     * consistent.
     */
    public boolean equals(Object obj) {
        return obj instanceof Activity && ((Activity) obj).getId().equals(getId());
    }

    public int hashCode() {
        return getId().hashCode();
    }
}
