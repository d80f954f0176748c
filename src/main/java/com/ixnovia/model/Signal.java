package com.ixnovia.model;

/**
 * A signal: a classifier whose attributes are the arguments a signal event carries.
 */
public class Signal extends Classifier {

    private final Feature[] features;

    public Signal(String name, Feature[] features) {
        super(name);
        this.features = features;
    }

    public Feature[] getFeature() {
        return features;
    }
}
