/*
 * Describes one record type: its name, an optional parent name, the fields it declares itself
 * keyed by local name in insertion order, and an ordered list of unique key field names with a
 * flag marking the key transient. Key names may refer to inherited fields, since only names are
 * stored. merge lets later metadata add or replace fields as long as the parent name matches.
 */
package com.ixnovia.exchange.meta;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import com.ixnovia.plaant.sync.Field;

public class RecordMeta
        implements Serializable, Iterable<FieldMeta> {

    private static final String[] NO_KEYS = new String[0];
    private static final long serialVersionUID = -3294509410253843216L;
    private final String parent;
    private final String name;
    private boolean uniqueKeyIsTransient;
    /**
     * Re-adding a field with an existing name replaces the FieldMeta but keeps its first position,
     * since LinkedHashMap keeps insertion order on overwrite.
     */
    private LinkedHashMap<String, FieldMeta> fields = new LinkedHashMap<String, FieldMeta>();
    /**
     * Null means no key was set, which getUniqueKeySize reports as -1; an empty array gives 0
     * instead.
     */
    private String[] uniqueKey;

    public RecordMeta(String parent, String name) {
        super();
        this.parent = parent;
        this.name = name;
    }

    /**
     * Keeps the given array itself, not a copy, so later changes the caller makes to it show
     * through.
     */
    public void setUniqueKeys(String[] names) {
        this.uniqueKey = names;
    }

    public int getUniqueKeySize() {
        return uniqueKey == null ? -1 : uniqueKey.length;
    }

    /**
     * No range check: an index outside the key, or any index when no key is set, throws from the
     * array access.
     */
    public String getPartOfUniqueKey(int index) {
        return uniqueKey[index];
    }

    /**
     * Returns the name's position in the key; for example, key [code, region] gives 1 for region.
     * Returns -1 when the name is absent or no key is set, because the size is then -1 and the
     * loop never runs.
     */
    public int getIndexOfUniqueKey(String fieldName) {
        for (int i = 0; i < getUniqueKeySize(); i++) {
            if (fieldName.equals(getPartOfUniqueKey(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Fields are keyed by getName, so a duplicate name overwrites the earlier entry.
     */
    public FieldMeta addFieldMeta(FieldMeta fieldMeta) {
        fields.put(fieldMeta.getName(), fieldMeta);
        return fieldMeta;
    }

    public FieldMeta addSimpleField(String localName, String datatype) {
        FieldMeta fieldMeta = new FieldMeta(localName, Field.SIMPLE);
        fieldMeta.setDatatype(datatype);
        return addFieldMeta(fieldMeta);
    }

    public FieldMeta addReferenceField(String localName, String referencedDomainName) {
        return addReferenceField(localName, referencedDomainName, null);
    }

    public FieldMeta addReferenceField(String localName, String referencedDomainName, String relationship) {
        FieldMeta fieldMeta = new FieldMeta(localName, Field.REFERENCE);
        fieldMeta.setReferencedDomain(referencedDomainName);
        fieldMeta.setRelationship(relationship);
        return addFieldMeta(fieldMeta);
    }

    public FieldMeta addCompositeField(String localName, String referencedDomainName) {
        FieldMeta fieldMeta = new FieldMeta(localName, Field.COMPOSITE);
        fieldMeta.setReferencedDomain(referencedDomainName);
        return addFieldMeta(fieldMeta);
    }

    public FieldMeta addTableField(String localName, String referencedDomainName) {
        return addTableField(localName, referencedDomainName, null);
    }

    public FieldMeta addTableField(String localName, String referencedDomainName, String relationship) {
        FieldMeta fieldMeta = new FieldMeta(localName, Field.TABLE);
        fieldMeta.setReferencedDomain(referencedDomainName);
        fieldMeta.setRelationship(relationship);
        return addFieldMeta(fieldMeta);
    }

    public FieldMeta addBinaryField(String localName) {
        FieldMeta fieldMeta = new FieldMeta(localName, Field.BINARY);
        return addFieldMeta(fieldMeta);
    }

    public String getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public void setUniqueKeyTransient(boolean uniqueKeyIsTransient) {
        this.uniqueKeyIsTransient = uniqueKeyIsTransient;
    }

    public boolean isUniqueKeyTransient() {
        return uniqueKeyIsTransient;
    }

    public FieldMeta getDeclaredFieldMeta(String fieldName) {
        return fields.get(fieldName);
    }

    public Iterator<FieldMeta> iterator() {
        return fields.values().iterator();
    }

    /**
     * Passes when both are null or the same reference, or when s1 equals s2; for example, a null
     * s1 against a non-null s2 falls through and throws.
     */
    private static void check(String id, String s1, String s2) throws MetaChangeException {
        if (s1 == s2) {
            return;
        }

        if (s1 != null) {
            if (s1.equals(s2))
                return;
        }

        throw new MetaChangeException("'" + id + "' is not same");
    }

    /**
     * Only the parent name is checked; fields from changes are added or overwrite same-named ones,
     * while the name, key and transient flag of changes are ignored.
     */
    public void merge(RecordMeta changes) throws MetaChangeException {
        check("parent", parent, changes.getParent());

        for (FieldMeta change : changes) {
            addFieldMeta(change);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());
        String parent = getParent();
        if (parent != null) {
            sb.append(" extends ");
            sb.append(parent);
        }
        sb.append(" {");

        String delim = "";
        for (FieldMeta f : this) {
            sb.append(delim);
            sb.append(f);
            delim = ", ";
        }
        sb.append("}");

        // Example output: "B extends A {…}UKEY=[id]"; a record with no key ends in "UKEY=null"
        // directly after the brace.
        delim = "";
        if (uniqueKey == null) {
            sb.append("UKEY=null");
        } else {
            sb.append("UKEY=[");
            for (int i = 0; i < getUniqueKeySize(); i++) {
                sb.append(delim);
                sb.append(getPartOfUniqueKey(i));
                delim = ", ";
            }
            sb.append("]");
        }
        return sb.toString();
    }

    public String[] getUniqueKeyNames() {
        // Hands out a copy or the shared empty array, so callers cannot change the stored key
        // through the result.
        return uniqueKey == null ? NO_KEYS : uniqueKey.clone();
    }
}
