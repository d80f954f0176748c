/*
 * Pairs a component with an integer index so that components can be sorted by index, smallest
 * first.
 */
package com.ixnovia.plaant.swing.forms;

import javax.swing.JComponent;

class TOEnvelope implements Comparable {

    JComponent comp;

    int index;

    public TOEnvelope(int index, JComponent comp) {
        this.index = index;
        this.comp = comp;
    }

    public int getIndex() {
        return index;
    }

    public JComponent getComp() {
        return comp;
    }

    /**
     * The order depends on the index alone; for example, index 2 compared with an envelope of
     * index 5 gives -1. Any object that is not an envelope compares as equal.
     */
    public int compareTo(Object o) {
        if (o instanceof TOEnvelope) {
            if (((TOEnvelope) o).getIndex() < index)
                return 1;
            else if (((TOEnvelope) o).getIndex() > index)
                return -1;
            else
                return 0;
        } else {
            return 0;
        }
    }
}
