/*
 * Base of model members. It only stores the member name a subclass gives it.
 */
package com.ixnovia.model;

import java.io.Serializable;

/**
 * A member of a classifier.
 */
public abstract class Feature implements Serializable {

    private final String name;

    protected Feature(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
