package com.ixnovia.util;

/**
 * Mnemonic marks in labels: the character after '&' is the mnemonic of the label, as in "&Close".
 */
public class Mnemonic {

    private static final char MARK = '&';

    private Mnemonic() {
    }

    /**
     * @return the key code of the marked character, or 0 when the label has no mark.
     */
    public static int getMnemonic(String label) {
        if (label == null) {
            return 0;
        }
        int pos = label.indexOf(MARK);
        if (pos < 0 || pos == label.length() - 1) {
            return 0;
        }
        return Character.toUpperCase(label.charAt(pos + 1));
    }

    /**
     * @return the label without its mark.
     */
    public static String stripMnemonicMark(String label) {
        if (label == null) {
            return null;
        }
        int pos = label.indexOf(MARK);
        if (pos < 0) {
            return label;
        }
        return label.substring(0, pos) + label.substring(pos + 1);
    }
}
