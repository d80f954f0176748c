package com.ixnovia.metadata;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Metadata whose name, description and subject are localized. They are read from the resource
 * bundle named after the class with the suffix "Bundle" (for example FooMetadataBundle and
 * FooMetadataBundle_cs_CZ for FooMetadata), usually an {@link I18NMetadataBundle}, in the default
 * locale.
 */
public abstract class I18NMetadata implements Metadata, Serializable {

    static final long serialVersionUID = 1001L;

    private final String author;
    private final String vendor;
    private final Date date;
    private final String type;
    private final String version;
    private final String copyright;

    public I18NMetadata(String author, String vendor, Date date, String type, String version,
                        String copyright) {
        this.author = author;
        this.vendor = vendor;
        this.date = date;
        this.type = type;
        this.version = version;
        this.copyright = copyright;
    }

    private String getBundleString(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle(getClass().getName() + "Bundle",
                                                         Locale.getDefault(), getClass().getClassLoader());
        return bundle.getString(key);
    }

    public String getName() {
        return getBundleString(I18NMetadataBundle.NAME);
    }

    public String getDescription() {
        return getBundleString(I18NMetadataBundle.DESCRIPTION);
    }

    public String getSubject() {
        return getBundleString(I18NMetadataBundle.SUBJECT);
    }

    public String getAuthor() {
        return author;
    }

    public String getVendor() {
        return vendor;
    }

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
}
