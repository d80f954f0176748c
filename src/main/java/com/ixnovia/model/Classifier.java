package com.ixnovia.model;

import java.io.Serializable;

/**
 * A named type of the model (int, String, a signal, ...).
 */
public class Classifier implements Serializable {

    private final String name;

    public Classifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
