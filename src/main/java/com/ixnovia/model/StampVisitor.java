package com.ixnovia.model;

/**
 * Visitor of the stamps below a stamp.
 */
public abstract class StampVisitor {

    public abstract Object visit(Stamp s, Object data);
}
