package com.ixnovia.active;

/**
 * Administrator of a container of Active objects; it keeps the register of formal activities.
 */
public interface ActiveContainerAdministrator {
    boolean hasActivityRegistered(String id);

    void registerFormalActivity(String id, String name, String description);
}
