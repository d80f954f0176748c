package com.ixnovia.plaant.sync;

public interface SimpleField extends Field {

    /**
     * @param value may be <code>null</code>.
     */
    void setValue(Object value);

    /**
     * Dispatch on the result with Datatype.accept and a Datatypes.Visitor.
     */
    Datatypes.Datatype getDataType();
}
