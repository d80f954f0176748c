/*
 * Turns an expression string into a tree by recursive descent and then evaluates the tree, two
 * phases that interpret runs back to back. The lexer keeps one token of lookahead in tokType,
 * tokText and tokValue, reading characters through a PushbackReader so peek can see the next
 * character without consuming it, while pos counts consumed characters for error messages. Each
 * parse method handles one precedence level and calls the next tighter one, building Literal,
 * Unary, Binary and DateCall nodes, and eval on the root walks them. interpret must run before
 * getReturnedObject, which wraps the plain Java result for marshalling.
 */
package com.ixnovia.repository.rscript;

import com.ixnovia.marshalling.MarshallingUtils;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Interpreter of the small expression language used for initial values in the repository (UML
 * attribute initial values). An expression is built of integer, double, string ("..." with
 * backslash escapes) and boolean literals, the function date() or date("yyyy-MM-dd"), parentheses,
 * the arithmetic operators + - * / % (+ joins strings), the comparisons == != < <= > >= and the
 * logical operators && || !. The value is returned as a marshalling value object.
 */
public class Interpreter {

    /**
     * Token kinds held in tokType; OP covers operators, parentheses and the semicolon.
     */
    private static final int EOF = 0;
    private static final int NUMBER = 1;
    private static final int STRING = 2;
    private static final int IDENT = 3;
    private static final int OP = 4;

    private final String source;
    /**
     * Created anew by each interpret call, so the same Interpreter can be run again over its
     * source.
     */
    private PushbackReader in;

    private int tokType;
    private String tokText;
    /**
     * Literal value of the current token: an Integer or Double for NUMBER, the unescaped String
     * for STRING, null for every other kind.
     */
    private Object tokValue;
    /**
     * Count of characters consumed so far; peek does not advance it, so an error position points
     * just past the last character read.
     */
    private int pos;

    /**
     * Plain Java value of the last evaluation: an Integer, Double, Boolean, Date or String, the
     * only kinds the nodes produce.
     */
    private Object result;
    private boolean interpreted;

    public Interpreter(String source) {
        this.source = source;
    }

    /**
     * Parses the whole source, then evaluates it. The value is kept for getReturnedObject.
     */
    public void interpret() throws IOException, ParseException, InterpreterException {
        in = new PushbackReader(new StringReader(source == null ? "" : source));
        pos = 0;
        // Primes the one-token lookahead that every parse method expects to find already filled.
        next();
        Node root = parseOr();
        // One trailing semicolon is allowed; a second one, as in 1;;, reaches the EOF check below
        // and is rejected.
        if (tokType == OP && ";".equals(tokText)) {
            next();
        }
        if (tokType != EOF) {
            throw new ParseException("Unexpected '" + tokText + "' at " + pos + " in: " + source);
        }
        // Evaluation starts only after the whole text has parsed, so a syntax error anywhere means
        // nothing is evaluated.
        result = root.eval();
        interpreted = true;
    }

    /**
     * Returns the value of the interpreted expression as a marshalling object: an integer, double,
     * boolean, string or date object.
     */
    public Object getReturnedObject() {
        if (!interpreted) {
            throw new IllegalStateException("interpret() has not been called");
        }
        if (result instanceof Integer) {
            return MarshallingUtils.newIntegerObject(((Integer)result).intValue());
        }
        if (result instanceof Double) {
            return MarshallingUtils.newDoubleObject(((Double)result).doubleValue());
        }
        if (result instanceof Boolean) {
            return MarshallingUtils.getBooleanObject(((Boolean)result).booleanValue());
        }
        if (result instanceof Date) {
            return MarshallingUtils.newDateObject((Date)result);
        }
        // Any other result is a String, since eval yields only the five kinds checked here.
        return MarshallingUtils.newStringObject((String)result);
    }

    ////////////////////////////////////////////////////////// lexer

    private int read() throws IOException {
        // Only read advances pos, and end of input (-1) is not counted.
        int c = in.read();
        if (c != -1) {
            pos++;
        }
        return c;
    }

    /**
     * Reads one character and pushes it back, so the next read returns it again; -1 is not pushed
     * back and stays the answer at end of input.
     */
    private int peek() throws IOException {
        int c = in.read();
        if (c != -1) {
            in.unread(c);
        }
        return c;
    }

