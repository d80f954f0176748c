package com.ixnovia.model;

import java.io.Serializable;

/**
 * An expression of the model, kept as its source text.
 */
public class Expression implements Serializable {

    private final String body;

    public Expression(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
