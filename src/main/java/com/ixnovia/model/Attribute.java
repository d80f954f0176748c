package com.ixnovia.model;

/**
 * A typed attribute of a signal, or a parameter of an operation, with an optional initial value.
 */
public class Attribute extends Feature {

    private final Classifier type;
    private final Expression initialValue;

    public Attribute(String name, Classifier type, Expression initialValue) {
        super(name);
        this.type = type;
        this.initialValue = initialValue;
    }

    public Classifier getType() {
        return type;
    }

    /**
     * Null when the model gives no initial value.
     */
    public Expression getInitialValue() {
        return initialValue;
    }
}
