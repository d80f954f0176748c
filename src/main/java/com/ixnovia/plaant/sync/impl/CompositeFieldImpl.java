/*
 * A reference field that reports the COMPOSITE type tag and sends visitors to their composite
 * overload; its composite domain is the referenced domain, getCompositeRecord returns null and
 * clone always throws.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;

/** Composite field implementation
 *
 */
public class CompositeFieldImpl extends ReferenceFieldImpl implements CompositeField {

    public int getType() {
        return COMPOSITE;
    }

    public Object accept(final FieldVisitor fv, final Object data) {
        return fv.visit(this, data);
    }

    /** This class cannot be cloned */
    public Object clone() {
        throw new UnsupportedOperationException("");
    }

    public Record getCompositeRecord() {
        return null;
    }

    public Domain getCompositeRecordDomain() {
        return getReferencedDomain();
    }
}
