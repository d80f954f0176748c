package com.ixnovia.marshalling.objects;

import com.ixnovia.marshalling.Visitor;

/**
 * An object a {@link Visitor} can walk: accept visits the object itself, acceptChildren lets the
 * visitor go on to the objects it holds.
 */
public interface Visitable {

    void accept(Visitor visitor, Object data);

    void acceptChildren(Visitor visitor, Object data);
}
