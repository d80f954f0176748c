package com.ixnovia.security;

import com.ixnovia.active.NoSuchActivityException;

/**
 * Administers the activities offered on a security subject.
 */
public interface SecuritySubjectAdministrator {

    void addActivity(String activityId) throws SecuritySubjectAdministratorException, NoSuchActivityException;
}
