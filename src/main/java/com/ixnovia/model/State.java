package com.ixnovia.model;

import com.ixnovia.model.impl.DefaultModelVisitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A state of a model. The top state of a machine holds the states of the machine as its children.
 */
public class State implements Serializable {

    private final String name;
    private final List children = new ArrayList();

    public State(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addChild(State child) {
        children.add(child);
    }

    /**
     * The child of the given name, null if there is none.
     */
    public State getChild(String childName) {
        for (Iterator it = children.iterator(); it.hasNext();) {
            State s = (State) it.next();
            if (s.getName().equals(childName)) {
                return s;
            }
        }
        return null;
    }

    public Object accept(DefaultModelVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    /**
     * Visits the children in model order, passing data to each; returns the result of the last.
     */
    public Object acceptChildren(DefaultModelVisitor visitor, Object data) {
        Object ret = data;
        for (Iterator it = children.iterator(); it.hasNext();) {
            ret = ((State) it.next()).accept(visitor, data);
        }
        return ret;
    }
}
