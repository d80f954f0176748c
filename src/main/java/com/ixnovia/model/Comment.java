package com.ixnovia.model;

import java.io.Serializable;

/**
 * A comment attached to a model element.
 */
public class Comment implements Serializable {

    private final String body;

    public Comment(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
