package com.ixnovia.marshalling;

/**
 * Visits marshallable objects; see {@link com.ixnovia.marshalling.objects.Visitable}.
 */
public interface Visitor {

    void visit(Object object, Object data);
}
