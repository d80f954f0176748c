package com.ixnovia.metadata;

import java.util.Date;

/**
 * Describes an object: its name, description and subject, who made it and when, and the location
 * (a URI) that identifies the described object among others.
 */
public interface Metadata {

    String getName();

    String getDescription();

    String getSubject();

    String getAuthor();

    String getVendor();

    Date getDate();

    String getType();

    String getVersion();

    String getCopyright();

    String getLocation();
}
