package com.ixnovia.security.impl;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.security.SecuritySubjectAdministrator;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the activities offered on a subject; an activity must be registered with the container
 * administrator of the subject's session before it is offered.
 */
public class SecuritySubjectAdministratorImpl implements SecuritySubjectAdministrator {

    private final SecuritySubject subject;
    private final Set activities = new HashSet();

    public SecuritySubjectAdministratorImpl(SecuritySubject subject) {
        this.subject = subject;
    }

    public void addActivity(String activityId) throws NoSuchActivityException {
        if (!subject.getSession().getContainerAdministrator().hasActivityRegistered(activityId)) {
            throw new NoSuchActivityException("Activity " + activityId + " is not registered");
        }
        activities.add(activityId);
    }

    public boolean hasActivity(String activityId) {
        return activities.contains(activityId);
    }
}
