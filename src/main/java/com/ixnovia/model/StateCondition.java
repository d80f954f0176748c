package com.ixnovia.model;

import java.io.Serializable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A parsed state condition: names joined by "&amp;", "|", "!" and parentheses. A name holds when
 * the valuation says so; probing a stamp lets a name hold when the stamp is in that state.
 */
public class StateCondition implements Serializable {

    /**
     * Tells whether a name of the condition holds.
     */
    public interface Valuation {
        boolean holds(String name);
    }

    static final int NAME = 0;
    static final int NOT = 1;
    static final int AND = 2;
    static final int OR = 3;

    final int op;
    final String name;
    final StateCondition left;
    final StateCondition right;

    StateCondition(int op, String name, StateCondition left, StateCondition right) {
        this.op = op;
        this.name = name;
        this.left = left;
        this.right = right;
    }

    public boolean evaluate(Valuation v) {
        switch (op) {
            case NAME:
                return v.holds(name);
            case NOT:
                return !left.evaluate(v);
            case AND:
                return left.evaluate(v) && right.evaluate(v);
            default:
                return left.evaluate(v) || right.evaluate(v);
        }
    }

    /**
     * True when the condition holds in the states of the stamp; a null stamp is in no state.
     */
    public boolean probe(final Stamp stamp) {
        return evaluate(new Valuation() {
            public boolean holds(String n) {
                return stamp != null && stamp.contains(n);
            }
        });
    }

    /**
     * The condition with each name replaced by its text in the bundle under prefix+name; a name
     * missing from the bundle stays as it is.
     */
    public String localize(ResourceBundle bundle, String prefix) {
        switch (op) {
            case NAME:
                try {
                    return bundle.getString(prefix + name);
                } catch (MissingResourceException e) {
                    return name;
                }
            case NOT:
                return "!" + left.localizeOperand(bundle, prefix, NOT);
            case AND:
                return left.localizeOperand(bundle, prefix, AND) + " & " + right.localizeOperand(bundle, prefix, AND);
            default:
                return left.localizeOperand(bundle, prefix, OR) + " | " + right.localizeOperand(bundle, prefix, OR);
        }
    }

    private String localizeOperand(ResourceBundle bundle, String prefix, int parentOp) {
        String s = localize(bundle, prefix);
        // an operand binding weaker than its parent needs parentheses
        if ((op == AND || op == OR) && op > parentOp) {
            return "(" + s + ")";
        }
        return s;
    }
}