    /**
     * Reads the next token into tokType, tokText and tokValue after skipping whitespace; at end of
     * input it sets EOF with a readable tokText for error messages.
     */
    private void next() throws IOException, ParseException {
        int c = read();
        while (c != -1 && Character.isWhitespace((char)c)) {
            c = read();
        }
        tokValue = null;
        if (c == -1) {
            tokType = EOF;
            tokText = "end of expression";
            return;
        }
        StringBuffer sb = new StringBuffer();
        // A number starts with a digit, or with a dot directly followed by a digit, so .5 is the
        // double 0.5, while a lone dot falls through to the operator check and is rejected.
        if (Character.isDigit((char)c) || (c == '.' && Character.isDigit((char)peek()))) {
            boolean real = c == '.';
            sb.append((char)c);
            while (true) {
                int p = peek();
                if (p != -1 && Character.isDigit((char)p)) {
                    sb.append((char)read());
                } else if (p == '.' && !real) {
                    real = true;
                    sb.append((char)read());
                } else if ((p == 'e' || p == 'E') && sb.indexOf("e") < 0) {
                    real = true;
                    sb.append('e');
                    read();
                    p = peek();
                    if (p == '+' || p == '-') {
                        sb.append((char)read());
                    }
                } else {
                    break;
                }
            }
            tokType = NUMBER;
            tokText = sb.toString();
            try {
                // Integer is used unless a dot or exponent was seen; 2147483647 still fits,
                // 2147483648 overflows int and is reported as a bad number, and so is 1e with no
                // exponent digits.
                tokValue = real ? (Object)new Double(tokText) : (Object)new Integer(tokText);
            } catch (NumberFormatException e) {
                throw new ParseException("Bad number '" + tokText + "' at " + pos);
            }
            return;
        }
        // A string literal runs to the next unescaped quote; the quotes are dropped and only the
        // five escapes below are accepted.
        if (c == '"') {
            while (true) {
                c = read();
                if (c == -1) {
                    throw new ParseException("Unterminated string at " + pos + " in: " + source);
                }
                if (c == '"') {
                    break;
                }
                if (c == '\\') {
                    // A backslash at end of input reads -1, which falls to the default branch and
                    // is reported as a bad escape.
                    c = read();
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case '"': sb.append('"'); break;
                        case '\\': sb.append('\\'); break;
                        default:
                            throw new ParseException("Bad escape at " + pos + " in: " + source);
                    }
                } else {
                    sb.append((char)c);
                }
            }
            tokType = STRING;
            tokText = sb.toString();
            tokValue = tokText;
            return;
        }
        // Identifiers follow Java's identifier rules; the parser gives meaning only to true, false
        // and date.
        if (Character.isJavaIdentifierStart((char)c)) {
            sb.append((char)c);
            while (peek() != -1 && Character.isJavaIdentifierPart((char)peek())) {
                sb.append((char)read());
            }
            tokType = IDENT;
            tokText = sb.toString();
            return;
        }
        sb.append((char)c);
        int p = peek();
        // Two-character operators are matched greedily: <= is one token, while < followed by a
        // space and = gives two tokens and then fails, because a lone = is not allowed.
        if ((c == '=' || c == '!' || c == '<' || c == '>') && p == '=') {
            sb.append((char)read());
        } else if ((c == '&' && p == '&') || (c == '|' && p == '|')) {
            sb.append((char)read());
        } else if ("+-*/%()!<>;".indexOf(c) < 0) {
            throw new ParseException("Unexpected character '" + (char)c + "' at " + pos + " in: " + source);
        }
        tokType = OP;
        tokText = sb.toString();
    }

    private boolean isOp(String op) {
        return tokType == OP && op.equals(tokText);
    }

    /**
     * Consumes the required operator token or fails, naming what was found instead.
     */
    private void expect(String op) throws IOException, ParseException {
        if (!isOp(op)) {
            throw new ParseException("Expected '" + op + "' but found '" + tokText + "' at " + pos + " in: " + source);
        }
        next();
    }

    ////////////////////////////////////////////////////////// parser

    private Node parseOr() throws IOException, ParseException {
        // Lowest precedence; each level parses operands at the next tighter level and folds its
        // operators left to right, so a || b || c becomes (a || b) || c.
        Node n = parseAnd();
        while (isOp("||")) {
            next();
            n = new Binary("||", n, parseAnd());
        }
        return n;
    }

    private Node parseAnd() throws IOException, ParseException {
        // && binds tighter than ||, so a || b && c parses as a || (b && c).
        Node n = parseEquality();
        while (isOp("&&")) {
            next();
            n = new Binary("&&", n, parseEquality());
        }
        return n;
    }

    private Node parseEquality() throws IOException, ParseException {
        // Equality sits below the relational level: 1 < 2 == true first computes 1 < 2 and then
        // compares that Boolean with true.
        Node n = parseRelational();
        while (isOp("==") || isOp("!=")) {
            String op = tokText;
            next();
            n = new Binary(op, n, parseRelational());
        }
        return n;
    }

    private Node parseRelational() throws IOException, ParseException {
        Node n = parseAdditive();
        while (isOp("<") || isOp("<=") || isOp(">") || isOp(">=")) {
            String op = tokText;
            next();
            n = new Binary(op, n, parseAdditive());
        }
        return n;
    }

    private Node parseAdditive() throws IOException, ParseException {
        // Left association matters for mixed kinds: 1 + 2 + "x" adds first to 3 and then joins to
        // "3x", while "x" + 1 + 2 gives "x12".
        Node n = parseMultiplicative();
        while (isOp("+") || isOp("-")) {
            String op = tokText;
            next();
            n = new Binary(op, n, parseMultiplicative());
        }
        return n;
    }

    private Node parseMultiplicative() throws IOException, ParseException {
        // Binds tighter than + and -, so 2 + 3 * 4 is 14, and 8 / 2 / 2 is (8 / 2) / 2, giving 2.
        Node n = parseUnary();
        while (isOp("*") || isOp("/") || isOp("%")) {
            String op = tokText;
            next();
            n = new Binary(op, n, parseUnary());
        }
        return n;
    }

    private Node parseUnary() throws IOException, ParseException {
        // Prefix operators recurse, so --1 is 1 and !!true is true; they bind tighter than *, so
        // -2 * 3 is (-2) * 3.
        if (isOp("-") || isOp("!")) {
            String op = tokText;
            next();
            return new Unary(op, parseUnary());
        }
        return parsePrimary();
    }

    private Node parsePrimary() throws IOException, ParseException {
        if (tokType == NUMBER || tokType == STRING) {
            // The literal takes tokValue before next overwrites it with the following token.
            Node n = new Literal(tokValue);
            next();
            return n;
        }
        if (tokType == IDENT) {
            String name = tokText;
            next();
            // true and false become Boolean literals; any other name except date is rejected after
            // it has been consumed.
            if ("true".equals(name)) {
                return new Literal(Boolean.TRUE);
            }
            if ("false".equals(name)) {
                return new Literal(Boolean.FALSE);
            }
            if ("date".equals(name)) {
                // date takes either no argument or one full expression, so a concatenation is
                // accepted here and its string is checked only at evaluation.
                expect("(");
                Node arg = null;
                if (!isOp(")")) {
                    arg = parseOr();
                }
                expect(")");
                return new DateCall(arg);
            }
            throw new ParseException("Unknown name '" + name + "' at " + pos + " in: " + source);
        }
        // Parentheses restart at the lowest level and so override precedence: (2 + 3) * 4 is 20.
        if (isOp("(")) {
            next();
            Node n = parseOr();
            expect(")");
            return n;
        }
        throw new ParseException("Unexpected '" + tokText + "' at " + pos + " in: " + source);
    }

    ////////////////////////////////////////////////////////// evaluation

    private static abstract class Node {
        /**
         * Evaluates the subtree to a plain Java value, reporting operands of the wrong kind as
         * InterpreterException.
         */
        abstract Object eval() throws InterpreterException;
    }

    private static class Literal extends Node {
        final Object value;

        Literal(Object value) {
            this.value = value;
        }

        Object eval() {
            return value;
        }
    }

    private static class DateCall extends Node {
        final Node arg;

        DateCall(Node arg) {
            this.arg = arg;
        }

        Object eval() throws InterpreterException {
            if (arg == null) {
                // With no argument the result is the current time.
                return new Date();
            }
            Object v = arg.eval();
            if (!(v instanceof String)) {
                throw new InterpreterException("date() takes a string, not " + v);
            }
            try {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                // A fresh non-lenient format is built on each call, so out-of-range fields such as
                // month 13 are rejected instead of rolled over into the next year.
                fmt.setLenient(false);
                return fmt.parse((String)v);
            } catch (java.text.ParseException e) {
                throw new InterpreterException("Not a date (yyyy-MM-dd): " + v);
            }
        }
    }

    private static class Unary extends Node {
        final String op;
        final Node operand;

        Unary(String op, Node operand) {
            this.op = op;
            this.operand = operand;
        }

        Object eval() throws InterpreterException {
            Object v = operand.eval();
            // ! requires a Boolean; unary - keeps the operand's type, so -5 stays an Integer and
            // -2.5 a Double.
            if ("!".equals(op)) {
                return Boolean.valueOf(!bool(v, op));
            }
            if (v instanceof Integer) {
                return new Integer(-((Integer)v).intValue());
            }
            if (v instanceof Double) {
                return new Double(-((Double)v).doubleValue());
            }
            throw new InterpreterException("Operator - needs a number, not " + v);
        }
    }

    private static class Binary extends Node {
        final String op;
        final Node left;
        final Node right;

        Binary(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        Object eval() throws InterpreterException {
            Object l = left.eval();
            // && and || use Java's short-circuit operators, so the right side is evaluated only
            // when the left does not decide: false && x never evaluates x, even if x would fail.
            // The left side must be a Boolean in every case.
            if ("&&".equals(op)) {
                return Boolean.valueOf(bool(l, op) && bool(right.eval(), op));
            }
            if ("||".equals(op)) {
                return Boolean.valueOf(bool(l, op) || bool(right.eval(), op));
            }
            Object r = right.eval();
            // + joins text as soon as either side is a String, turning the other side into its
            // string form, so "n=" + 1.5 gives "n=1.5" and true + "" gives "true".
            if ("+".equals(op) && (l instanceof String || r instanceof String)) {
                return String.valueOf(l) + String.valueOf(r);
            }
            if ("==".equals(op) || "!=".equals(op)) {
                boolean eq;
                // Numbers compare by value across types, so 1 == 1.0 is true; any other pair uses
                // equals, so 1 == "1" is false rather than an error.
                if (l instanceof Number && r instanceof Number) {
                    eq = ((Number)l).doubleValue() == ((Number)r).doubleValue();
                } else {
                    eq = l.equals(r);
                }
                return Boolean.valueOf("==".equals(op) ? eq : !eq);
            }
            if (op.startsWith("<") || op.startsWith(">")) {
                int cmp;
                if (l instanceof Number && r instanceof Number) {
                    // The sign of the difference gives the order: 2 < 2.5 computes -0.5 and yields
                    // true. Strings compare by String.compareTo and dates by time; mixed kinds are
                    // an error.
                    double d = ((Number)l).doubleValue() - ((Number)r).doubleValue();
                    cmp = d < 0 ? -1 : (d > 0 ? 1 : 0);
                } else if (l instanceof String && r instanceof String) {
                    cmp = ((String)l).compareTo((String)r);
                } else if (l instanceof Date && r instanceof Date) {
                    cmp = ((Date)l).compareTo((Date)r);
                } else {
                    throw new InterpreterException("Cannot compare " + l + " " + op + " " + r);
                }
                if ("<".equals(op)) return Boolean.valueOf(cmp < 0);
                if ("<=".equals(op)) return Boolean.valueOf(cmp <= 0);
                if (">".equals(op)) return Boolean.valueOf(cmp > 0);
                return Boolean.valueOf(cmp >= 0);
            }
            // The operators left are + - * / %, and all of them need two numbers.
            if (!(l instanceof Number) || !(r instanceof Number)) {
                throw new InterpreterException("Operator " + op + " needs numbers, not " + l + " and " + r);
            }
            // Two Integers keep int arithmetic: 7 / 2 is 3, -7 / 2 is -3 and -7 % 2 is -1,
            // following Java's truncating division, and results beyond int range wrap around.
            if (l instanceof Integer && r instanceof Integer) {
                int a = ((Integer)l).intValue();
                int b = ((Integer)r).intValue();
                // Zero divisors are refused only in the int branch; in the double branch 1.0 / 0
                // gives Infinity.
                if (("/".equals(op) || "%".equals(op)) && b == 0) {
                    throw new InterpreterException("Division by zero");
                }
                if ("+".equals(op)) return new Integer(a + b);
                if ("-".equals(op)) return new Integer(a - b);
                if ("*".equals(op)) return new Integer(a * b);
                if ("/".equals(op)) return new Integer(a / b);
                return new Integer(a % b);
            }
            // A Double on either side widens both operands to double: 7 / 2.0 is 3.5.
            double a = ((Number)l).doubleValue();
            double b = ((Number)r).doubleValue();
            if ("+".equals(op)) return new Double(a + b);
            if ("-".equals(op)) return new Double(a - b);
            if ("*".equals(op)) return new Double(a * b);
            if ("/".equals(op)) return new Double(a / b);
            return new Double(a % b);
        }
    }

    /**
     * Shared by !, && and ||: only Boolean values pass, so 1 && true is an error rather than being
     * read as true.
     */
    private static boolean bool(Object v, String op) throws InterpreterException {
        if (!(v instanceof Boolean)) {
            throw new InterpreterException("Operator " + op + " needs a boolean, not " + v);
        }
        return ((Boolean)v).booleanValue();
    }
}
