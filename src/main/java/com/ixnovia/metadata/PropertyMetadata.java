package com.ixnovia.metadata;

import java.util.Date;
import java.util.Properties;

/**
 * Metadata that also gives access to a property table. The table is kept, not copied, so later
 * changes to it show through.
 */
public class PropertyMetadata extends DefaultMetadata {

    static final long serialVersionUID = 1001L;

    private final Properties properties;

    public PropertyMetadata(String name, String description, String subject, String author,
                            String vendor, Date date, String type, String version,
                            String copyright, String location, Properties properties) {
        super(name, description, subject, author, vendor, date, type, version, copyright, location);
        this.properties = properties;
    }

    public Object getProperty(Object key) {
        return properties.get(key);
    }
}
