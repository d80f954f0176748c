package com.ixnovia.util.db.fsdb;

/**
 * Splits a string on a whole delimiter string, not on a set of characters as
 * java.util.StringTokenizer does: "aQxQb" split on "QxQ" gives "a" and "b". Empty tokens between
 * adjacent delimiters are skipped.
 */
public class StringTokenizer {

    private final String str;
    private final String delim;
    private int pos;

    public StringTokenizer(String str, String delim) {
        this.str = str;
        this.delim = delim;
        this.pos = 0;
        skipDelimiters();
    }

    public boolean hasMoreTokens() {
        return pos < str.length();
    }

    public String nextToken() {
        if (!hasMoreTokens()) {
            throw new java.util.NoSuchElementException();
        }
        int end = delim.length() == 0 ? -1 : str.indexOf(delim, pos);
        if (end < 0) {
            end = str.length();
        }
        String token = str.substring(pos, end);
        pos = end;
        skipDelimiters();
        return token;
    }

    /**
     * @return how many times nextToken can still be called.
     */
    public int countTokens() {
        int count = 0;
        int p = pos;
        while (p < str.length()) {
            count++;
            int end = delim.length() == 0 ? -1 : str.indexOf(delim, p);
            if (end < 0) {
                break;
            }
            p = end;
            while (str.startsWith(delim, p)) {
                p += delim.length();
            }
        }
        return count;
    }

    private void skipDelimiters() {
        while (delim.length() > 0 && str.startsWith(delim, pos)) {
            pos += delim.length();
        }
    }
}
