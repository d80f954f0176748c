/*
 * Provides a fixed set of singleton datatype tags for simple fields. Each tag's accept method
 * double-dispatches a Visitor onto the overload that matches its own class. Datatype and every
 * subclass have private constructors, so only code inside Datatypes can create them. Equality and
 * hash code come from the simple class name computed at construction, so a copy recreated by
 * deserialization still equals its constant. The field and the opaque param pass straight through
 * to the visitor, and its result is returned unchanged.
 */
package com.ixnovia.plaant.sync;

import java.io.Serializable;

/**
 * @see com.ixnovia.plaant.sync.SimpleField
 */
public final class Datatypes implements Serializable {

    /**
     * Visitor dispatching on the datatype of a simple field.
     */
    public interface Visitor {

        /**
         * Inside Datatypes, names such as Boolean, Double and Integer mean the nested tag classes,
         * not the java.lang types, so each overload is keyed by a tag.
         */
        Object visit(SimpleField field, Binary binary, Object param);

        Object visit(SimpleField field, Boolean bool, Object param);

        Object visit(SimpleField field, Date date, Object param);

        Object visit(SimpleField field, Decimal decimal, Object param);

        Object visit(SimpleField field, Double real, Object param);

        Object visit(SimpleField field, Integer integer, Object param);

        Object visit(SimpleField field, Text text, Object param);

        Object visit(SimpleField field, Time time, Object param);
    }

    /**
     * Private, so Datatypes is never instantiated and only groups the tags and constants.
     */
    private Datatypes() {
    }

    public static abstract class Datatype implements Serializable {

        /**
         * Read from the runtime class, so each subclass gets its own name before the initializer
         * trims it.
         */
        private String name = getClass().getName();

        {
            // keep only the simple name of the nested class
            int pos = name.lastIndexOf('$');
            // For example, "com.ixnovia.plaant.sync.Datatypes$Text" becomes "Text". With no '$',
            // lastIndexOf gives -1 and the whole name is kept.
            name = name.substring(pos + 1);
        }

        /**
         * Private, so only classes nested in Datatypes can extend Datatype.
         */
        private
        Datatype() {
        }

        /**
         * The <a href="http://en.wikipedia.org/wiki/Internal_iterator">internal iterator</a>.
         */
        public abstract Object accept(SimpleField field, Visitor visitor, Object param);

        /**
         * Returns the trimmed name, for example Text for TEXT.
         */
        public String toString() {
            return name;
        }

        public int hashCode() {
            return name.hashCode();
        }

        /**
         * Identity plays no part here, so any two instances of the same nested class are equal.
         */
        public boolean equals(Object obj) {
            if (obj instanceof Datatype) {
                return name.equals(((Datatype) obj).name);
            } else {
                return false;
            }
        }
    }

    public static final class Text extends Datatype {

        private
        Text() {
        }

        /**
         * Passing this with its static type Text selects the Text overload at compile time, and
         * that choice is the entire dispatch.
         */
        public Object accept(SimpleField field, Visitor visitor, Object param) {
            return visitor.visit(field, this, param);
        }
    }

    /**
     * Shadows java.lang.Integer within Datatypes, so code here that needs the boxed type must use
     * its fully qualified name.
     */
    public static final class Integer extends Datatype {

        private
        Integer() {
        }

        public Object accept(SimpleField field, Visitor visitor, Object param) {
            return visitor.visit(field, this, param);
        }
    }

    public static final class Double extends Datatype {

        private
        Double() {
        }

        public Object accept(SimpleField field, Visitor visitor, Object param) {
            return visitor.visit(field, this, param);
        }
    }

    public static final class Decimal extends Datatype {

        private
        Decimal() {
        }

        public Object accept(SimpleField field, Visitor visitor, Object param) {
            return visitor.visit(field, this, param);
        }
    }

    public static final class Date extends Datatype {

        private
        Date() {
        }

        public Object accept(SimpleField field, Visitor visitor, Object param) {
            return visitor.visit(field, this, param);
        }
    }

    public static final class Time extends Datatype {

        private
        Time() {
        }

        public Object accept(SimpleField field, Visitor visitor, Object param) {
            return visitor.visit(field, this, param);
        }
    }

    public static final class Boolean extends Datatype {

        private
        Boolean() {
        }

        public Object accept(SimpleField field, Visitor visitor, Object param) {
            return visitor.visit(field, this, param);
        }
    }

    public static final class Binary extends Datatype {

        private
        Binary() {
        }

        public Object accept(SimpleField field, Visitor visitor, Object param) {
            return visitor.visit(field, this, param);
        }
    }

    /**
     * These eight are the only instances created in code. A deserialized copy is a new object, so
     * compare tags with equals rather than ==.
     */
    public static final Text TEXT = new Text();
    public static final Integer INTEGER = new Integer();
    public static final Double DOUBLE = new Double();
    public static final Decimal DECIMAL = new Decimal();
    public static final Date DATE = new Date();
    public static final Time TIME = new Time();
    public static final Boolean BOOLEAN = new Boolean();
    public static final Binary BINARY = new Binary();
}
