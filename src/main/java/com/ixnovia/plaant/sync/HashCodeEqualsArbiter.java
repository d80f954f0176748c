/*
 * Gives UniqueKey values content-based hashCode and equals, so separately built keys with the same
 * domain and field values match in hash collections. The static helpers recurse: a field array is
 * hashed and compared by its domain qname and its fields. A field is hashed and compared by its
 * domain, local name and value, descending into nested keys for reference, composite and table
 * fields. Field order within an array does not matter, but the order of keys in a table does.
 */
package com.ixnovia.plaant.sync;

import java.io.Serializable;

/**
 * Wraps a unique key and implements equals and hashCode for it
 * by recursively comparing the fields of the key.
 */
public final class HashCodeEqualsArbiter implements Serializable {

    private static final long serialVersionUID = -1609309951340112139L;
    /**
     * Not final, so setKey can retarget the wrapper. Changing it while the wrapper is a key in a
     * hash map makes that entry unreachable.
     */
    private UniqueKey key;

    public HashCodeEqualsArbiter(UniqueKey key) {
        this.key = key;
    }

    /**
     * Package-private, so only this package can repoint the wrapper, as UniqueKeyMap does with its
     * per-thread query wrapper.
     */
    void setKey(UniqueKey key) {
        this.key = key;
    }

    public UniqueKey getKey() {
        return key;
    }

    /**
     * Returns hash code of the wrapped unique key.
     *
     * @return hash code value of this HashCodeEqualsArbiter.
     */
    public int hashCode() {
        // A null key hashes to 0, and fieldArraysAreEqual treats two null keys as equal.
        return fieldArrayHashCode(key);
    }

    /**
     * Compares specified object with this object for equality. Returns true if and only if the specified object is also
     * a HashCodeEqualsArbiter and both keys are considered equal.
     *
     * @return true if and only if the specified object represents a key equal to this key.
     */
    public boolean equals(Object obj) {
        if (obj instanceof HashCodeEqualsArbiter) {
            HashCodeEqualsArbiter other = (HashCodeEqualsArbiter) obj;
            return fieldArraysAreEqual(key, other.key);
        } else {
            return false;
        }
    }

    /**
     * A null domain hashes to 0, consistent with domainsAreEqual treating two nulls as equal.
     */
    public static int getDomainHashCode(Domain domain) {
        if (domain != null) {
            String name = domain.getQName();
            return name.hashCode();
        } else {
            return 0;
        }
    }

    /**
     * Compares only by qualified name, so two distinct Domain objects with the same qname count as
     * equal.
     */
    public static boolean domainsAreEqual(Domain a, Domain b) {
        if (a == b) {
            return true;
        } else if (a != null && b != null) {
            return a.getQName().equals(b.getQName());
        } else {
            return false;
        }
    }

    public static int getFieldHashCode(Field field) {
        if (field != null) {
            Domain domain = field.getDomain();
            int domainHashCode = getDomainHashCode(domain);

            int nameHashCode = field.getLocalName().hashCode();

            Object value = field.getValue();
            int valueHashCode;
            // Each value is hashed the same way fieldsAreEqual compares it: nested keys by
            // content, and any other value by its own hashCode. This keeps equal fields at equal
            // hashes.
            switch (field.getType()) {
                case Field.REFERENCE:
                case Field.COMPOSITE:
                    UniqueKey key = (UniqueKey) value;
                    valueHashCode = fieldArrayHashCode(key);
                    break;

                case Field.TABLE:
                    // Tables are hashed by the content of their keys, in order, matching
                    // fieldsAreEqual.
                    valueHashCode = 0;
                    if (value != null) {
                        UniqueKey[] keys = (UniqueKey[]) value;
                        for (int i = 0; i < keys.length; i++) {
                            valueHashCode = 31 * valueHashCode + fieldArrayHashCode(keys[i]);
                        }
                    }
                    break;

                default:
                    valueHashCode = (value == null ? 0 : value.hashCode());
                    break;
            }

            // Example: a domain hash of 1, name hash of 2 and value hash of 3 give 1 + 74 + 4107 =
            // 4182. Overflow simply wraps around.
            return domainHashCode + 37 * nameHashCode + 37 * 37 * valueHashCode;
        } else {
            return 0;
        }
    }

    public static boolean fieldsAreEqual(Field a, Field b) {
        if (a == b) {
            return true;
        } else if (a != null && b != null) {
            if (!domainsAreEqual(a.getDomain(), b.getDomain())) {
                return false;
            } else if (!a.getLocalName().equals(b.getLocalName())) {
                return false;
            } else {
                int type = a.getType();
                if (type != b.getType()) {
                    return false;
                } else {
                    Object aValue = a.getValue();
                    Object bValue = b.getValue();
                    // The same object, or both values null, counts as equal before any cast is
                    // attempted.
                    if (aValue == bValue) {
                        return true;
                    } else if (aValue == null || bValue == null) {
                        return false;
                    } else if (type == Field.REFERENCE || type == Field.COMPOSITE) {
                        return fieldArraysAreEqual((UniqueKey) aValue, (UniqueKey) bValue);
                    } else if (type == Field.TABLE) {
                        // Table keys are compared position by position, so the same keys in a
                        // different order are not equal.
                        UniqueKey ka[] = (UniqueKey[]) aValue, kb[] = (UniqueKey[]) bValue;
                        if (ka.length != kb.length) {
                            return false;
                        } else {
                            for (int i = 0; i < ka.length; i++) {
                                if (!fieldArraysAreEqual(ka[i], kb[i])) {
                                    return false;
                                }
                            }
                            return true;
                        }
                    } else {
                        return aValue.equals(bValue);
                    }
                }
            }
        } else {
            return false;
        }
    }

    public static int fieldArrayHashCode(FieldArray fieldArray) {
        if (fieldArray != null) {
            // Starts from the domain's qname hash, so here the array must have a non-null domain.
            int h = fieldArray.getDomain().getQName().hashCode();
            Field[] fields = fieldArray.getFields();
            for (int j = 0; j < fields.length; j++) {
                Field sfield = fields[j];
                // XOR makes the result independent of field order, matching fieldArraysAreEqual,
                // which looks fields up by name.
                h ^= getFieldHashCode(sfield);
            }
            // 0 is reserved for a null field array
            return (h == 0 ? -1 : h);
        } else {
            return 0;
        }
    }

    public static boolean fieldArraysAreEqual(FieldArray a, FieldArray b) {
        if (a == b) {
            return true;
        } else if (a != null && b != null) {
            // Different domains => Different FieldArrays
            if (!domainsAreEqual(a.getDomain(), b.getDomain())) {
                return false;
            }
            Field[] myFields = a.getFields();
            // Checking the counts first lets the loop search only from a into b.
            if (myFields.length != b.getFields().length) {
                return false;
            }
            for (int j = 0; j < myFields.length; j++) {
                Field myField = myFields[j];
                String localName = myField.getLocalName();
                if (!b.hasField(localName)) {
                    return false;
                } else {
                    Field yourField = b.getField(localName);
                    if (!fieldsAreEqual(myField, yourField)) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
