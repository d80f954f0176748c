/*
 * Holds the ten metadata values passed to the constructor and returns each unchanged from its
 * getter. Nothing is computed, checked or defaulted, so any of them may be null. All fields are
 * final, and the object can be serialized with its values.
 */
package com.ixnovia.metadata;

import java.io.Serializable;
import java.util.Date;

/**
 * Metadata with fixed values given to the constructor.
 */
public class DefaultMetadata implements Metadata, Serializable {

    static final long serialVersionUID = 1001L;

    private final String name;
    private final String description;
    private final String subject;
    private final String author;
    private final String vendor;
    private final Date date;
    private final String type;
    private final String version;
    private final String copyright;
    private final String location;

    /**
     * Arguments are stored in the order given, and none is checked. Most are Strings, so swapping
     * two at a call site still compiles.
     */
    public DefaultMetadata(String name, String description, String subject, String author,
                           String vendor, Date date, String type, String version,
                           String copyright, String location) {
        this.name = name;
        this.description = description;
        this.subject = subject;
        this.author = author;
        this.vendor = vendor;
        this.date = date;
        this.type = type;
        this.version = version;
        this.copyright = copyright;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSubject() {
        return subject;
    }

    public String getAuthor() {
        return author;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * Returns the same Date instance the constructor got, so a caller that changes it changes this
     * metadata too.
     */
    public Date getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getLocation() {
        return location;
    }
}
