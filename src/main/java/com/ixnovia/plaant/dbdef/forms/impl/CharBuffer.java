package com.ixnovia.plaant.dbdef.forms.impl;

import java.io.IOException;
import java.io.StringReader;

/**
 * Fixed-size lookahead window over a StringReader. Slots past the end of input hold -1.
 */
class CharBuffer {

    /**
     * 
     * @param strReader The reader to read input from.
     * @param depth The depth of the buffer.
     */
    public CharBuffer(StringReader strReader, int depth) {
        // Fills the window with the first depth characters. On IOException the trace is printed
        // and the unread slots stay 0. consume() needs a depth of at least 1.
        try {
            this.reader = strReader;
            this.depth = depth;
            buffer = new int[this.depth];
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = reader.read();                
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * 
     * @param pos Position in the buffer to look ahead.
     * @return read char from the given position.
     */
    public int lookAhead(int pos) {
        // Positions are 1-based: for input "abc" and depth 2, lookAhead(1) is 'a' and lookAhead(2)
        // is 'b'.
        if (pos>0 && pos<=buffer.length) {
            return buffer[pos-1]; 
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Consume one char from the reader and put it to the buffer.
     */
    public void consume() {
        // Shifts every slot left by one, so each call costs O(depth). In the example above,
        // lookAhead(1) is then 'b'.
        for (int i=0; i < buffer.length-1;i++) {
            buffer[i] = buffer[i+1];
        }

        try {
            buffer[buffer.length-1] = reader.read();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int depth=0; /// < Depth of the buffer.
    private int[] buffer; /// < Char buffer.
    private StringReader reader; ///< String reader to read input from.
}
