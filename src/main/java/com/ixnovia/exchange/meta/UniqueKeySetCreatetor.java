/*
 * Collects the local names of a unique key's fields into a set by visiting them: simple, reference
 * and composite fields add their local name, while table and binary fields throw RuntimeException.
 * The set travels as the visitor argument, so the shared visitor instance keeps no state of its
 * own.
 */
package com.ixnovia.exchange.meta;

import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.HashSet;
import java.util.Set;

public class UniqueKeySetCreatetor
        implements FieldVisitor {

    private static UniqueKeySetCreatetor INSTANCE = new UniqueKeySetCreatetor();

    /**
     * Returns a new HashSet on each call; two key fields with the same local name collapse into
     * one entry.
     */
    public static Set<String> createUniqueKeySet(UniqueKey key) {

        Set<String> set = new HashSet<String>();
        key.acceptFields(INSTANCE, set);

        return set;
    }

    public Object visit(SimpleField sf, Object pkeySet) {
        ((Set<String>) pkeySet).add(sf.getLocalName());
        return pkeySet;
    }

    public Object visit(ReferenceField rf, Object pkeySet) {
        ((Set<String>) pkeySet).add(rf.getLocalName());
        return pkeySet;
    }

    public Object visit(CompositeField cf, Object pkeySet) {
        ((Set<String>) pkeySet).add(cf.getLocalName());
        return pkeySet;
    }

    public Object visit(TableField tf, Object pkeySet) {
        throw new RuntimeException("Unsupported operation: TableField as part of unique key");
    }

    public Object visit(BinaryField bf, Object pkeySet) {
        throw new RuntimeException("Unsupported operation: BinaryField as part of unique key");
    }

}
