package com.ixnovia.plaant.dbdef;

/**
 * Exception thrown by xml data parsers if format is not correct.
 * Exception contains 'error code' to retrieve reason of error.
 *
 */
public class XmlDataException extends Exception {

    /**
     * These are the known codes, but the constructor accepts any int.
     */
    public static final int MISSING_REQUIRED_ELEMENT = 1;
    public static final int MISSING_REQUIRED_ATTRIBUTE = 2;
    public static final int TYPE_MISMATCH = 3;

    public int error;
    public String xmlSource;
    public String tagName;
    public String attrName;

    public XmlDataException(int errCode, String src, String tag, String attr) {
        // A null tag or attr shows as empty in the message, e.g. "XmlDataException #2 (src,
        // tag:row, attr:)". A null src prints as "null".
        super("XmlDataException #" + errCode + " (" + src + ", tag:" + (tag == null ? "" : tag) + ", attr:" + (attr == null ? "" : attr) + ")");
        this.xmlSource = src;
        this.error = errCode;
        this.tagName = tag;
        this.attrName = attr;
    }

    public int getErrorCode() {
        return this.error;
    }
}
