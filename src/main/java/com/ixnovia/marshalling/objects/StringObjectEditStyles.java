package com.ixnovia.marshalling.objects;

/**
 * Styles of string objects.
 */
public class StringObjectEditStyles {

    private StringObjectEditStyles() {
    }

    /**
     * A multi-line text area of the given size in characters.
     */
    public static AreaStyle newAreaStyle(int columns, int rows) {
        return new AreaStyle(columns, rows);
    }

    /**
     * Style showing a string in a text area.
     */
    public static class AreaStyle extends Style {

        static final long serialVersionUID = 1001L;

        private final int columns;

        private final int rows;

        AreaStyle(int columns, int rows) {
            this.columns = columns;
            this.rows = rows;
        }
    }
}
