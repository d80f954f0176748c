package com.ixnovia.plaant.desk;

import java.io.Serializable;

/**
 *Pomocná instance pro určení hodnoty reference.
 */
public class ReferenceValue implements Serializable {
    private String referenceFieldName;
    private Object value;
    
    /**
     * Pairs a reference field name with its value. Both are fixed at construction.
     */
    public ReferenceValue(String referenceFieldName,Object value) {
        this.referenceFieldName = referenceFieldName;
        this.value = value;
    }
    
    /**
     * @return Returns the referenceFieldName.
     */
    public String getReferenceFieldName() {
        return referenceFieldName;
    }
    
    public String toString() {
        return "name="+referenceFieldName+",value="+value;
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof ReferenceValue) {
            ReferenceValue refVal = (ReferenceValue)obj;
            // Equal only when both name and value are equal. The other instance's name is
            // dereferenced; a null value equals only a null value.
            return refVal.getReferenceFieldName().equals(referenceFieldName)
                    && (refVal.getValue() == null ? value == null : refVal.getValue().equals(value));
        }
        return false;
    }
    
    public int hashCode() {
        int nameHash = referenceFieldName == null ? 0 : referenceFieldName.hashCode();
        return 31 * nameHash + (value == null ? 0 : value.hashCode());
    }
    
    public Object getValue() {
        return value;
    }
    
}
