package com.ixnovia.active;

import java.io.InputStream;

/**
 * Holds the input of an activity while it is being edited.
 */
public interface ActivityEditor {
    InputStream getInputData();

    void setInputData(InputStream input);
}
