package com.ixnovia.active;

/**
 * A registry of a container (of models or activities), known by its id.
 */
public interface Registry {
    String getId();
}
