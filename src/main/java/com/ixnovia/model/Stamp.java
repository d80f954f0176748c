package com.ixnovia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Snapshot of the states a machine is in: the stamp of the machine holds a stamp for each active
 * state. Its expression is a state condition that holds exactly in these states.
 */
public class Stamp implements Serializable, Cloneable {

    private final String name;
    private List children = new ArrayList();

    public Stamp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addChild(Stamp child) {
        children.add(child);
    }

    /**
     * The names of the active states joined by " & ", e.g. "open".
     */
    public String getExpression() {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = children.iterator(); it.hasNext();) {
            if (sb.length() > 0) {
                sb.append(" & ");
            }
            sb.append(((Stamp) it.next()).getName());
        }
        return sb.toString();
    }

    /**
     * True if this stamp or one below it has the given name.
     */
    public boolean contains(String stateName) {
        if (name.equals(stateName)) {
            return true;
        }
        for (Iterator it = children.iterator(); it.hasNext();) {
            if (((Stamp) it.next()).contains(stateName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visits the stamps below this one depth first; each visit gets the result of the one before.
     */
    public Object acceptChildren(StampVisitor visitor, Object data) {
        Object ret = data;
        for (Iterator it = children.iterator(); it.hasNext();) {
            Stamp child = (Stamp) it.next();
            ret = visitor.visit(child, ret);
            ret = child.acceptChildren(visitor, ret);
        }
        return ret;
    }

    public Object clone() {
        try {
            Stamp s = (Stamp) super.clone();
            s.children = new ArrayList();
            for (Iterator it = children.iterator(); it.hasNext();) {
                s.children.add(((Stamp) it.next()).clone());
            }
            return s;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public String toString() {
        return getExpression();
    }
}
