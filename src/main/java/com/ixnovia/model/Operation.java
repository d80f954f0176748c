package com.ixnovia.model;

/**
 * An operation called by a call event; its parameters are attributes.
 */
public class Operation extends Feature {

    private final Attribute[] parameters;

    public Operation(String name, Attribute[] parameters) {
        super(name);
        this.parameters = parameters;
    }

    public Attribute[] getParameters() {
        return parameters;
    }
}
