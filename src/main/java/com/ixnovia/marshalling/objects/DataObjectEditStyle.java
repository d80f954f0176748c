package com.ixnovia.marshalling.objects;

/**
 * Style of a data object shown as a table: the headers of the annotation and value columns.
 */
public class DataObjectEditStyle extends Style {

    static final long serialVersionUID = 1001L;

    private String annotationHeader;

    private String valuesHeader;

    public void setAnnotationHeader(String annotationHeader) {
        this.annotationHeader = annotationHeader;
    }

    public void setValuesHeader(String valuesHeader) {
        this.valuesHeader = valuesHeader;
    }
}
