package com.ixnovia.plaant.dbdef.forms;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

/**
 * Typesafe enum with a private constructor, so the only instances are the four constants and they
 * can be compared with ==.
 */
public class HorizontalAlignment implements Serializable {

    private HorizontalAlignment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return getName();
    }

    /**
     * Matches after trimming and upper-casing, so " center " gives CENTER. Unknown text returns
     * null, and a null argument throws NullPointerException.
     */
    public static HorizontalAlignment getHorizontalAlign(String str) {
        if (str.trim().toUpperCase().equals("LEFT")) return LEFT;
        if (str.trim().toUpperCase().equals("CENTER")) return CENTER;
        if (str.trim().toUpperCase(Locale.ROOT).equals("RIGHT")) return RIGHT;
        if (str.trim().toUpperCase(Locale.ROOT).equals("FIT")) return FIT;
        return null;
    }

    // This is what guarantees that typesafe enums work correctly with default
    // object serialization. The alternative is to write a lot of lame
    // readObject and writeObject methods in each class that has a field that refers
    // to an enumerated type.

    Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal]; // Canonicalize
    }

    /**
     * Not serialized. Deserialized copies are swapped for the canonical constants by readResolve,
     * which brings the name back.
     */
    protected transient String name;
    /**
     * Assigned in construction order: LEFT 0, RIGHT 1, CENTER 2, FIT 3.
     */
    private final int ordinal = nextOrdinal++;
    private static int nextOrdinal = 0;

    public static transient HorizontalAlignment LEFT = new HorizontalAlignment("LEFT");
    public static transient HorizontalAlignment RIGHT = new HorizontalAlignment("RIGHT");
    public static transient HorizontalAlignment CENTER = new HorizontalAlignment("CENTER");
    public static transient HorizontalAlignment FIT = new HorizontalAlignment("FIT");
    /**
     * Must list the constants in the same order as they are constructed, because readResolve
     * indexes this array by ordinal.
     */
    public static final transient HorizontalAlignment[] VALUES = {
        LEFT, RIGHT, CENTER, FIT
    };
}
