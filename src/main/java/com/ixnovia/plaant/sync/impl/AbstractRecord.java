/*
 * Base record that supplies equality, a text dump, visitor traversal, lookup by name and typed
 * field access on top of the subclass's getFields, getField, getKey and getDomain. It also keeps a
 * per-record string property map, which DefaultMerger reads for flags such as forceInsert. The
 * typed getters all go through getField and the field's type tag, so they return null rather than
 * throwing on a mismatch.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.metadata.AnnotatedImpl;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;

import java.util.Properties;

/** Abstract base class for records */
public abstract class AbstractRecord extends AnnotatedImpl implements Record {

    /**
     * String-to-string properties held by this record instance; they take no part in equals or
     * hashCode.
     */
    protected Properties props = new Properties();

    /*************************************************************************
     * Object impl
     *************************************************************************/

    public int hashCode() {
        // Hashes only the domain's qualified name, so all records of one domain share a hash code
        // and hash tables tell them apart through equals.
        return getDomain().getQName().hashCode();
    }

    public boolean equals(final Object obj) {
        if (obj instanceof Record) {
            final Record other = (Record)obj;
            boolean sameKeyDomainAndName = getKey().equals(other.getKey()) && getDomain().equals(other.getDomain()) && getLocalName().equals(other.getLocalName());
            if (!sameKeyDomainAndName) return false;
            final Field[] flds1 = other.getFields();
            final Field[] flds2 = getFields();
            // Fields are compared position by position, so the same fields in a different order
            // make the records unequal.
            if (flds2.length != flds1.length) return false;
            for (int i = 0; i < flds2.length; i ++) {
                if (!flds2[i].equals(flds1[i])) return false;
            }
            return true;
        }
        return false;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Record:\n");
        sb.append(" Domain:" + getDomain ().getQName () + "\n");
        sb.append(" Unique key:\n");
        final Field[] ukfs = getKey().getFields();
        for (int i = 0; i < ukfs.length; i++) {
            final Field ukf= ukfs[i];
            sb.append("  " + ukf.toString() + "\n");
        }

        sb.append(" Fields:\n");
        final Field[] fields = getFields();
        for (int i = 0; i < fields.length; i ++) {
            final Field field = fields[i];
            sb.append("  " + field.toString() + "\n");
        }

        return sb.toString();
    }

    /*************************************************************************
     * Record impl
     *************************************************************************/

    public Object acceptFields(final FieldVisitor fv, Object data) {
        final Field[] flds = getFields();
        // Each field's accept returns the value handed to the next field, so the result is what
        // the last field returned, or the original data when there are no fields.
        for (int i = 0; i < flds.length; i ++) {
            final Field fld = flds[i];
            data = fld.accept(fv, data);
        }
        return data;
    }

    public boolean isTransient() {
        return false;
    }

    public boolean hasField(final String name) {
        final Field[] flds = getFields();
        for (int i = 0; i < flds.length; i ++) {
            final Field fld = flds[i];
            // Linear scan by local name; names are compared exactly, case included.
            if (fld.getLocalName().equals(name)) return true;
        }
        return false;
    }

    public String getProperty(final String name) {
        return props.getProperty(name);
    }

    public void putProperty(final String name, final String value) {
        props.setProperty(name, value);
    }

    public CompositeField getCompositeField(final String fieldId) {
        final Field field = getField(fieldId);
        // The type tag decides, so asking for the wrong kind, for example getSimpleField on a
        // reference field, gives null instead of a ClassCastException.
        if (field != null && field.getType() == Field.COMPOSITE) return (CompositeField)field;
        return null;
    }

    public ReferenceField getReferencedField(final String fieldId) {
        final Field field = getField(fieldId);
        if (field != null && field.getType() == Field.REFERENCE) return (ReferenceField)field;
        return null;
    }

    public SimpleField getSimpleField(final String fieldId) {
        final Field field = getField(fieldId);
        if (field != null && field.getType() == Field.SIMPLE) return (SimpleField)field;
        return null;
    }

    public TableField getTableField(final String fieldId) {
        final Field field = getField(fieldId);
        if (field != null && field.getType() == Field.TABLE) return (TableField)field;
        return null;
    }

    public BinaryField getBinaryField(final String fieldId) {
        final Field field = getField(fieldId);
        if (field != null && field.getType() == Field.BINARY) return (BinaryField)field;
        return null;
    }

    public String[] getPropertyKeys() {
        // The cast holds because putProperty only stores String keys through setProperty.
        return (String[])props.keySet().toArray(new String[props.keySet().size()]);
    }
}
