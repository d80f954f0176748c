/*
 * List model over a growable copy of the given names; appendItem and removeItemAt change the list
 * and tell listeners the one index affected.
 */
package com.ixnovia.plaant.swing.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model of the preview names; items can be appended and removed.
 */
public class PreviewListModel extends AbstractListModel {
    private List items;

    public PreviewListModel(Object[] items) {
        // Copied into an ArrayList because the list from Arrays.asList cannot grow or shrink.
        this.items = new ArrayList(Arrays.asList(items));
    }

    public int getSize() {
        return items.size();
    }

    public Object getElementAt(int index) {
        return items.get(index);
    }

    public void appendItem(String item) {
        items.add(item);
        fireIntervalAdded(this, items.size() - 1, items.size() - 1);
    }

    public void removeItemAt(int index) {
        items.remove(index);
        fireIntervalRemoved(this, index, index);
    }
}
