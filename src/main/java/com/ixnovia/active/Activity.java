package com.ixnovia.active;

/**
 * Something that can be done on an Active. Activities are told apart by their id.
 */
public interface Activity {
    String getId();

    String getName();

    String getDescription();
}
