package com.ixnovia.plaant.dbdef.forms;

/**
 * Holds an ordered list of VisualItems, and moveUp and moveDown change that order. getItems
 * returns null, not an empty array, when the container is empty, so callers must check for null
 * before iterating.
 */
public interface UIContainer extends VisualItem {

    /**
     * add an item to this container
     */
    void addItem(VisualItem item);

    /**
     * removes an item from this container
     * @param item - the item to be removed from this container
     */
    void removeItem(VisualItem item);

    /**
     * returns all the items that are in this container
     *
     * @return  - an array of form visual items, if there are no items, then the
     * returned array is null
     */
    VisualItem[] getItems();

    /**
     * moves the item up within this container
     */
    void moveUp(VisualItem item);

    /**
     * moves the item down within this container
     */
    void moveDown(VisualItem item);

    /**
     * returns the output border for this container
     */
    UIContainerBorder getBorder();

    /**
     * Replaces item with another item.
     * @exception IllegalArgumentException - if itemToReplace is not found
     */
    void changeVisualItem(VisualItem itemToReplace, VisualItem newItem);

}
