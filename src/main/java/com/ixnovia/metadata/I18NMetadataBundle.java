package com.ixnovia.metadata;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * Resource bundle holding the localized texts of an {@link I18NMetadata}. Subclasses set them in
 * their constructor; a text left unset is taken from the parent bundle.
 */
public abstract class I18NMetadataBundle extends ResourceBundle {

    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String SUBJECT = "subject";

    private String name;
    private String description;
    private String subject;

    protected void setName(String name) {
        this.name = name;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    protected void setSubject(String subject) {
        this.subject = subject;
    }

    protected Object handleGetObject(String key) {
        if (NAME.equals(key))
            return name;
        if (DESCRIPTION.equals(key))
            return description;
        if (SUBJECT.equals(key))
            return subject;
        return null;
    }

    public Enumeration getKeys() {
        return Collections.enumeration(Arrays.asList(new String[] { NAME, DESCRIPTION, SUBJECT }));
    }
}
