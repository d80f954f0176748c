/*
 * Recursive-descent parser that turns a state condition string into a StateCondition tree. parse
 * drives a Parser holding the text and a shared cursor pos. The or, and and not methods each
 * consume their own level and call the next tighter one, while parentheses and '!' recurse back
 * in. Both binary loops build left-nested nodes, so "a | b | c" becomes OR(OR(a,b),c).
 */
package com.ixnovia.model;

/**
 * Parses state condition expressions such as "open", "open | draft" or "!(closed &amp; paid)".
 * "|" binds weaker than "&amp;", which binds weaker than "!".
 */
public class StateConditionFactory {

    public static StateConditionFactory newInstance() {
        return new StateConditionFactory();
    }

    /**
     * Null is rejected here; an empty or blank string fails later in not with "State name
     * expected".
     */
    public StateCondition parse(String expression) throws StateConditionException {
        if (expression == null) {
            throw new StateConditionException("No state condition given");
        }
        Parser p = new Parser(expression);
        StateCondition c = p.or();
        // Anything left after the top-level or, such as the stray ')' in "a)", is reported with
        // its index.
        p.skipBlanks();
        if (p.pos < expression.length()) {
            throw new StateConditionException("Unexpected '" + expression.charAt(p.pos) + "' at " + p.pos + " in: " + expression);
        }
        return c;
    }

    private static class Parser {
        final String s;
        int pos;

        Parser(String s) {
            this.s = s;
        }

        void skipBlanks() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        boolean take(char c) {
            skipBlanks();
            if (pos < s.length() && s.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        StateCondition or() throws StateConditionException {
            StateCondition c = and();
            while (take('|')) {
                c = new StateCondition(StateCondition.OR, null, c, and());
            }
            return c;
        }

        StateCondition and() throws StateConditionException {
            StateCondition c = not();
            while (take('&')) {
                c = new StateCondition(StateCondition.AND, null, c, not());
            }
            return c;
        }

        StateCondition not() throws StateConditionException {
            if (take('!')) {
                // Recursing into not lets '!' stack, as in "!!a", and bind tighter than '&'.
                return new StateCondition(StateCondition.NOT, null, not(), null);
            }
            if (take('(')) {
                StateCondition c = or();
                if (!take(')')) {
                    throw new StateConditionException("Missing ')' at " + pos + " in: " + s);
                }
                return c;
            }
            skipBlanks();
            int start = pos;
            // Names are runs of letters, digits, '_' and '.'; in "open&paid" the scan stops at '&'
            // with pos 4.
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_' || s.charAt(pos) == '.')) {
                pos++;
            }
            if (start == pos) {
                throw new StateConditionException("State name expected at " + pos + " in: " + s);
            }
            return new StateCondition(StateCondition.NAME, s.substring(start, pos), null, null);
        }
    }
}
