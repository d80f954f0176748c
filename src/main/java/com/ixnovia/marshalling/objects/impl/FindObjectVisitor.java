package com.ixnovia.marshalling.objects.impl;

import com.ixnovia.marshalling.Visitor;
import com.ixnovia.marshalling.objects.Visitable;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.DefaultMetadata;
import com.ixnovia.metadata.Metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the objects whose metadata annotation has the location of the metadata passed as
 * the visit data. The walk goes through all children.
 */
public class FindObjectVisitor implements Visitor {

    private final List result = new ArrayList();

    public void visit(Object object, Object data) {
        if (object instanceof Annotated) {
            Object annotation = ((Annotated) object).getAnnotation();
            if (annotation instanceof Metadata
                && ((Metadata) data).getLocation().equals(((Metadata) annotation).getLocation()))
                result.add(object);
        }
        if (object instanceof Visitable)
            ((Visitable) object).acceptChildren(this, data);
    }

    /**
     * The objects found, in the order of the walk.
     */
    public Object[] getResult() {
        return result.toArray();
    }

    public static Object[] findByLocation(Visitable root, String location) {
        FindObjectVisitor visitor = new FindObjectVisitor();
        root.accept(visitor, new DefaultMetadata(null, null, null, null, null, null, null, null, null, location));
        return visitor.getResult();
    }
}
