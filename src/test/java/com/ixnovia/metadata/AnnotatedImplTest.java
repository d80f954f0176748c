/*
 * Exercises annotation storage and change notification, using ReferenceFieldImpl as the concrete
 * Annotated. One test records each onSet call to check the namespace and the old and new values
 * delivered, and that removing the listener stops delivery. The other checks that a clone gets its
 * own annotation table.
 */
package com.ixnovia.metadata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ixnovia.plaant.sync.impl.ReferenceFieldImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AnnotatedImplTest {

    /** Each annotation set on a field reaches its listener with the old and new values. */
    @Test
    public void testAnnotationsReachListener() {
        ReferenceFieldImpl field = new ReferenceFieldImpl();
        // Each event is stored as an array in the order of onSet's parameters, which is the order
        // the assertArrayEquals calls compare against.
        final List events = new ArrayList();
        AnnotatedListener l = new AnnotatedListener() {
            public void onSet(Annotated source, String namespace, Object old, Object annot) {
                events.add(new Object[] { source, namespace, old, annot });
            }
        };
        field.addAnnotatedListener(l);

        // Set without a namespace, the event carries a null namespace and a null old value, and
        // getNamespaces later still lists only "ns".
        field.setAnnotation("first");
        field.setAnnotation("ns", "a");
        field.setAnnotation("ns", "b");
        field.removeAnnotatedListener(l);
        // Made after the listener is removed, so it is not recorded and the event count stays at
        // three.
        field.setAnnotation("ignored");

        assertEquals(3, events.size());
        assertArrayEquals(new Object[] { field, null, null, "first" }, (Object[]) events.get(0));
        assertArrayEquals(new Object[] { field, "ns", "a", "b" }, (Object[]) events.get(2));
        assertEquals("b", field.getAnnotation("ns"));
        assertArrayEquals(new String[] { "ns" }, field.getNamespaces());
    }

    /** A clone keeps the annotations but gets its own table. */
    @Test
    public void testCloneHasOwnAnnotations() {
        ReferenceFieldImpl field = new ReferenceFieldImpl();
        field.setAnnotation("ns", "a");
        ReferenceFieldImpl copy = (ReferenceFieldImpl) field.clone();
        // Clearing the copy's entry must leave the original at "a"; a shared table would clear
        // both.
        copy.setAnnotation("ns", null);

        assertEquals("a", field.getAnnotation("ns"));
        assertNull(copy.getAnnotation("ns"));
        assertSame(copy, copy.getAnnotatedObject());
    }
}
