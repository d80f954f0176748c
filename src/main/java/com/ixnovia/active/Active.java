package com.ixnovia.active;

/**
 * An object that activities can be run on. It is known by its id.
 */
public interface Active {
    Object getId();
}
