package com.ixnovia.plaant.www;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

/**
 * Represent the Plaant HTML submitted field form
 */

public class HtmlFormField {

    /**
     *  Field name
     */
    public String fieldName;


    /**
     *  PlaantUniqueKey in multicontainer form
     */
    public PlaantUniqueKey puk;


    /**
     *  Field string representation
     */
    public String value;


    /**
     *  Field byte representation
     */
    public byte[] binaryValue;


    /**
     * Create HTMLFormField object
     * @param fieldName field name
     * @param puk         PlaantKey in multicontainer form
     * @param value       Field string representation
     * @param binaryValue Field byte representation
     */
    public HtmlFormField(String fieldName, PlaantUniqueKey puk, String value, byte[] binaryValue) {
        this.fieldName = fieldName;
        // A null key marks a field that HtmlForm finds by name only.
        this.puk = puk;
        this.value = value;
        // The array is stored as given, not copied.
        this.binaryValue = binaryValue;
    }


    public String toString() {
        // binaryValue is left out of the text.
        return "[" + fieldName + "," + puk + "," + value + "]";
    }
}
